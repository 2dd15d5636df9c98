// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form.control;

import kd.bos.mvc.form.FormView;

public class TreeEntryGrid extends EntryGrid {
    private boolean collapse = true;

    public TreeEntryGrid(String key, FormView view) {
        super(key, view);
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    public boolean isCollapse() {
        return collapse;
    }
}
