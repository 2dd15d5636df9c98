/*
 * Reads the base maintenance setting of a business sub-area.
 */
package kd.hrmp.hric.bussiness.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 初始化方案服务
 */
public class InitPlanServiceHelper {

    /**
     * Whether the base fields may still change: true unless the sub-area is set to lock them.
     */
    public static boolean isUpdateBaseField(Long subAreaId) {
        DynamicObject subArea = new HRBaseServiceHelper("hric_bizsubarea").queryOne(subAreaId);
        return subArea == null || !subArea.getBoolean("lockbasefield");
    }
}
