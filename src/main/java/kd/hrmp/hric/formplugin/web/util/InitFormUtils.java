/*
 * Small helpers for form controls.
 */
package kd.hrmp.hric.formplugin.web.util;

import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;

/**
 * 初始化表单工具类
 */
public class InitFormUtils {

    /**
     * Sets the field editor's enabled state; false locks the field.
     */
    public static void lockField(Boolean enable, Control control) {
        ((FieldEdit) control).setEnable(control.getKey(), enable, 0);
    }
}
