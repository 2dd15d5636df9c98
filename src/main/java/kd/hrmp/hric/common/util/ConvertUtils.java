/*
 * Null-safe conversions of loosely typed values (model values, option variables) to text and Long.
 */
package kd.hrmp.hric.common.util;

/**
 * 类型转换工具类
 */
public class ConvertUtils {

    /**
     * Text of the value; null stays null.
     */
    public static String toString(Object obj) {
        return obj == null ? null : String.valueOf(obj);
    }

    /**
     * Long of a number or of its text; null or blank text gives null.
     */
    public static Long toLong(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        String text = toString(obj);
        return text == null || text.trim().isEmpty() ? null : Long.valueOf(text.trim());
    }
}
