/*
 * Shared handling of implementation item references on forms: adding the items picked in a lookup to an entry,
 * and opening an item's bill.
 */
package kd.hrmp.hric.formplugin.web.util;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hrmp.hric.common.util.ConvertUtils;

/**
 * 实施项表单工具类
 */
public class ImplItemFormUtils {

    /**
     * Adds the items picked in the lookup that the entry does not hold yet.
     */
    public static void handleImplItemF7Callback(IFormView view, String entryEntity, String implItemField,
            ClosedCallBackEvent event) {
        Set<Long> existIds = getEntryImplItemIds(view.getModel(), entryEntity, implItemField);
        List<Long> ids = ((ListSelectedRowCollection) event.getReturnData()).stream()
                .map(ListSelectedRow::getPrimaryKeyValue).map(ConvertUtils::toLong)
                .filter(id -> !existIds.contains(id)).distinct().collect(Collectors.toList());
        addImplItemRows(view, entryEntity, implItemField, ids);
    }

    /**
     * The ids of the implementation items that the entry's rows reference.
     */
    public static Set<Long> getEntryImplItemIds(IDataModel model, String entryEntity, String implItemField) {
        return model.getEntryEntity(entryEntity).stream().map(row -> row.getLong(implItemField + "_id"))
                .collect(Collectors.toSet());
    }

    /**
     * Adds one entry row per id, in that order, referencing that implementation item.
     */
    public static void addImplItemRows(IFormView view, String entryEntity, String implItemField, List<Long> ids) {
        IDataModel model = view.getModel();
        for (Long id : ids) {
            int row = model.createNewEntryRow(entryEntity);
            model.setValue(implItemField, id, row);
        }
        view.updateView(entryEntity);
    }

    /**
     * Opens the implementation item bill in that status.
     */
    public static void showImplItemForm(IFormView view, Long id, OperationStatus status, CloseCallBack callBack) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("hric_implitem");
        showParameter.setPkId(id);
        showParameter.setStatus(status);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(callBack);
        view.showForm(showParameter);
    }
}
