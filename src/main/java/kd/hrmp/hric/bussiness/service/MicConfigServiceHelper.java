/*
 * Reads service configs (hric_micconfig) per entity and history-version flag.
 */
package kd.hrmp.hric.bussiness.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 微服务配置服务
 */
public class MicConfigServiceHelper {

    /**
     * The implementation class configured for the entity and flag, or null.
     */
    public static String getImplementNameByAppScope(String entityNumber, boolean onlyHisVersion) {
        DynamicObject config = new HRBaseServiceHelper("hric_micconfig").queryOne(new QFilter[] {
            new QFilter("appscope", "=", entityNumber).and(new QFilter("onlyhisversion", "=", onlyHisVersion))});
        return config == null ? null : config.getString("implementname");
    }
}
