// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.servicehelper.parameter;

import standin.Store;

/** App parameters, from the data file. */
public class SystemParamServiceHelper {
    /** The value of that parameter of the app, or null. */
    public static Object loadAppParameter(String appNumber, String key) {
        return Store.getParameter(appNumber, key);
    }
}
