/*
 * Reads base configuration values stored per entity and config type.
 */
package kd.hrmp.hric.bussiness.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 基础配置服务
 */
public class BaseConfigServiceHelper {

    /**
     * The config value of that type for the entity (type "1": comma-joined mandatory field numbers), or null.
     */
    public static String getConfigByType(String entityNumber, String configType) {
        DynamicObject config = new HRBaseServiceHelper("hric_baseconfig").queryOne(new QFilter[] {
            new QFilter("entitynumber", "=", entityNumber).and(new QFilter("configtype", "=", configType))});
        return config == null ? null : config.getString("configvalue");
    }
}
