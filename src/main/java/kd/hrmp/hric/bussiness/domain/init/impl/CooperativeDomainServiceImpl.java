/*
 * Reads the verification-panel switch from this app's parameters in the host.
 */
package kd.hrmp.hric.bussiness.domain.init.impl;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hrmp.hric.bussiness.domain.init.ICooperativeDomainService;

/**
 * 协同领域服务实现
 */
public class CooperativeDomainServiceImpl implements ICooperativeDomainService {

    @Override
    public boolean getParameterBoolean() {
        // An absent parameter reads as "null", which parses to false.
        return Boolean.parseBoolean(String.valueOf(SystemParamServiceHelper.loadAppParameter("hric", "isshowverify")));
    }
}
