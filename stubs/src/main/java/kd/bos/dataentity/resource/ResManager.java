// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.dataentity.resource;

/** Returns the given text: there is one language here. */
public class ResManager {
    public static String loadKDString(String text, String key, String module, Object... args) {
        return text;
    }
}
