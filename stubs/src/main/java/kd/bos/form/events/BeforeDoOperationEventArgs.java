// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form.events;

import java.util.EventObject;

/** Its source is the operation; cancelling it stops the operation. */
public class BeforeDoOperationEventArgs extends EventObject {
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
