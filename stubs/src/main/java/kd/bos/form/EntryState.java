// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form;

/** What the client shows of an entry: its selected rows. */
public class EntryState {
    private final int[] selectedRows;

    public EntryState(int[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    public int[] getSelectedRows() {
        return selectedRows;
    }
}
