/*
 * Base of the implementation item edit plug-ins: fills an entry with rows that reference implementation items,
 * and opens a multi-select lookup of the items that the entry can still take.
 */
package kd.hrmp.hric.formplugin.web;

import java.util.List;
import java.util.Set;

import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hric.formplugin.web.util.ImplItemFormUtils;

/**
 * 实施项编辑基础插件
 */
public abstract class ImplItemBaseEditPlugin extends HRDataBaseEdit {

    /**
     * Adds one row per id, in that order, each referencing that implementation item.
     */
    protected void setEntryInfo(String entryEntity, String implItemField, List<Long> ids) {
        ImplItemFormUtils.addImplItemRows(this.getView(), entryEntity, implItemField, ids);
    }

    /**
     * Opens the multi-select lookup of implementation items; its close callback's action id is the entry key.
     */
    protected void showImplItemF7(String entryEntity) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("bos_listf7");
        showParameter.setBillFormId("hric_implitem");
        showParameter.setLookUp(true);
        showParameter.setMultiSelect(true);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getListFilterParameter().setFilter(getImplItemF7QFilter(entryEntity));
        showParameter.setCloseCallBack(new CloseCallBack(this, entryEntity));
        this.getView().showForm(showParameter);
    }

    /**
     * Leaves out the item itself and the items the entry already holds.
     */
    protected QFilter getImplItemF7QFilter(String entryEntity) {
        Set<Long> excludeIds = ImplItemFormUtils.getEntryImplItemIds(this.getModel(), entryEntity,
                getEntryImplItemField());
        excludeIds.add(this.getModel().getDataEntity().getLong("id"));
        return new QFilter("id", "not in", excludeIds);
    }

    /**
     * 分录中实施项字段
     */
    public abstract String getEntryImplItemField();
}
