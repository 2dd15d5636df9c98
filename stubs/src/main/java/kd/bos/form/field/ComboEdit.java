// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form.field;

import java.util.List;

import kd.bos.mvc.form.FormView;

public class ComboEdit extends FieldEdit {
    public ComboEdit(String key, FormView view) {
        super(key, view);
    }

    /** The options this control shows from now on. */
    public void setComboItems(List<ComboItem> items) {
        getView().setComboItems(getKey(), items);
    }
}
