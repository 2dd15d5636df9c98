// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.hr.hbp.common.util;

public class HRArrayUtils {
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
