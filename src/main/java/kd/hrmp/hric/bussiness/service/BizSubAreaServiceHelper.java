/*
 * Reads business sub-areas and the apps in their scope.
 */
package kd.hrmp.hric.bussiness.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 业务子领域服务
 */
public class BizSubAreaServiceHelper {

    /**
     * The sub-areas with that id, each with its "appscope" apps; no id gives none.
     */
    public static DynamicObject[] getAppScopeById(Object id) {
        return new HRBaseServiceHelper("hric_bizsubarea").query("id,appscope", new QFilter("id", "=", id).toArray());
    }
}
