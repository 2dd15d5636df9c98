// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form.control;

import kd.bos.mvc.form.FormView;

/** A control of a form, by key. */
public class Control {
    private final String key;
    private final FormView view;

    public Control(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    protected FormView getView() {
        return view;
    }
}
