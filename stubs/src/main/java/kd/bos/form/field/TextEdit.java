// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form.field;

import kd.bos.mvc.form.FormView;

public class TextEdit extends FieldEdit {
    public TextEdit(String key, FormView view) {
        super(key, view);
    }
}
