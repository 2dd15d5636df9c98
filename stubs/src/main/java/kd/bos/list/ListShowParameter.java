// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** Opens a list of an entity: a lookup (F7) when lookUp is set. */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean multiSelect;
    private boolean lookUp;
    private Object[] selectedRows;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public Object[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    /**
     * This setter and the three after it ignore their argument, whereas the platform's list
     * parameter keeps these flags and the list applies them when it opens.
     */
    public void setHasRight(boolean hasRight) {
    }

    public void setShowApproved(boolean showApproved) {
    }

    public void setShowUsed(boolean showUsed) {
    }

    public void setShowFilter(boolean showFilter) {
    }

    @Override
    public String toString() {
        return super.toString() + " list of " + billFormId + (multiSelect ? " multi" : "")
                + (listFilterParameter.getFilter() == null ? "" : " where " + listFilterParameter.getFilter())
                + (selectedRows == null ? "" : " selected " + java.util.Arrays.toString(selectedRows));
    }
}
