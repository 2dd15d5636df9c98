// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.isv;

public class ISVInfo {
    private final String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
