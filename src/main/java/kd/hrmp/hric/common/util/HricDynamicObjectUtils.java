/*
 * Copies named property values from one data object to another.
 */
package kd.hrmp.hric.common.util;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据对象工具类
 */
public class HricDynamicObjectUtils {

    /**
     * Sets each named property of the target to the source's value.
     */
    public static void copy(DynamicObject from, DynamicObject to, Set<String> properties) {
        for (String property : properties) {
            to.set(property, from.get(property));
        }
    }
}
