// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;

public interface ITreeListView {
    ITreeModel getTreeModel();
}
