// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

/** The editor of one field. */
public class FieldEdit extends Control {
    public FieldEdit(String key, FormView view) {
        super(key, view);
    }

    public String getFieldKey() {
        return getKey();
    }

    public void setMustInput(boolean mustInput) {
        getView().setMustInput(getKey(), mustInput);
    }

    /** Enables this field: on that row for an entry field, else on the header. */
    public void setEnable(String key, boolean enable, int rowIndex) {
        if (getView().isEntryField(getKey())) {
            getView().setEnable(enable, rowIndex, getKey());
        } else {
            getView().setEnable(enable, getKey());
        }
    }
}
