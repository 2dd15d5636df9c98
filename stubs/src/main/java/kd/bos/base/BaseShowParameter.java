// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

/** What the host opens a schema'd form with. */
public class BaseShowParameter extends BillShowParameter {
    private boolean listentimerElapsed;

    public void setListentimerElapsed(boolean listentimerElapsed) {
        this.listentimerElapsed = listentimerElapsed;
    }
}
