// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
