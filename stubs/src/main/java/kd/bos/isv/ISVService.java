// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.isv;

/** The developer (ISV) this installation runs as: system property `standin.isv`, else "standin". */
public class ISVService {
    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("standin.isv", "standin"));
    }
}
