// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

/** A list of an entity, with a tree whose current node is given; forms are opened from it. */
public class ListView extends FormView implements IListView {
    private final Object currentNodeId;
    private List<DynamicObject> rows;
    private int refreshCount;

    public ListView(String billFormId, Object currentNodeId) {
        super(listParameter(billFormId), null);
        this.currentNodeId = currentNodeId;
        this.rows = lookup((ListShowParameter) getFormShowParameter());
    }

    private static ListShowParameter listParameter(String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(billFormId);
        return parameter;
    }

    @Override
    public ITreeListView getTreeListView() {
        return currentNodeId == null ? null : () -> () -> currentNodeId;
    }

    /** `refresh` reloads the rows. */
    @Override
    public boolean invokeOperation(String operateKey) {
        if ("refresh".equals(operateKey)) {
            rows = lookup((ListShowParameter) getFormShowParameter());
            refreshCount++;
        }
        return true;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public int getRefreshCount() {
        return refreshCount;
    }
}
