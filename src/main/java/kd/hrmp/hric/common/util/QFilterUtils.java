/*
 * Common query filters.
 */
package kd.hrmp.hric.common.util;

import kd.bos.orm.query.QFilter;

/**
 * 过滤条件工具类
 */
public class QFilterUtils {

    /**
     * Enabled records only: "enable" equals "1".
     */
    public static QFilter getEnableQFilter() {
        return new QFilter("enable", "=", "1");
    }
}
