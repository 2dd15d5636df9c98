// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form.events;

import java.util.EventObject;

/** Its source is the form's show parameter. */
public class PreOpenFormEventArgs extends EventObject {
    public PreOpenFormEventArgs(Object source) {
        super(source);
    }
}
