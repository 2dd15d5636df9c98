// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.hr.hbp.business.application.impl.newhismodel;

import kd.hr.hbp.business.domain.service.impl.newhismodel.HisCommonService;

public class HisModelController {
    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    public String entityInhRelation(String entityNumber) {
        return HisCommonService.getInstance().entityInhRelation(entityNumber);
    }
}
