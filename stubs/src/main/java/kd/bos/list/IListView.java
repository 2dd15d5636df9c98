// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    /** The list's tree, or null when it has none. */
    ITreeListView getTreeListView();
}
