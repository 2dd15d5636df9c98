/*
 * Checks a permission item on an entity for the current user before an operation runs, and tells the user
 * when it is missing.
 */
package kd.hrmp.hric.formplugin.web;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 初始化权限校验
 */
public class InitPermHelper {

    /**
     * True, with a tip on the view, when the permission item is not granted on the entity.
     */
    public static boolean hasNotPermission(String permItemId, IFormView view, String entityNumber) {
        if (PermissionServiceHelper.checkPermission(entityNumber, permItemId)) {
            return false;
        }
        view.showTipNotification(ResManager.loadKDString("无该操作的权限。", "InitPermHelper_0", "hrmp-hric-formplugin"));
        return true;
    }
}
