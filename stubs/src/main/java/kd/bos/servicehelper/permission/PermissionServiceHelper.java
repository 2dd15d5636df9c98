// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.servicehelper.permission;

import standin.Store;

/** Permission items granted to the current user per entity, from the data file. */
public class PermissionServiceHelper {
    public static boolean checkPermission(String entityNumber, String permItemId) {
        return Store.isGranted(entityNumber, permItemId);
    }
}
