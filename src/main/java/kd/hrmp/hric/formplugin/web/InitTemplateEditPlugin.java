/*
 * Drives the edit form for an initialization import template. Choosing a field group, then a
 * business sub-area, then an associated entity builds a tree of that entity's fields in the
 * "treeentryentity" entry, where rows can be marked for import, as mandatory, or given a default
 * value. A change to a flag cascades down through checkChildren and up through checkParent while
 * model events are suppressed, and update pushes each changed cell to the client. Combo options
 * for the unique-key and grouping fields are rebuilt from the tree whenever those flags change.
 * Configured mandatory fields are cached by setMustFields and then applied by handelMustField, so
 * that order must hold.
 */
package kd.hrmp.hric.formplugin.web;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.isv.ISVService;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hric.bussiness.domain.init.impl.middle.util.MetadataUtils;
import kd.hrmp.hric.bussiness.service.AsyncTaskServiceHelper;
import kd.hrmp.hric.bussiness.service.BaseConfigServiceHelper;
import kd.hrmp.hric.bussiness.service.BizSubAreaServiceHelper;
import kd.hrmp.hric.bussiness.service.InitPlanServiceHelper;
import kd.hrmp.hric.bussiness.service.InitTemplateServiceHelper;
import kd.hrmp.hric.common.util.ConvertUtils;
import kd.hrmp.hric.common.util.HricDynamicObjectUtils;
import kd.hrmp.hric.formplugin.web.util.InitFormUtils;
import kd.hrmp.hric.formplugin.web.util.InitItemHisVersionUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/** 
* @Desc 模板编辑插件
*/
public class InitTemplateEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Used by checkChanged and checkFieldChanged to record why a rebuilt field tree differs from
     * the saved rows.
     */
    private static final Log log = LogFactory.getLog(InitTemplateEditPlugin.class);

    /**
     * Localized caption of the bill header node; getScopePrefix compares row names with it so the
     * header row never becomes a caption prefix.
     */
    private final String RES_BILLHEAD_NAME = ResManager.loadKDString("单据头", "InitTemplateEditPlugin_0", "hrmp-hric-formplugin");

    /**
     * Tip shown by checkMove when a move would shift an id or pid row.
     */
    private String RES_REMOVE_ERROR = ResManager
            .loadKDString("移动属性无法更改内码属性的位置。", "InitTemplateEditPlugin_3", "hrmp-hric-formplugin");

    /**
     * Shown by openMidTableGenLog while the template id is still 0, which means it has not been
     * saved yet.
     */
    private String RES_SAVE_TEMP_FIRST = ResManager.loadKDString("请先保存模板", "InitTemplateEditPlugin_4", "hrmp-hric-formplugin");

    /**
     * Compared with the current ISV id in changeTableName; when they differ, one more
     * underscore-delimited prefix is stripped from the entity number.
     */
    private final String KING_DEE = "kingdee";

    /**
     * 中间表名称长度限制
     */
    private Integer TABLE_NAME_MAX_LENGTH = 25;

    /**
     * Separator for multi-valued default values and for the row-index list stored in "mustfields".
     */
    private static final String SPLIT_STR = ",";

    /**
     * The package-data listener on the tree grid is registered before the base initialization
     * runs.
     */
    @Override
    public void initialize() {
        initEntryDefaultValue();
        super.initialize();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        IDataModel model = getModel();
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        // The row index comes from the first change set entry, so at least one change is expected;
        // for header fields this index is not used.
        int row = e.getChangeSet()[0].getRowIndex();
        switch (propertyName) {
            case "group":
                // The sub-area F7 is filtered by group (filterBizSubArea), so a stale sub-area is
                // cleared; this setValue fires the bizsubarea case in turn, which clears the
                // entity as well.
                this.getModel().setValue("bizsubarea", null);
                break;
            case "bizsubarea":
                // The entity F7 is limited to the sub-area's app scopes (filterAppScope), so the
                // chosen entity is dropped when the sub-area changes.
                this.getModel().setValue("entityobjscope", null);
                break;
            case "entityobjscope":
                // Order matters: the tree is rebuilt first, because the table name, the combo
                // items and the mandatory handling all read the new rows.
                choseProperties(e, model);
                changeTableName(model);
                // Both values hold numberalias keys of the previous tree, so they are cleared
                // before the items are rebuilt.
                model.setValue("uniquestring", null);
                model.setValue("groupfield", null);
                changeUniqueAndGroupFieldItems(model);
                // 只允许时间型历史版本维护时 外部递增序号字段才为必填
                this.setOnlyHisVersionControlVisible();
                // Runs after setOnlyHisVersionControlVisible, which may have reset onlyhisversion
                // to false, so the createorg and bsed rows get the final flag.
                this.handlerHisModelFieldsMustField();
                // 设置必填
                this.setMustFields();
                // 处理必填 补全名字
                this.handelMustField();
                break;
            case "intermediatetable":
                // A different table name invalidates the stored import template id.
                this.getModel().setValue("importtemplateid", null);
                break;
            case "isimport":
                // Cascades the import flag through the tree, then refreshes both combos and drops
                // this row's alias from the unique key when import is off.
                dealImportAndMustData(model, proxy, propertyName, row);
                changeUniqueAndGroupFieldItems(model);
                changeUniqueString(model, row);
                break;
            case "ismustinput":
                // Only the grouping field items depend on ismustinput, so the unique-key items are
                // not rebuilt here.
                dealImportAndMustData(model, proxy, propertyName, row);
                changeGroupFieldItems(model);
                break;
            case"onlyhisversion":
                this.handlerHisModelFieldsMustField();
            default:
                break;
        }
    }

    /**
     * 操作前事件
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Each branch below checks the operation key independently; only save lets the operation
        // continue.
        super.beforeDoOperation(args);
        FormOperate formOp = (FormOperate)args.getSource();
        String operateKey = formOp.getOperateKey();
        if ("save".equals(operateKey)) {
            // Without the permission the save is cancelled before the table name is normalized.
            if (InitPermHelper.hasNotPermission("4715a0df000000ac", this.getView(), "hric_initinducttp")) {
                args.setCancel(true);
                return;
            }
            // A null table name becomes an empty string, so the stored intermediate table name is
            // always lowercase and never null after a save.
            String tableName = Optional.ofNullable((String)this.getModel().getValue("intermediatetable")).orElse("");
            this.getModel().setValue("intermediatetable", tableName.toLowerCase());
        }
        if ("showlog".equals(operateKey)) {
            // showlog only opens a form, so the operation itself is always cancelled, even when
            // permission is missing.
            args.setCancel(true);
            if (InitPermHelper.hasNotPermission("47150e89000000ac", this.getView(), "hric_initinducttp")) {
                return;
            }
            openMidTableGenLog();
        }

        //下载功能
        if("btndownload".equals(operateKey)){
            //下载
            InitTemplateServiceHelper.downloadTempExcel(this.getModel().getDataEntity(), this.getView());
            // The export is done entirely here, so the platform operation is cancelled afterwards.
            args.setCancel(true);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Current node id of the tree in the parent list view, or an empty string when the form
        // was not opened from a tree list.
        String currentNodeIdStr = Optional.ofNullable(this.getView()).map(IFormView::getParentView)
                .filter(IListView.class::isInstance).map(it -> (IListView)it).map(IListView::getTreeListView)
                .map(ITreeListView::getTreeModel).map(ITreeModel::getCurrentNodeId).map(String::valueOf).orElse("");
        // Splits on '#' plus the single character after it; for example "root#a12#b34" gives
        // ["root", "12", "34"], so ids[1] is the group id and ids[2] the sub-area id.
        String[] ids = currentNodeIdStr.split("\\#.{1}");
        if (ids.length > 1) {
            this.getModel().setValue("group", new HRBaseServiceHelper("hbss_hrbusinessfield")
                    .queryOne(ids[1]));
        }
        if (ids.length > 2) {
            this.getModel().setValue("bizsubarea",
                    new HRBaseServiceHelper("hric_bizsubarea").queryOne(ids[2]));
        }
        // No entity is chosen yet on a new template, so any prefilled tree rows are removed.
        this.getModel().deleteEntryData("treeentryentity");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The tree is only synchronized with entity metadata when an entity is set.
        DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject("entityobjscope");
        if (dynamicObject != null) {
            // Outside view mode and for templates that are not system preset, the tree is rebuilt
            // with bindFlag true so the saved rows are compared with the entity's current fields.
            if (this.checkViewStatus() && !this.checkSysPresetStatus(this.getModel().getDataEntity())){
                this.setTreeEntryEntity(dynamicObject, true);
            }
            // Combo items are filled from the current tree on every bind.
            this.changeUniqueAndGroupFieldItems(this.getModel());
        }
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Header fields can only be locked for saved templates, which open in EDIT or VIEW status.
        if (HRStringUtils.equals(status.name(), OperationStatus.EDIT.name())
                || HRStringUtils.equals(status.name(), OperationStatus.VIEW.name())) {
            this.setLockField();
        }
        // Normalizes isvalidateexist on the loaded rows before the mandatory-field handling below
        // runs.
        this.setValidateExist((DynamicObjectCollection)this.getModel().getDataEntity()
                .get("treeentryentity"));
        // 只允许时间型历史版本维护时 外部递增序号字段才为必填
        this.setOnlyHisVersionControlVisible();
        this.handlerHisModelFieldsMustField();
        // 设置必填
        this.setMustFields();
        // 处理必填 补全名字
        this.handelMustField();
        //解决页面查看存在字段被打上已修改的问题
        this.getModel().setDataChanged(false);
        // Refreshes and expands the tree after all row flags have been set.
        setTreeEntryEntityStatus();
    }

    private void setValidateExist(List<DynamicObject> dynamicObjectList) {
        for (int index = 0; index < dynamicObjectList.size(); ++index) {
            DynamicObject entryDyn = dynamicObjectList.get(index);
            // isvalidateexist stays only on rows that are both basedata and imported; for example
            // isbasedata true, isimport false, isvalidateexist true gives false.
            boolean validateExist = (!entryDyn.getBoolean("isbasedata") || !entryDyn.getBoolean("isimport"))
                    && entryDyn.getBoolean("isvalidateexist");
            if (validateExist) {
                entryDyn.set("isvalidateexist", false);
            }
        }
        //解决页面查看存在字段被打上已修改的问题
        this.getModel().setDataChanged(false);
    }

    /**
     * 此处需要根据基础维护的配置来锁 字段
     *
     */
    private void setLockField() {
        // Requires bizsubarea to be set, because getLong is called on it directly.
        DynamicObject subBizArea = (DynamicObject)this.getModel().getValue("bizsubarea");
        boolean isUpdateBaseField = InitPlanServiceHelper.isUpdateBaseField(subBizArea.getLong("id"));
        // When the sub-area's base configuration does not allow base fields to be updated,
        // lockField is called with false on the group, sub-area, entity, table name and
        // onlyhisversion controls.
        if (!isUpdateBaseField) {
            InitFormUtils.lockField(false, this.getControl("group"));
            InitFormUtils.lockField(false, this.getControl("bizsubarea"));
            InitFormUtils.lockField(false, this.getControl("entityobjscope"));
            InitFormUtils.lockField(false, this.getControl("intermediatetable"));
            // 只允许时间型历史版本维护时 外部递增序号字段才为必填
            InitFormUtils.lockField(false, this.getControl("onlyhisversion"));
        }

    }

    private Boolean checkViewStatus() {
        // Returns true for every status except VIEW.
        return !OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus());
    }

    private Boolean checkSysPresetStatus(DynamicObject dynamicObject) {
        // System preset templates keep their tree as saved and cannot edit default values.
        return dynamicObject.getBoolean("issyspreset");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // A null event or property yields a null name, so neither filter is applied.
        String sourceName = Optional.ofNullable(beforeF7SelectEvent).map(BeforeF7SelectEvent::getProperty)
                .map(IMetadata::getName).orElse(null);
        if (HRStringUtils.equals(sourceName, "bizsubarea")) {
            filterBizSubArea(beforeF7SelectEvent, this.getModel());
        }
        if (HRStringUtils.equals(sourceName, "entityobjscope")) {
            this.filterAppScope(beforeF7SelectEvent);
        }

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both basedata edits route their F7 opening through beforeF7Select on this plugin.
        BasedataEdit bizSubAreaEdit = getView().getControl("bizsubarea");
        bizSubAreaEdit.addBeforeF7SelectListener(this);
        BasedataEdit entityObjScopeEdit = getView().getControl("entityobjscope");
        entityObjScopeEdit.addBeforeF7SelectListener(this);
        // Toolbar clicks are needed for the entryup and entrydown checks; the defaultvalue click
        // opens the default-value dialog.
        this.addItemClickListeners("advcontoolbarap");
        this.addClickListeners("defaultvalue");
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // Only the two move buttons are checked; every other item passes through unchanged.
        String buttonKey = evt.getItemKey();
        switch (buttonKey) {
            case "entryup":
            case "entrydown":
                this.checkMove(evt);
                break;
            default:
                return;
        }

    }

    /**
     * 点击事件
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // A click on defaultvalue opens either an F7 list or a text dialog, depending on the
        // selected row.
        if ("defaultvalue".equals(((Control)evt.getSource()).getKey())) {
            showDefaultValueSetPage();
        }
    }

    /**
     * 关闭
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnDataObj = closedCallBackEvent.getReturnData();
        // Nothing returned means the dialog was closed without a selection, so the current default
        // value is kept.
        if (returnDataObj == null) {
            return;
        }
        if ("defaultvalueF7".equals(closedCallBackEvent.getActionId())) {
            // The F7 returns selected rows; their primary keys are turned into display text from
            // the importprop property and written to the selected row.
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)returnDataObj;
            List<Object> pkValueList = Lists.newArrayListWithExpectedSize(returnData.size());
            returnData.forEach(rowData -> pkValueList.add(rowData.getPrimaryKeyValue()));
            int row = getSelectRow();
            getView().getModel().setValue("defaultvalue", getDefaultValueByPkId(pkValueList, row), row);
        } else if ("defaultvalue".equals(closedCallBackEvent.getActionId())) {
            // The text dialog returns the final value directly; it is set without a row index.
            getView().getModel().setValue("defaultvalue", returnDataObj);
        }
    }

    /**
     * 更具主键获取默认值文本
     * @param pkValueList
     * @param row
     * @return
     */
    private String getDefaultValueByPkId(List<Object> pkValueList, int row) {
        // Resolves the basedata field of the row through its top-level entity row, so its base
        // entity id selects the table to query.
        IBasedataField baseDataFieldProp = getBaseDataFieldProp(row);
        // importprop names the basedata property whose value is stored as default-value text.
        String refProp = (String)getView().getModel().getValue("importprop", row);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(baseDataFieldProp.getBaseEntityId());
        QFilter idFilter = new QFilter("id", "in", pkValueList);
        DynamicObject[] dys = hrBaseServiceHelper.query(refProp, new QFilter[] {idFilter});
        // Keyed by id; if an id appears twice, the later row wins.
        Map<Object, DynamicObject> dynMap =
            Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.get("id"), dd -> dd, (v1, v2) -> v2));
        List<String> valueList =
            dynMap.values().stream().map(dyn -> dyn.getString(refProp)).collect(Collectors.toList());
        // For example two selected records whose importprop values are "A01" and "A02" give
        // "A01,A02"; the order follows map iteration, not the order of selection.
        return String.join(SPLIT_STR, valueList);
    }

    /**
     * 字段上下移动时的提示
     * @param evt
     */
    private void checkMove(BeforeItemClickEvent evt) {
        // On a blocked move the tip is shown and the click is cancelled; otherwise the event goes
        // ahead.
        Boolean isDownIdOrPidRow = this.isDownIdOrPidRow(evt);
        if (isDownIdOrPidRow) {
            this.getView().showTipNotification(this.RES_REMOVE_ERROR);
        }
        evt.setCancel(isDownIdOrPidRow);
    }

    private Boolean isDownIdOrPidRow(BeforeItemClickEvent evt) {
        IDataModel model = this.getModel();
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // Checks every selected row of the tree grid.
        int[] selectedRows = proxy.getEntryState("treeentryentity").getSelectedRows();

        for (int pos = 0; pos < selectedRows.length; ++pos) {
            int index = selectedRows[pos];
            // A selected row with index below 1 ends the check with false, so later selected rows
            // are not inspected.
            if (index < 1) {
                return Boolean.FALSE;
            }

            // For up, the row above (the one it would swap with) is inspected; for down, the
            // selected row itself. For example selecting row 3 and clicking up inspects row 2.
            if ("entryup".equals(evt.getItemKey())) {
                --index;
            }

            String entityNumber = (String)model.getValue("entitynumber", index);
            // Rows for "id" itself or for any field number ending in ".id" or ".pid" are key rows
            // and must not move.
            if ("id".equals(entityNumber) || entityNumber.endsWith(".id") || entityNumber.endsWith(".pid")) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    public static void filterBizSubArea(BeforeF7SelectEvent beforeF7SelectEvent, IDataModel model) {
        // Group id from the header, or null when no group is chosen.
        Object id = Optional.ofNullable(model).map(IDataModel::getDataEntity)
                .map(it -> it.getDynamicObject("group")).map(it -> it.get("id")).orElse(null);
        // With no group chosen, no filter is set and every sub-area is listed.
        if (ObjectUtils.isNotEmpty(id)) {
            ((ListShowParameter)(beforeF7SelectEvent.getFormShowParameter())).getListFilterParameter()
                    .setFilter(new QFilter("group", "=", id));
        }
    }

    private void filterAppScope(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Sub-area id, or null when none is chosen; it is passed to the service as is.
        Object id = Optional.ofNullable(this.getModel()).map(IDataModel::getDataEntity)
                .map(it -> it.getDynamicObject("bizsubarea")).map(it -> it.get("id")).orElse(null);
        Set<String> appScopeSet = new HashSet<>();
        DynamicObject[] appScope = BizSubAreaServiceHelper.getAppScopeById(id);
        if (!HRArrayUtils.isEmpty(appScope)) {
            // Collects the fbasedataid_id of every row in each record's "appscope" collection.
            Arrays.stream(appScope).map(dyc -> dyc.getDynamicObjectCollection("appscope"))
                    .forEach(dyc -> dyc.forEach(dy ->
                            appScopeSet.add(dy.getString("fbasedataid_id"))
                    ));
        }
        ListShowParameter showParameter = ((ListShowParameter)(beforeF7SelectEvent.getFormShowParameter()));
        // The allowed app ids reach the F7 list only as the JSON custom parameter "bizappids".
        showParameter.setCustomParam("bizappids", SerializationUtils.toJsonString(appScopeSet));
    }

    private void checkChildren(IDataModel model, IClientViewProxy proxy, String propertyName, boolean propertyValue,
        int row) {
        // Children are identified by their pid equal to this row's id, and are looked for only
        // after this row.
        long entryId = (long)model.getEntryRowEntity("treeentryentity", row).get("id");
        int count = model.getEntryRowCount("treeentryentity");

        // Scans every later row, not just the adjacent block, so children anywhere below are
        // found.
        for (int i = row + 1; i < count; ++i) {
            if (entryId == (long)model.getEntryRowEntity("treeentryentity", i).get("pid")
                && propertyValue != (boolean)model.getValue(propertyName, i)) {
                Boolean mustForCommonField = (Boolean)model.getValue("mustfield", i);
                // Rows flagged mustfield keep their value, so configured mandatory fields are
                // never cascaded away.
                if (!mustForCommonField) {
                    // beginInit and endInit stop this setValue from firing propertyChanged again;
                    // this is why update must push the new value to the client by hand.
                    model.beginInit();
                    model.setValue(propertyName, propertyValue, i);
                    // 在此处 二级子项刷新 defaultvalue的 状态
                    if ("isimport".equals(propertyName)) {
                        // Default-value state of descendants follows their new import flag.
                        setDefaultValueEnableWithIsImport(propertyValue, i);
                    }

                    model.endInit();
                    this.update(proxy, propertyName, propertyValue, i);
                    // Non-field rows are group nodes, so the cascade continues into their
                    // children.
                    if (!Boolean.TRUE.equals(model.getValue("isfield", i))) {
                        this.checkChildren(model, proxy, propertyName, propertyValue, i);
                    }
                }
            }
        }

    }

    private void checkParent(IDataModel model, IClientViewProxy proxy, String propertyName, boolean propertyValue,
        int row) {
        // The parent is the row whose id equals this row's pid.
        long parentEntryId = (long)model.getEntryRowEntity("treeentryentity", row).get("pid");

        // Searches upward, because a parent is expected before its children.
        for (int i = row - 1; i >= 0; --i) {
            long entryId = (long)model.getEntryRowEntity("treeentryentity", i).get("id");
            if (parentEntryId == entryId
                && propertyValue != (boolean)model.getValue(propertyName, i)) {
                // Counts the parent's children and how many of them have the flag set, including
                // the row just changed.
                int totalCount = 0;
                int checkCount = 0;

                for (int j = i + 1, count = model.getEntryRowCount("treeentryentity"); j < count; ++j) {
                    if (entryId == (long)model.getEntryRowEntity("treeentryentity", j)
                        .get("pid")) {
                        ++totalCount;
                        if (Boolean.TRUE.equals(model.getValue(propertyName, j))) {
                            ++checkCount;
                        }
                    }
                }

                // The parent follows only when all children become true, or when a child becomes
                // false while the parent is true. For example, with 3 children and the third just
                // checked, 3 of 3 sets the parent; unchecking one gives 2 of 3 and clears it.
                boolean addProp = totalCount > 0
                    && (propertyValue && checkCount == totalCount || !propertyValue && checkCount < totalCount);
                if (!addProp) {
                    // Returns outright, which also stops the upward recursion.
                    return;
                }

                model.beginInit();
                model.setValue(propertyName, propertyValue, i);
                model.endInit();
                this.update(proxy, propertyName, propertyValue, i);
                // Recurses so grandparents are reevaluated with the same rule.
                this.checkParent(model, proxy, propertyName, propertyValue, i);
            }
        }

    }

    private void update(IClientViewProxy proxy, String propertyName, boolean propertyValue, int row) {
        // Without a client proxy the model change stays server-side only.
        if (proxy == null) {
            return;
        }
        // Builds a "u" action for the "treeentryentity" grid with one field state: row "r", value
        // "v" and field key "k".
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("k", "treeentryentity");
        Map<String, Object> state = new HashMap<>();
        state.put("r", row);
        state.put("v", propertyValue);
        state.put("k", propertyName);
        dataMap.put("fieldstates", Collections.singletonList(state));
        proxy.addAction("u", dataMap);
    }

    /**
     * 处理是否必传 是否导出字段 修改联动
     * @param model
     * @param proxy
     * @param propertyName
     * @param row
     */
    private void dealImportAndMustData(IDataModel model, IClientViewProxy proxy, String propertyName, int row) {
        // Runs the linkage within the row first, then cascades the resulting value through the
        // tree.
        if (HRStringUtils.equals("isimport", propertyName)) {
            this.dealDataByIsImport(proxy, model, row);
        } else if (HRStringUtils.equals("ismustinput", propertyName)) {
            this.dealDataByMustInput(model, row);
        }
        // Read after the linkage, which may already have changed related flags on this row.
        boolean propertyValue = (boolean)model.getValue(propertyName, row);
        // Rows with isfield set are leaves, so only group nodes cascade downward.
        if (!Boolean.TRUE.equals(model.getValue("isfield", row))) {
            this.checkChildren(model, proxy, propertyName, propertyValue, row);
        }

        // Parents are always reevaluated, whether the row is a leaf or a group node.
        this.checkParent(model, proxy, propertyName, propertyValue, row);
    }

    /**
     * 处理必填的联动
     * @param model
     * @param row
     */
    private void dealDataByMustInput(IDataModel model, int row) {
        boolean ismustinput = (boolean)model.getValue("ismustinput", row);
        boolean isImport = (boolean)model.getValue("isimport", row);
        // Mandatory implies import; this setValue is outside beginInit, so it fires the isimport
        // case and cascades that flag too.
        if (ismustinput && !isImport) {
            model.setValue("isimport", Boolean.TRUE, row);
        }
    }

    /**
     * 处理是否导出的联动数据（是否比传，当值为false的时候取消所有的子值的必填）
     * @param proxy
     * @param model
     * @param row
     */
    private void dealDataByIsImport(IClientViewProxy proxy, IDataModel model, int row) {
        boolean isImport = (boolean)model.getValue("isimport", row);
        // On basedata rows, the existence check follows the import flag.
        if ((boolean)model.getValue("isbasedata", row)) {
            model.setValue("isvalidateexist", isImport, row);
        }
        // When import is off, the row's mandatory flag is cleared and, for group nodes, the
        // mandatory flags of its descendants too.
        if (!isImport) {
            // 取消非导出字段的必填
            model.setValue("ismustinput", Boolean.FALSE, row);

            // 首级字段无需处理
            if (!Boolean.TRUE.equals(model.getValue("isfield", row))) {
                this.closeChildrenMustForUnImport(model, proxy, row);
            }
        }
        // Clears and locks the default value when import is off; otherwise enables it if the field
        // type supports one.
        setDefaultValueEnableWithIsImport(isImport, row);

    }

    /**
     * 关联实体变更时重建字段树
     * @param e
     * @param model
     */
    private void choseProperties(PropertyChangedArgs e, IDataModel model) {
        // The new entity value; null means it was cleared, so all tree rows are removed.
        DynamicObject bizObj = (DynamicObject)e.getChangeSet()[0].getNewValue();
        if (bizObj != null) {
            this.setTreeEntryEntity(bizObj);
            this.setTreeEntryEntityStatus();
        } else {
            model.deleteEntryData("treeentryentity");
        }
    }

    private void setTreeEntryEntityStatus() {
        // Refreshes the grid and expands every node.
        this.getView().updateView("treeentryentity");
        TreeEntryGrid grid = this.getControl("treeentryentity");
        grid.setCollapse(false);
    }

    private void setTreeEntryEntity(DynamicObject bizObj) {
        this.setTreeEntryEntity(bizObj, false);
    }

    /**
     * 名称：setTreeEntryEntity 参数：bizObj, bindFlag 说明：设置模板面板信息，处理刷新时关联对象发生变化的影响
     */
    private void setTreeEntryEntity(DynamicObject bizObj, Boolean bindFlag) {
        // Entity number taken from the entity's number property, used to read its field metadata.
        String entityId = bizObj.getString(((BasedataEntityType)bizObj.getDataEntityType()).getNumberProperty());
        DynamicObjectType dynamicObjectType =
            this.getModel().getEntryEntity("treeentryentity").getDynamicObjectType();
        // The helper builds rows of the entry's own type into an initially empty list.
        InitTemplateServiceHelper initTemplateServiceHelper =
            new InitTemplateServiceHelper(new ArrayList<>(), dynamicObjectType, "hric_initinducttp",
                "t_hric_initimporttpentry");
        initTemplateServiceHelper.buildBillTreeFieldsExt(entityId, null);
        // Normalizes isvalidateexist on the freshly built rows before they are compared with or
        // stored in place of the saved ones.
        this.setValidateExist(initTemplateServiceHelper.getDynamicObjectList());
        // bindFlag is true only from afterBindData, when saved rows exist and may be out of date.
        if (bindFlag) {
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity()
                .getDynamicObjectCollection("treeentryentity");
            Boolean changed = this.checkChanged(dynamicObjectCollection,
                initTemplateServiceHelper.getDynamicObjectList(), dynamicObjectType);
            if (changed) {
                // 处理沿用之前的状态
                this.setPropertyValueByOldTemplate(dynamicObjectCollection,
                    initTemplateServiceHelper.getDynamicObjectList());
                // buildPlateFormMap gets the rebuilt rows, then the entry is replaced with
                // resetOrder applied to the saved collection; the user is told to save again.
                initTemplateServiceHelper.buildPlateFormMap(initTemplateServiceHelper.getDynamicObjectList());
                this.getModel().getDataEntity(true).set("treeentryentity",
                    new DynamicObjectCollection(dynamicObjectType, this.getModel().getDataEntity(),
                        initTemplateServiceHelper.resetOrder(dynamicObjectCollection)));
                this.getView().showMessage(ResManager.loadKDString("当前关联实体对象已被修改。建议再次保存。", "InitTemplateEditPlugin_2", "hrmp-hric-formplugin"));
            }
        } else {
            // A newly chosen entity replaces the entry outright with the rebuilt rows.
            this.getModel().getDataEntity(true).set("treeentryentity",
                new DynamicObjectCollection(dynamicObjectType, this.getModel().getDataEntity(),
                    initTemplateServiceHelper.getDynamicObjectList()));
        }

    }

    private void setPropertyValueByOldTemplate(DynamicObjectCollection oldDynamicObjectCollection,
        List<DynamicObject> newDynamicList) {
        // Header rows are excluded; numberalias must be unique among the rest, because toMap
        // without a merge function throws on duplicates.
        Map<String, DynamicObject> oldDynMap =
            oldDynamicObjectCollection.stream().filter(dyc -> !dyc.getBoolean("istablehead")).collect(Collectors
                .toMap(dyc -> dyc.getString("numberalias"), dyc -> dyc));
        newDynamicList.forEach(dyc -> {
            if (oldDynMap.containsKey(dyc.getString("numberalias"))) {
                DynamicObject oldEntryDyn = oldDynMap.get(dyc.getString("numberalias"));
                // Carries over the import, mandatory and description settings.
                HricDynamicObjectUtils.copy(oldEntryDyn, dyc,
                    Sets.newHashSet("isimport", "ismustinput", "entitydescription"));
                // importprop and isvalidateexist are copied only when both the old and the new row
                // are basedata.
                if (dyc.getBoolean("isbasedata") && oldEntryDyn.getBoolean("isbasedata")) {
                    dyc.set("importprop", oldEntryDyn.getString("importprop"));
                    dyc.set("isvalidateexist", oldEntryDyn.getBoolean("isvalidateexist"));
                }
            }
        });
    }

    /**
     * 校验关联实体的字段是否发生变化
     */
    private Boolean checkChanged(DynamicObjectCollection dynamicObjectCollection,
        List<DynamicObject> newDynamicObjectCollection, DynamicObjectType dynamicObjectType) {
        // A size mismatch is logged with both sizes before returning.
        if (dynamicObjectCollection.size() != newDynamicObjectCollection.size()) {
            log.error("init importtemplate data change size: old ImportTemplate Size:{}, new Importtemplate Size:{}",
                    dynamicObjectCollection.size(), newDynamicObjectCollection.size());
        }
        // Changed when the sizes differ or when checkFieldChanged finds a difference in field
        // numbers.
        return dynamicObjectCollection.size() != newDynamicObjectCollection.size()
            || checkFieldChanged(dynamicObjectCollection, newDynamicObjectCollection, dynamicObjectType);
    }

    private Boolean checkFieldChanged(DynamicObjectCollection dynamicObjectCollection,
        List<DynamicObject> newDynamicObjectCollection, DynamicObjectType dynamicObjectType) {
        // Maps entitynumber to a flag: saved rows put true, rebuilt rows then overwrite with
        // false, so any key still true exists only among the saved rows. For example saved {a, b,
        // c} and rebuilt {a, b, d} leave c true.
        HashMap<String, Boolean> map = new HashMap<>();
        dynamicObjectCollection.forEach(dyc ->
            setDynamicObject(map, dyc, true)
        );
        newDynamicObjectCollection.forEach(dyc ->
            setDynamicObject(map, dyc, false)
        );
        // The keys still true are logged before the result is returned.
        if(map.entrySet().stream().anyMatch(Map.Entry::getValue)) {
            log.error("init importtemplate different field value:{}", map.entrySet().stream()
                    .filter(entry -> entry.getValue()).map(entry -> entry.getKey())
                    .collect(Collectors.joining(",")));
        }
        return map.entrySet().stream().anyMatch(Map.Entry::getValue);
    }

    private void setDynamicObject(Map<String, Boolean> map, DynamicObject dyc, Boolean flag) {
        String key = dyc.getString("entitynumber");
        map.put(key, flag);
    }

    private void changeUniqueAndGroupFieldItems(IDataModel model) {
        this.changeUniqueStringItems(model);
        this.changeGroupFieldItems(model);
    }

    private void changeUniqueStringItems(IDataModel model) {
        // Unique-key options are the non-header rows marked for import.
        List<ComboItem> comboItems = getComboItems(model, "isimport");
        ComboEdit uniqueStringEdit = getView().getControl("uniquestring");
        uniqueStringEdit.setComboItems(comboItems);
    }

    private void changeGroupFieldItems(IDataModel model) {
        ComboEdit groupFieldEdit = getView().getControl("groupfield");
        // Grouping options are the non-header rows marked mandatory.
        List<ComboItem> groupFieldItems = getComboItems(model, "ismustinput");
        groupFieldEdit.setComboItems(groupFieldItems);
        String groupFieldValue = Optional.ofNullable((String)model.getValue("groupfield")).orElse("");
        Set<String> groupFieldSet =
            groupFieldItems.stream().map(item -> item.getValue()).collect(Collectors.toSet());
        // Keeps only selections that are still options; for example "a,b,c" with options {a, c}
        // becomes "a,c".
        groupFieldValue = Arrays.stream(groupFieldValue.split(",")).filter(s -> groupFieldSet.contains(s))
            .collect(Collectors.joining(","));
        model.setValue("groupfield", groupFieldValue);
    }

    private List<ComboItem> getComboItems(IDataModel model, String isImportOrIsMustInput) {
        DynamicObjectCollection dyc = model.getEntryEntity("treeentryentity");
        List<ComboItem> comboItems = new ArrayList<ComboItem>();
        // Holds the name of the latest header row other than the bill header and prefixes it to
        // captions.
        String prefixName = "";
        for (DynamicObject ob : dyc) {
            if (checkIsImportOrIsMustInput(ob, isImportOrIsMustInput)) {
                ComboItem comboItem = new ComboItem();
                // For example a header "Detail" followed by a field "Amount" gives caption
                // "Detail.Amount"; fields before any such header get ".Amount". The item value is
                // numberalias.
                comboItem.setCaption(new LocaleString(prefixName + "." + ob.get("entityname")));
                comboItem.setValue(ob.getString("numberalias"));
                comboItems.add(comboItem);
            } else {
                // Header rows never become options; a header other than the bill header starts a
                // new prefix.
                if (getScopePrefix(ob)) {
                    prefixName = Optional.ofNullable((String)ob.get("entityname")).orElse("");
                }
            }
        }
        return comboItems;
    }

    private void changeTableName(IDataModel model) {
        if (model.getValue("entityobjscope") != null) {
            DynamicObject obj = this.getModel().getDataEntity().getDynamicObject("entityobjscope");
            // A null number becomes an empty string, which yields just "hric_0".
            String tableName = Optional.ofNullable(obj.get("number")).orElse("").toString();
            if(!HRStringUtils.isEmpty(tableName)){
                // indexOf returns -1 when there is no underscore, so substring(0) leaves the name
                // unchanged. For example "aa_bb_cccc" becomes "bb_cccc" under the ISV named in
                // KING_DEE and "cccc" otherwise.
                if(!KING_DEE.equals(ISVService.getISVInfo().getId())){
                    tableName = tableName.substring(tableName.indexOf('_')+1);
                }
                tableName = tableName.substring(tableName.indexOf('_')+1);
            }
            tableName = "hric_0"+tableName;
            // Prefixed with "hric_0" and cut to TABLE_NAME_MAX_LENGTH (25) characters.
            this.getModel().setValue("intermediatetable", tableName.length()>TABLE_NAME_MAX_LENGTH?tableName.substring(0,TABLE_NAME_MAX_LENGTH):tableName);
        } else {
            // Without an entity, the table name is cleared.
            this.getModel().setValue("intermediatetable", null);
        }
    }

    private Boolean checkIsImportOrIsMustInput(DynamicObject object, String isImportOrIsMustInput) {
        // True only for non-header rows with the given flag set.
        return (Boolean)object.get(isImportOrIsMustInput) && !(Boolean)object.get("istablehead");
    }

    private Boolean getScopePrefix(DynamicObject object) {
        // True for header rows other than the bill header.
        return (Boolean)object.get("istablehead") && !this.RES_BILLHEAD_NAME.equals(object.get("entityname"));
    }

    private void changeUniqueString(IDataModel model, int row) {
        // Only an unchecked import flag removes the alias; checking it leaves uniquestring
        // unchanged.
        if (!(Boolean)model.getValue("isimport", row)) {
            String uniqueString = Optional.ofNullable((String)model.getValue("uniquestring")).orElse("");
            // For example "a,b,c," with row alias "b" splits to [a, b, c] (the trailing empty part
            // is dropped) and yields "a,c".
            uniqueString = Arrays.stream(uniqueString.split(",")).filter(s -> !s.equals(model.getValue("numberalias", row)))
                .collect(Collectors.joining(","));
            // The trailing comma is added back; an empty result is stored as null.
            model.setValue("uniquestring", HRStringUtils.isEmpty(uniqueString) ? null : uniqueString + ",");
        }
    }

    /**
     * 操作后事件
     *
     * @param evt
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        // Only the save operation starts a job.
        if (!HRStringUtils.equals(evt.getOperateKey(), "save")) {
            return;
        }
        // A missing operation result counts as failure.
        boolean isOpSuccess = Optional.ofNullable(evt.getOperationResult()).map(it ->
                it.isSuccess()
        ).orElseGet(() -> false);
        if (isOpSuccess) {
            Save save = (Save)evt.getSource();
            // The save operation leaves the async task id in its option variable
            // "asynctaskid"; the job starts only after a successful save.
            Long asyncTaskId = ConvertUtils.toLong(save.getOption().getVariableValue("asynctaskid"));
            AsyncTaskServiceHelper.startJob(asyncTaskId);
        }
    }

    private void openMidTableGenLog() {
        // Id 0 means the template has not been saved, so there is no log to show.
        if (Objects.equals(getModel().getValue("id"), 0L)) {
            this.getView().showErrorNotification(this.RES_SAVE_TEMP_FIRST);
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hric_middlegeneratelog");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The template id and table name are passed; the table name is sent both as midTableNumber
        // and as objnumber.
        showParameter.setCustomParam("templateId", getModel().getValue("id"));
        showParameter.setCustomParam("midTableNumber", getModel().getValue("intermediatetable"));
        showParameter.setCustomParam("objnumber", this.getModel().getValue("intermediatetable"));
        StyleCss css = new StyleCss();
        css.setWidth("900px");
        css.setHeight("650px");
        showParameter.getOpenStyle().setInlineStyleCss(css);
        this.getView().showForm(showParameter);
    }

    private QFilter getCusFilter() {
        // Matches log records whose objnumber equals the current intermediate table name.
        return new QFilter("objnumber", "=", this.getModel().getValue("intermediatetable"));
    }

    private void closeChildrenMustForUnImport(IDataModel model, IClientViewProxy proxy, int row) {
        // Direct children are found by pid, like in checkChildren.
        long entryId = (long)model.getEntryRowEntity("treeentryentity", row).get("id");
        int count = model.getEntryRowCount("treeentryentity");

        for (int i = row + 1; i < count; ++i) {
            if (entryId == (long)model.getEntryRowEntity("treeentryentity", i).get("pid")) {
                model.beginInit();
                // Unlike checkChildren, direct children are cleared even when flagged mustfield;
                // deeper levels go through checkChildren, which respects that flag.
                model.setValue("ismustinput", false, i);
                model.endInit();
                this.update(proxy, "ismustinput", false, i);
                if (!Boolean.TRUE.equals(model.getValue("isfield", i))) {
                    this.checkChildren(model, proxy, "ismustinput", false, i);
                }
            }
        }

    }

    private void setMustFields() {
        // 默认不显示设置
        boolean showMustFields = false;
        this.getPageCache().put("mustfields", null);
        // Without an entity, the mandatory-field display is hidden.
        Object entityObjScope = this.getModel().getValue("entityobjscope");
        if (!(entityObjScope instanceof DynamicObject)) {
            this.getView().setVisible(false, "mustfields");
            return;
        }
        DynamicObject bizObj = (DynamicObject)entityObjScope;
        String entityNumber = bizObj.getString(((BasedataEntityType)bizObj.getDataEntityType()).getNumberProperty());
        // Reads the configuration of type "1" for this entity, a comma-separated list of field
        // numbers.
        String configValue = BaseConfigServiceHelper.getConfigByType(entityNumber, "1");
        if (HRStringUtils.isNotEmpty(configValue)) {
            showMustFields = true;
            // Blank parts are dropped; for example "a,,b" gives [a, b].
            List<String> mustInputFields = Arrays.stream(configValue.split(SPLIT_STR)).filter(StringUtils::isNotBlank).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(mustInputFields)) {
                // The list is cached for handelMustField, which runs after this method.
                this.getPageCache().put("mustfields", SerializationUtils.toJsonString(mustInputFields));
            }
        }
        this.getView().setVisible(showMustFields, "mustfields");
    }

    private void handelMustField() {
        List<DynamicObject> dynamicObjectList = this.getModel().getDataEntity().getDynamicObjectCollection("treeentryentity");
        // Counts top-level rows (pid 0); more than one means several scopes, so names are prefixed
        // with their scope.
        long scopeSize = dynamicObjectList.stream().filter(dynamicObject -> 0L == dynamicObject.getLong("pid")).count();
        String mustFieldsStr = this.getPageCache().get("mustfields");
        // No configured list in the cache means nothing is marked.
        if(StringUtils.isBlank(mustFieldsStr)) {
            return;
        }
        List<Object> mustFieldList = SerializationUtils.fromJsonString(mustFieldsStr, List.class);
        if (CollectionUtils.isEmpty(mustFieldList)) {
            return;
        }
        // 对应 必填字段的中文信息
        List<Tuple<String, String>> mustInputFieldsName = new ArrayList<>(mustFieldList.size());
        String prefixName = "";
        // Walks the rows in order, tracking the latest scope header for name prefixes.
        for (int idx = 0; idx < dynamicObjectList.size(); ++idx) {
            DynamicObject entryDyn = dynamicObjectList.get(idx);
            if (getScopePrefix(entryDyn)) {
                prefixName = Optional.ofNullable(entryDyn.getString("entityname")).orElse("");
            }
            // 标记配置的必填字段
            if (entryDyn.containsProperty("entitynumber")
                    && mustFieldList.contains(entryDyn.getString("entitynumber"))) {
                String entryName = entryDyn.getString("entityname");
                // Any "*" in the displayed name is removed.
                entryName = entryName.replace("*", "");
                // 超过一层的名字补齐
                if (scopeSize > 1) {
                    entryName = prefixName + "." + entryName;
                }
                // The combo value is the row index as a string and the caption is the display
                // name.
                mustInputFieldsName.add(new Tuple<>(String.valueOf(idx), entryName));
                // Marked directly on the entity, without change events; mustfield then protects
                // these rows from cascades in checkChildren.
                entryDyn.set("mustfield", true);
                entryDyn.set("ismustinput", true);
                entryDyn.set("isimport", true);
            }
        }
        if (CollectionUtils.isNotEmpty(mustInputFieldsName)) {
            Function<Tuple<String, String>, ComboItem> func =
                    tuple -> new ComboItem(new LocaleString(tuple.item2), tuple.item1, false, null);
            ((MulComboEdit)this.getControl("mustfields"))
                    .setComboItems(mustInputFieldsName.stream().map(func).collect(Collectors.toList()));
            String select =
                    mustInputFieldsName.stream().map(tp -> tp.item1).collect(Collectors.joining(SPLIT_STR));
            // Every configured field is selected; for example matches at rows 3 and 7 give "3,7".
            this.getModel().setValue("mustfields", select);
            this.getView().updateView("mustfields");
        }
        this.getView().updateView("treeentryentity");
    }



    /**
     *
     *  根据行数据控制默认值字段是否可编辑
     *
     */
    private void initEntryDefaultValue() {
        TreeEntryGrid cardEntry = getView().getControl("treeentryentity");
        // Runs for each cell packed for the client; only the defaultvalue text cell is handled.
        cardEntry.addPackageDataListener(pkEvent -> {
            if (pkEvent.getSource() instanceof TextEdit) {
                if ("defaultvalue".equalsIgnoreCase(((TextEdit)pkEvent.getSource()).getFieldKey())) {
                    DynamicObject rowData = pkEvent.getRowData();
                    boolean locked = false;
                    // On field rows that are not imported, or whose type does not support a
                    // default, the value is cleared and the cell locked; group rows are always
                    // locked.
                    if (rowData.getBoolean("isfield")) {
                        boolean isImport = rowData.getBoolean("isimport");
                        if (!isImport || !supportDefaultValue(pkEvent.getRowIndex())) {
                            rowData.set("defaultvalue", null);
                            locked = true;
                        }
                    } else {
                        locked = true;
                    }
                    ((TextEdit)pkEvent.getSource()).setEnable("defaultvalue",
                        !checkSysPresetStatus(getModel().getDataEntity(true)) && !locked, pkEvent.getRowIndex());
                }
            }
        });
    }

    private void setDefaultValueEnableWithIsImport(boolean isImport, int row) {
        if (!isImport) {
            // Without import, the default value is cleared and locked on that row.
            getView().getModel().setValue("defaultvalue", null, row);
            getView().setEnable(Boolean.FALSE, row, "defaultvalue");
        } else {
            // With import, the cell is editable only if the template is not system preset and the
            // field type supports a default.
            getView().setEnable(!checkSysPresetStatus(getModel().getDataEntity(true)) && supportDefaultValue(row),
                row, "defaultvalue");
        }
        getView().updateView("treeentryentity");
    }

    private boolean supportDefaultValue(int row) {

        // 检查isfield 为false 时需要检查pid，找到1层字段
        // 找到一层字段后，获取对应的实体的类型 和 根据字段名
        // 根据字段名 取到字段
        // 检查字段类型
        DynamicObject entryDyn = getModel().getEntryRowEntity("treeentryentity", row);
        // A missing row or a blank field number means no default can be set.
        if (entryDyn == null) {
            return false;
        }
        String fieldNumber = entryDyn.getString("entitynumber");
        if (StringUtils.isBlank(fieldNumber)) {
            return false;
        }
        // The top-level row reached through pid holds the entity number for the metadata lookup.
        DynamicObject parentDy = getEntityDyn(entryDyn);
        String entityNumber = parentDy.getString("entitynumber");
        if (StringUtils.isBlank(entityNumber)) {
            return false;
        }
        // An unknown field yields null, which matches no type and returns false.
        IDataEntityProperty dynamicProperty =
            MetadataServiceHelper.getDataEntityType(entityNumber).getAllFields().get(fieldNumber);
        // Basedata, text, combo, boolean, datetime and decimal fields qualify; TextAreaProp is
        // excluded even though TextProp is accepted.
        return (dynamicProperty instanceof IBasedataField || dynamicProperty instanceof TextProp
            || dynamicProperty instanceof ComboProp || dynamicProperty instanceof BooleanProp
            || (dynamicProperty instanceof DateTimeProp || dynamicProperty instanceof DecimalProp))
            && !(dynamicProperty instanceof TextAreaProp);
    }

    private DynamicObject getEntityDyn(DynamicObject entryDyn) {
        long pid = entryDyn.getLong("pid");
        // Top-level rows have pid 0 and are their own entity row.
        if (pid > 0) {
            Optional<DynamicObject> first =
                getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity").stream()
                    .filter(dyn -> pid == dyn.getLong("id")).findFirst();
            // Follows pid upward recursively; if the parent row is not found, the current row is
            // returned.
            return first.map(this::getEntityDyn).orElse(entryDyn);
        } else {
            return entryDyn;
        }
    }

    private void showDefaultValueSetPage() {
        // Basedata rows open an F7 with the current values preselected; other rows open the text
        // default-value dialog.
        int row = getSelectRow();
        // Without a selected row there is nothing to set.
        if (row < 0) {
            return;
        }
        if ((boolean)getView().getModel().getValue("isbasedata", row)) {
            IBasedataField baseDataFieldProp = getBaseDataFieldProp(row);
            if (baseDataFieldProp == null) {
                return;
            }
            showF7(baseDataFieldProp, getPkIdByDefaultValue(baseDataFieldProp.getBaseEntityId(), row));
        } else {
            showDefaultValue(row);
        }
    }

    /**
     * 获取选中行
     * @return
     */
    private int getSelectRow() {
        // getSelectRows on the grid; an empty selection gives -1.
        int[] selectRows = ((TreeEntryGrid)getView().getControl("treeentryentity")).getSelectRows();
        // 仅考虑单行选中
        return selectRows.length > 0 ? selectRows[0] : -1;
    }

    protected IBasedataField getBaseDataFieldProp(int row) {
        DynamicObject entryDyn =
            getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity").get(row);
        // Field metadata is read from the entity of the row's top-level ancestor.
        DynamicObject pDyn = getEntityDyn(entryDyn);
        String entityNumber = pDyn.getString("entitynumber");
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(entityNumber);
        IDataEntityProperty property =
            mainEntityType.getAllFields().get(entryDyn.getString("entitynumber"));
        // Returns null when the field is not basedata; showDefaultValueSetPage then does nothing.
        if (property instanceof IBasedataField) {
            return (IBasedataField)property;
        } else {
            return null;
        }
    }

    private void showF7(IBasedataField property, Object[] selectPkIds) {
        // MulBasedataProp fields allow several selections; the "defaultvalueF7" callback is
        // handled in closedCallBack.
        ListShowParameter listShowParameter =
                buildF7ShowParameter(property.getBaseEntityId(), property instanceof MulBasedataProp,
                        selectPkIds, new CloseCallBack(this, "defaultvalueF7"));
        listShowParameter.setHasRight(true);
        StyleCss style = new StyleCss();
        // Sets a second inline style after the one set in buildF7ShowParameter.
        style.setWidth("800");
        style.setHeight("600");
        listShowParameter.getOpenStyle().setInlineStyleCss(style);
        getView().showForm(listShowParameter);
    }

    /**
     * 获取默认值的主键ID
     * @param entityId
     * @param row
     * @return
     */
    private Object[] getPkIdByDefaultValue(String entityId, int row) {
        String defaultValue = (String)getView().getModel().getValue("defaultvalue", row);
        // An empty default value means no preselection.
        if (StringUtils.isEmpty(defaultValue)) {
            return null;
        }
        String[] defaultValues = defaultValue.split(SPLIT_STR);
        String refProp = (String)getView().getModel().getValue("importprop", row);
        // Turns stored display values into record ids through importprop; for example "A01,A02"
        // queries rows whose importprop value is in [A01, A02].
        QFilter filter = new QFilter(refProp, "in", Arrays.asList(defaultValues));
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityId);
        DynamicObject[] dys = hrBaseServiceHelper.query("id", filter.toArray());
        Map<Object, DynamicObject> idDynMap =
            Arrays.asList(dys).stream().collect(Collectors.toMap(dy -> dy.get("id"), dd -> dd));
        // The keys of the map are the ids to preselect.
        return idDynMap.keySet().toArray(new Object[0]);
    }

    /**
     * 文本框的 默认值设置跳转
     *
     * @param row
     */
    private void showDefaultValue(int row) {
        // Passes the field number and its entity number to the "hric_defaultvalue" dialog.
        String fieldNumber = (String)getModel().getValue("entitynumber", row);
        DynamicObject entryDyn =
            getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity").get(row);
        DynamicObject entityDyn = getEntityDyn(entryDyn);
        String entityNumber = entityDyn.getString("entitynumber");
        FormShowParameter showParameter = buildDefaultValueShowParameter(entityNumber, fieldNumber,
            new CloseCallBack(this, "defaultvalue"));
        getView().showForm(showParameter);
    }

    private ListShowParameter buildF7ShowParameter(String billFormId, boolean multiSelect, Object[] selectPkIds,
        CloseCallBack callBack) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("bos_listf7");
        listShowParameter.setBillFormId(billFormId);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss inlineStyleCss = new StyleCss();
        inlineStyleCss.setHeight("960");
        inlineStyleCss.setWidth("580");
        listShowParameter.getOpenStyle().setInlineStyleCss(inlineStyleCss);
        // Set to false here and overwritten below by the multiSelect argument.
        listShowParameter.setMultiSelect(false);
        listShowParameter.setLookUp(true);
        listShowParameter.setShowApproved(true);
        listShowParameter.setShowUsed(true);
        listShowParameter.setCloseCallBack(callBack);
        listShowParameter.setShowTitle(false);
        listShowParameter.setShowFilter(false);
        listShowParameter.setMultiSelect(multiSelect);
        // Preselects the rows that match the current default value.
        if (selectPkIds != null) {
            listShowParameter.setSelectedRows(selectPkIds);
        }
        // For history-model entities, the list is filtered to current-version records with
        // datastatus "1".
        if (hisEntity(billFormId)) {
            ListFilterParameter listFilterParameter = listShowParameter.getListFilterParameter();
            // Creates a filter parameter when the list has none yet.
            if (listFilterParameter == null) {
                listFilterParameter = new ListFilterParameter();
            }
            listFilterParameter.setFilter(new QFilter("iscurrentversion", "=", "1")
                .and(new QFilter("datastatus", "=", "1")));
            listShowParameter.setListFilterParameter(listFilterParameter);
        }
        return listShowParameter;
    }

    private FormShowParameter buildDefaultValueShowParameter(String entityNumber, String fieldNumber,
        CloseCallBack callBack) {
        FormShowParameter showParameter = new FormShowParameter();
        // The dialog gets the entity and field numbers as custom parameters; its result comes back
        // under the "defaultvalue" action id.
        showParameter.setFormId("hric_defaultvalue");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(callBack);
        showParameter.setShowTitle(true);
        showParameter.setCustomParam("entityNumber", entityNumber);
        showParameter.setCustomParam("fieldNumber", fieldNumber);
        return showParameter;
    }

    private boolean hisEntity(String baseEntityId) {
        String entityTpl = HisModelController.getInstance().entityInhRelation(baseEntityId);
        // Any template other than the common one counts as a history model here.
        return !EnumEntityTpl.COMMON_TPL.getNumber().equals(entityTpl);
    }

    private void setOnlyHisVersionControlVisible(){
        // Visibility depends on whether the chosen entity uses time-based history versions.
        boolean isTimeHisVersion  = InitItemHisVersionUtils.entityScopeIsTimeHisVersion(this.getModel().getValue("entityobjscope"));
        //默认必填设置只有时间型历史版本才显示
        getView().setVisible(isTimeHisVersion,"onlyhisversion");
        // When hidden, the flag is reset to false so it cannot stay on unseen.
        if(!isTimeHisVersion){
            getModel().setValue("onlyhisversion",false);
        }
    }

    /**
     *
     * 处理历史模型的配置字段 createorg bsed
     */
    private void handlerHisModelFieldsMustField() {
        // Cast directly, so onlyhisversion must not be null.
        boolean onlyHisVersion  = (Boolean)this.getModel().getValue("onlyhisversion");
        boolean flushEntry = false;
        List<DynamicObject> dynamicObjectList = getModel().getEntryEntity("treeentryentity");
        for (int idx = 0; idx < dynamicObjectList.size(); ++idx) {
            DynamicObject entryDyn = dynamicObjectList.get(idx);
            if (entryDyn.containsProperty("entitynumber")
                    && hisModelFields.contains(entryDyn.getString("entitynumber"))) {
                flushEntry = true;
                // mustfield follows the flag; turning it off clears only mustfield and leaves
                // ismustinput and isimport as they were.
                entryDyn.set("mustfield", onlyHisVersion);
                if(onlyHisVersion){
                    entryDyn.set("ismustinput", true);
                    entryDyn.set("isimport", true);
                }
            }
        }
        // The grid is refreshed only when a createorg or bsed row was found.
        if (flushEntry) {
            this.getView().updateView("treeentryentity");
        }
    }

    /**
     * Field numbers whose mandatory state follows onlyhisversion.
     */
    private static final List<String> hisModelFields = Arrays.asList("createorg", "bsed");


}
