/*
 * Reads the app parameter that decides whether an implementation item shows its verification panel.
 */
package kd.hrmp.hric.bussiness.domain.init;

/**
 * 协同领域服务
 */
public interface ICooperativeDomainService {

    /**
     * The boolean app parameter of this app; false when it is not set.
     */
    boolean getParameterBoolean();
}
