/*
 * Checks whether an entity scope uses the time-effective history version model by asking
 * HisCommonService for the entity's inheritance relation.
 */
package kd.hrmp.hric.formplugin.web.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.domain.service.impl.newhismodel.HisCommonService;

/**
 * 初始化数据，历史版本标识字段工具类
 */
public class InitItemHisVersionUtils {

    /**
     * true的实体范围是时间有效版本HisVersion
     */
    public static boolean entityScopeIsTimeHisVersion(Object entityScopeObj){
        // 实体范围可以是实体编码字符串，也可以是带 number 字段的实体对象
        if(entityScopeObj instanceof String){
            String hisModelStr = HisCommonService.getInstance().entityInhRelation(String.valueOf(entityScopeObj));
            // Only the relation value "1" counts as time-versioned; any other returned value, null
            // included, gives false.
            return "1".equals(hisModelStr);
        }else if(entityScopeObj instanceof DynamicObject){
            String entityNumber = ((DynamicObject)entityScopeObj).getString("number");
            String hisModelStr = HisCommonService.getInstance().entityInhRelation(entityNumber);
            return "1".equals(hisModelStr);
        }else{
            // Null or any other input type is never treated as time-versioned.
            return false;
        }
    }

}
