/*
 * Hands out the implementation registered for a service interface.
 */
package kd.hrmp.hric.bussiness.common;

import java.util.HashMap;
import java.util.Map;

import kd.hrmp.hric.bussiness.domain.init.ICooperativeDomainService;
import kd.hrmp.hric.bussiness.domain.init.impl.CooperativeDomainServiceImpl;

/**
 * 服务工厂
 */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(ICooperativeDomainService.class, new CooperativeDomainServiceImpl());
    }

    /**
     * The implementation registered for the interface, or null.
     */
    public static <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(SERVICES.get(serviceClass));
    }
}
