// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl;
import standin.Metadata;

/** Which model template an entity inherits. */
public class HisCommonService {
    private static final HisCommonService INSTANCE = new HisCommonService();

    public static HisCommonService getInstance() {
        return INSTANCE;
    }

    /**
     * "1" when the entity's inheritance chain holds the time-versioned template, else the number of the nearest
     * template it inherits, else the common template's number.
     */
    public String entityInhRelation(String entityNumber) {
        MainEntityType type = Metadata.get(entityNumber);
        List<String> chain = type == null ? java.util.Collections.emptyList() : type.getInherits();
        if (chain.contains(EnumEntityTpl.TIME_HIS_TPL.getNumber())) {
            return "1";
        }
        for (int i = chain.size() - 1; i >= 0; i--) {
            for (EnumEntityTpl tpl : EnumEntityTpl.values()) {
                if (tpl.getNumber().equals(chain.get(i))) {
                    return tpl.getNumber();
                }
            }
        }
        return EnumEntityTpl.COMMON_TPL.getNumber();
    }
}
