/*
 * Drives the edit page of an implementation item. Before the form opens it picks a caption. For
 * new data it takes the business group and sub-area from the parent list's selected tree node and
 * applies the "A" or "C" layout. It limits the F7 lookups for sub-area, application scope, import
 * template and middle table to values that fit the fields already chosen. Field changes cascade in
 * one direction: group clears the sub-area, the sub-area clears the scope, and a new scope or
 * history-version flag re-derives the template, middle table and implementation class. The
 * initfordatasource value ("A" or "C") decides which fields and panels are shown and which are
 * mandatory. Entry hyperlinks open linked items or integration pages, whose close callbacks
 * refresh or add entry rows, and save first copies the entry's front items into the hidden
 * multi-select field.
 */
package kd.hrmp.hric.formplugin.web;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.MulComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hric.bussiness.common.ServiceFactory;
import kd.hrmp.hric.bussiness.domain.init.ICooperativeDomainService;
import kd.hrmp.hric.bussiness.service.BizSubAreaServiceHelper;
import kd.hrmp.hric.bussiness.service.InitTemplateServiceHelper;
import kd.hrmp.hric.bussiness.service.MicConfigServiceHelper;
import kd.hrmp.hric.common.util.ConvertUtils;
import kd.hrmp.hric.common.util.QFilterUtils;
import kd.hrmp.hric.formplugin.web.util.ImplItemFormUtils;
import kd.hrmp.hric.formplugin.web.util.InitItemHisVersionUtils;

/**
 * 实施项编辑页面-表单插件
 */
public class ImplItemEditPlugin extends ImplItemBaseEditPlugin implements BeforeF7SelectListener,
    HyperLinkClickListener{

    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(ImplItemEditPlugin.class);

    /**
     * bos_entityobject
     */
    private static final String BOS_ENTITYOBJECT = "bos_entityobject";

    /**
     * Per-instance service whose getParameterBoolean result, ANDed with checkVerifyIsShow, decides
     * whether flexpanelap7 is visible after every property change and after binding.
     */
    ICooperativeDomainService iSystemParamDomainService = ServiceFactory.getService(ICooperativeDomainService.class);

    /**
     * 页面加载前操作
     *
     * @param e the e
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        LOG.info("preOpenForm start");
        // Any source that is not a BaseShowParameter makes the method return without setting a
        // caption or the timer flag.
        BaseShowParameter showParameter = Optional.ofNullable(e.getSource())
                .filter(BaseShowParameter.class::isInstance).map(it -> (BaseShowParameter) it).orElse(null);
        if (showParameter == null) {
            return;
        }
        // Sets the listen-timer-elapsed flag on the show parameter before the form is built.
        showParameter.setListentimerElapsed(true);
        // A null primary key means the page creates a record, so it gets the "new" caption; any
        // key means an existing record is shown.
        if (showParameter.getPkId() == null) {
            // 如果是新增，显示新增实施项
            showParameter.setCaption(ResManager.loadKDString("新增实施项", "ImplItemEditPlugin_0", "hrmp-hric-formplugin"));
        } else {
            // 详情
            showParameter.setCaption(ResManager.loadKDString("实施项详情", "ImplItemEditPlugin_1", "hrmp-hric-formplugin"));
        }

        // Checked after the new/detail choice so that a custom "operate" parameter of "compose"
        // overrides either caption.
        if (HRStringUtils.equals((String) showParameter.getCustomParam("operate"), "compose")) {

            showParameter.setCaption(ResManager.loadKDString("组合实施项", "ImplItemEditPlugin_7", "hrmp-hric-formplugin"));
        }

        LOG.info("preOpenForm start");
    }

    /**
     * 新增的数据创建后操作
     *
     * @param e the e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Reads the selected tree node id from the parent list view. The chain yields "" when
        // there is no parent view, the parent is not a list, or it has no tree, so a form opened
        // elsewhere gets no group or sub-area.
        String currentNodeId = Optional.ofNullable(this.getView()).map(IFormView::getParentView)
                .filter(IListView.class::isInstance).map(it -> (IListView) it).map(IListView::getTreeListView)
                .map(ITreeListView::getTreeModel).map(ITreeModel::getCurrentNodeId).map(String::valueOf).orElse("");

        // Splits on '#' plus the single character after it. For example "root#a12#b34" gives
        // ["root","12","34"], so index 1 holds the group id and index 2 the sub-area id. An empty
        // id gives [""] and neither value is set.
        String[] ids = currentNodeId.split("\\#.{1}");

        if (ids.length > 1) {
            // Only reached when the node id carries a group part. The record is loaded by that id
            // string from hbss_hrbusinessfield.
            getModel().setValue("group", new HRBaseServiceHelper("hbss_hrbusinessfield")
                    .queryOne(ids[1]));
        }

        // Only a node two levels down carries a sub-area id as well.
        if (ids.length > 2) {
            getModel().setValue("bizsubarea", new HRBaseServiceHelper("hric_bizsubarea")
                    .queryOne(ids[2]));
        }

        // Selects every use scene on new records before the data-source layout is applied.
        setInitScene();

        // Applies the "A" layout, which sets initfordatasource to "A" with its mandatory fields.
        // The entry rows are cleared afterwards, so a new item never starts with front items.
        settingAOrC();

        // 删除分录数据
        getModel().deleteEntryData("entryentity");

    }

    /**
     * 根据前端实施项字段设置分录
     */
    private void setEntryValue() {
        // Rebuilds the entryentity rows from the ids held in the mulfrontimpl multi-select. An
        // empty selection leaves the entry as it is.
        DynamicObjectCollection frontImpl = this.getModel().getDataEntity().getDynamicObjectCollection("mulfrontimpl");
        if (!CollectionUtils.isEmpty(frontImpl)) {
            // fbasedataid_id is the referenced base-data id in each multi-select row. Its order is
            // kept, so the entry rows follow the stored order.
            List<Long> idList = frontImpl.stream().map(it -> it.getLong("fbasedataid_id")).collect(Collectors.toList());
            setEntryInfo("entryentity", "frontimplitem", idList);
        }
    }

    /**
     * 默认为新增的实施项，设置默认的实施场景为所有业务场景
     */
    private void setInitScene() {
        // Builds a comma-joined string of every combo value of usescene, so all scenes are
        // selected. For items with values "1", "2" and "3" the loop yields "1,2,3". With no items
        // it writes "".
        MainEntityType mainType = this.getModel().getDataEntityType();
        MulComboProp comboProp = (MulComboProp) mainType.getProperties().get("usescene");
        List<ValueMapItem> combodata = comboProp.getComboItems();
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < combodata.size(); i++) {
            value.append(combodata.get(i).getValue());
            // The comma goes only between values, so the string has no trailing separator.
            if (i < combodata.size() - 1) {
                value.append(',');
            }
        }
        this.getModel().setValue("usescene", value.toString());
    }

    /**
     * 加载完数据后的操作
     *
     * @param e the e
     */
    @Override
    public void afterLoadData(EventObject e) {
        // 设置前端实施项的分录缓存
        setEntryValue();

        // 应用不为空时，根据应用设置实施类
        DynamicObject dyc = this.getModel().getDataEntity().getDynamicObject("entityobjscope");
        // With no application scope on the loaded record, implclass is left as loaded.
        if (dyc != null) {
            // 设置项目的实施类列表下拉框
            String entityNumber = Optional.ofNullable(dyc.getString("number")).orElse("");
            // The history-version flag is passed through because the implementation class is
            // looked up per scope number and flag.
            boolean onlyHisVersion = getModel().getDataEntity().getBoolean("onlyhisversion");
            changeMicConfig(entityNumber, onlyHisVersion);
        }
    }

    /**
     * F7过滤
     *
     * @param evt the evt
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Dispatches on the name of the field whose F7 is opening. Only the four fields registered
        // in registerListener reach this method.
        String sourceName = Optional.ofNullable(evt).map(BeforeF7SelectEvent::getProperty).map(IMetadata::getName).orElse(null);
        if (HRStringUtils.equals(sourceName, "bizsubarea")) {
            // Uses the current group's id, which is null when no group is chosen. The sub-area
            // list then shows only sub-areas whose group equals that value.
            Object id = Optional.ofNullable(getModel()).map(IDataModel::getDataEntity).map(it -> it.getDynamicObject("group"))
                .map(it -> it.get("id")).orElse(null);
            ((ListShowParameter)evt.getFormShowParameter()).getListFilterParameter()
                .setFilter(new QFilter("group", "=", id));
        } else if (HRStringUtils.equals(sourceName, "entityobjscope")) {
            // 应用, 数据可见范围
            filterAppScope(evt);
        } else if (HRStringUtils.equals(sourceName, "initimporttemplat")) {
            // 初始化导入模板
            filterInitImportTemplate(evt);
        } else if (HRStringUtils.equals(sourceName, "middletableconf")) {
            // 中间表配置
            filterMiddleTable(evt);
        }
    }

    /**
     * 中间表配置过滤
     *
     * @param evt the evt
     */
    private void filterMiddleTable(BeforeF7SelectEvent evt) {
        // Limits the middle-table F7 to the table numbers that getTableSet derives from the chosen
        // scope. Without a scope the set stays empty, so the "in" filter gets an empty array.
        DynamicObject dyc = (DynamicObject) this.getModel().getValue("entityobjscope");
        Set<String> middleNumberSet = new HashSet<>();
        if (!ObjectUtils.isEmpty(dyc)) {
            boolean onlyHisVersion = getModel().getDataEntity().getBoolean("onlyhisversion");
            middleNumberSet = getTableSet(dyc.getString("number"), onlyHisVersion);
        }

        FormShowParameter formShowParameter = evt.getFormShowParameter();
        formShowParameter.setCaption(
                ResManager.loadKDString("缓存表", "ImplItemEditPlugin_2", "hrmp-hric-formplugin"));
        // Replaces the lookup form with bos_listf7 under its own caption before the filter is set
        // on the list parameter.
        formShowParameter.setFormId("bos_listf7");
        ((ListShowParameter)evt.getFormShowParameter()).getListFilterParameter()
                .setFilter(new QFilter("number", "in", middleNumberSet.toArray(new String[middleNumberSet.size()])));
    }

    /**
     * 应用的F7过滤, 根据业务子域获取对应的应用
     *
     * @param evt the evt
     */
    private void filterAppScope(final BeforeF7SelectEvent evt) {
        // Takes the chosen sub-area's id, or null when none is chosen, and asks the helper for the
        // matching sub-area records.
        Object id = Optional.ofNullable(getModel()).
                map(IDataModel::getDataEntity).map(it -> it.getDynamicObject("bizsubarea"))
                .map(it -> it.get("id")).orElse(null);
        Set<String> appScopeSet = new HashSet<>();
        DynamicObject[] appScope = BizSubAreaServiceHelper.getAppScopeById(id);
        if (!HRArrayUtils.isEmpty(appScope)) {
            // Gathers the appscope base-data ids of every returned record. The set drops ids that
            // appear under more than one record.
            Arrays.stream(appScope).map(dyc -> dyc.getDynamicObjectCollection("appscope"))
                    .forEach(dyc -> dyc.forEach(dy -> appScopeSet.add(dy.getString("fbasedataid_id")))
                    );
        }
        final ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        // Adds no QFilter here. The allowed application ids travel to the lookup form as a JSON
        // custom parameter named "bizappids".
        showParameter.setCustomParam("bizappids", SerializationUtils.toJsonString(appScopeSet));
    }

    /**
     * 对初始化导入模板进行过滤
     *
     * @param evt the evt
     */
    private void filterInitImportTemplate(BeforeF7SelectEvent evt) {
        // Filters templates by scope number, not id, and by the current history-version flag.
        // Without a scope the number stays "", so only templates whose scope value equals "" can
        // match.
        DynamicObject dyc = this.getModel().getDataEntity().getDynamicObject("entityobjscope");
        String number = "";
        if (!ObjectUtils.isEmpty(dyc)) {
            number = Optional.ofNullable(dyc.getString("number")).orElse("");
        }
        boolean onlyHisVersion = getModel().getDataEntity().getBoolean("onlyhisversion");
        ((ListShowParameter)evt.getFormShowParameter()).getListFilterParameter()
                .setFilter(new QFilter("entityobjscope", "=", number)
                        .and(new QFilter("onlyhisversion", "=", onlyHisVersion)));
    }

    /**
     * 注册事件监听
     *
     * @param e the e
     */
    @Override
    public void registerListener(EventObject e) {
        // The base class registers its own listeners first. This plugin then adds F7 listeners to
        // four base-data fields and hyperlink listeners to four entry grids, and the dispatchers
        // below handle exactly those sources.
        super.registerListener(e);

        BasedataEdit basedataEdit = this.getView().getControl("bizsubarea");
        basedataEdit.addBeforeF7SelectListener(this);

        BasedataEdit entityObjScopeEdit = this.getView().getControl("entityobjscope");
        entityObjScopeEdit.addBeforeF7SelectListener(this);

        // 前端实施项
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // Front implementation item entry; clicks on its f_name column open the linked item.
        entryGrid.addHyperClickListener(this);
        EntryGrid baseImplEntryGrid = this.getView().getControl("baseimplentry");
        baseImplEntryGrid.addHyperClickListener(this);
        // 集成服务
        EntryGrid diEntryGrid = this.getView().getControl("dientryentity");
        // Integration service entries; clicks on discheme and comdi_scheme open the linked service
        // or data-copy page.
        diEntryGrid.addHyperClickListener(this);
        EntryGrid comDiEntryGrid = this.getView().getControl("comdientryentity");
        comDiEntryGrid.addHyperClickListener(this);

        // 初始化导入模板
        BasedataEdit initImportTemplateEdit = this.getView().getControl("initimporttemplat");
        initImportTemplateEdit.addBeforeF7SelectListener(this);
        // 中间表配置
        BasedataEdit middleTableEdit = this.getView().getControl("middletableconf");
        middleTableEdit.addBeforeF7SelectListener(this);
    }

    /**
     * 字段属性值改变的事件
     *
     * @param e the e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // A null event or property gives "", which falls to the default branch. The panel
        // visibility below is still recomputed in that case.
        String changeFieldName = Optional.ofNullable(e).map(PropertyChangedArgs::getProperty)
                .map(IMetadata::getName).orElse("");
        switch (changeFieldName) {
            // 业务领域改变
            case "group":
                // A new business group clears the sub-area, because sub-areas are filtered by
                // group. That change cascades into the next case.
                getModel().setValue("bizsubarea", null);
                break;
            // 业务子域改变
            case "bizsubarea":
                // There is no break here on purpose. A new sub-area clears the scope and then runs
                // the scope logic below, so the template, implementation class and history-version
                // control are reset too.
                getModel().setValue("entityobjscope", null);
                // 应用、性能（Mic）、初始化导入模板改变
            case "entityobjscope":
                setInfluencedValue();
                setOnlyHisVersionControlVisible();
                break;
            // 实施类型
            case "impltype":
                // The new impl type value drives implsubtype, the data-source value and the field
                // layout.
                implTypePropertyChanged(getPropertyChangeNewValue(e));
                break;
            // Template and middle table fill each other. Picking a template sets the middle table
            // that the template refers to.
            case "initimporttemplat":
                setMiddleTableVal();
                break;
            // Picking a middle table sets the template that points at it, which is the reverse
            // direction.
            case "middletableconf":
                setImportTemplatVal();
                break;
            case "initfordatasource":
                // Reconfigures the layout for the new data source. The history-version control
                // depends on the data source, so its visibility is recomputed.
                initForDataSourcePropertyChanged(getPropertyChangeNewValue(e));
                setOnlyHisVersionControlVisible();
                break;
            case "descforinput":
                // Copies the input description into the verification description when that one is
                // still empty.
                changeDescForCheckVal();
                break;
            case "onlyhisversion":
                // Templates and the implementation class are looked up per history-version flag,
                // so they are derived again.
                setInfluencedValue();
                break;
            default:
                break;
        }

        // Recomputed after every change because initfordatasource and category, which
        // checkVerifyIsShow reads, can change in any branch above.
        this.getView().setVisible(iSystemParamDomainService.getParameterBoolean() && checkVerifyIsShow(),
                "flexpanelap7");
    }

    /**
     * Clearing the template also clears the middle table. Otherwise the bos_entityobject whose
     * number equals the template's intermediatetable is loaded and set.
     */
    private void setMiddleTableVal() {
        DynamicObject dyc = this.getModel().getDataEntity().getDynamicObject("initimporttemplat");
        if(dyc == null){
            getModel().setValue("middletableconf", null);
            return;
        }
        String midTableNumber = dyc.getString("intermediatetable");
        DynamicObject midTable = new HRBaseServiceHelper("bos_entityobject").queryOne(new QFilter[]{new QFilter("number", "=", midTableNumber)});
        getModel().setValue("middletableconf", midTable);
    }

    /**
     * Clearing the middle table clears the template. Otherwise the template found by the table's
     * number is set.
     */
    private void setImportTemplatVal() {
        DynamicObject dyc = this.getModel().getDataEntity().getDynamicObject("middletableconf");
        if(dyc == null){
            getModel().setValue("initimporttemplat", null);
            return;
        }
        getModel().setValue("initimporttemplat", InitTemplateServiceHelper.getInitTemplateByMidNumber(dyc.getString("number")));
    }

    /**
     * The copy happens only when the data source is "C" and the verification text is empty. A text
     * the user already typed is never overwritten.
     */
    private void changeDescForCheckVal() {
        String initForDataSource = getModel().getValue("initfordatasource").toString();
        String descForCheckVal = getModel().getValue("descforverification").toString();
        if (HRStringUtils.equals(initForDataSource, "C") && HRStringUtils.isEmpty(descForCheckVal)) {
            getModel().setValue("descforverification",
                    getModel().getValue("descforinput").toString());
        }
    }

    /**
     * 设置受影响的值
     */
    private void setInfluencedValue() {
        // 初始化导入模板改变
        getModel().setValue("initimporttemplat", null);
        // The template and implementation class are cleared first, so stale values disappear even
        // when the scope is now empty and the method returns early.
        getModel().setValue("implclass", null);
        DynamicObject dyc = this.getModel().getDataEntity().getDynamicObject("entityobjscope");
        if (dyc == null) {
            return;
        }
        // 设置项目的实施类列表下拉框
        String number = Optional.ofNullable(dyc.getString("number")).orElse("");
        String dataSource = getModel().getDataEntity().getString("initfordatasource");
        boolean onlyHisVersion = getModel().getDataEntity().getBoolean("onlyhisversion");
        // 来源A
        if (HRStringUtils.equals(dataSource, "A")) {
            // 初始化导入模板赋值
            changeInitImport(number, onlyHisVersion);
            // Runs after changeInitImport, so the middle table is derived from the template value
            // that was just set or cleared.
            changeMiddleTable(number, onlyHisVersion);
        }
        // The implementation class is looked up for every data source as long as a scope exists.
        changeMicConfig(number, onlyHisVersion);
    }

    /**
     * Runs on save when no middle table is set. For data source "A" it clears the field, then sets
     * the table that the chosen template references, provided exactly one entity matches.
     */
    private void setMiddleTable() {
        // 实施方式为A时先清空中间表配置，再按初始化导入模板的中间表设置
        if (HRStringUtils.equals(getModel().getDataEntity().getString("initfordatasource"), "A")) {
            getModel().setValue("middletableconf", null);
        }
        DynamicObject dyc = this.getModel().getDataEntity().getDynamicObject("initimporttemplat");
        if (dyc != null) {
            // A one-element set built with an instance-initializer subclass holds the template's
            // intermediatetable number.
            setMiddleTableConf(new HashSet<String>() {
                {
                    add(dyc.getString("intermediatetable"));
                }
            });
        }
    }

    private String getPropertyChangeNewValue(PropertyChangedArgs e) {
        // Returns the first change-set entry's new value as text. It yields "" when there are no
        // changes or the new value is null, and a value "B" comes back as "B".
        return Optional.ofNullable(e.getChangeSet()).filter(ArrayUtils::isNotEmpty)
            .map(it -> it[0]).map(it -> it.getNewValue()).map(String::valueOf).orElse("");
    }

    /**
     * Clears initformode on every data-source change. Only "A" and "C" change the layout; any
     * other value, "" included, leaves the layout untouched.
     */
    private void initForDataSourcePropertyChanged(String newValue) {
        // 清空初始化方式
        getModel().setValue("initformode", "");
        switch (newValue) {
            case "A":
                settingInitForDataSourceA();
                break;
            case "C":
                settingInitForDataSourceC();
                break;
            default:
                return;
        }
    }

    /**
     * "C" layout: shows the input/verification panels, hides the middle-table fields, and moves
     * the mandatory flag from the scope, template and table to descforinput and inputpageaddr.
     */
    private void settingInitForDataSourceC() {
        // 显示实施方式 输入提示页面、输入检验页面、应用 用于更新、从实施项导入
        this.getView().setVisible(true, "initfordatasource", "flexpanelap4", "flexpanelap7");
        // 隐藏实施方式的其他分组包括数据可见实体、中间表配置、执行类（性能）、
        this.getView().setVisible(false, "entityobjscope", "initimporttemplat",
            "downloadicon", "downloadtemp", "middletableconf", "implclass");
        // 设置实施方式的必录字段
        ((BasedataEdit) this.getControl("entityobjscope")).setMustInput(false);
        ((BasedataEdit) this.getControl("initimporttemplat")).setMustInput(false);
        ((BasedataEdit) this.getControl("middletableconf")).setMustInput(false);
        ((TextEdit) this.getControl("descforinput")).setMustInput(true);
        // 初始化实施方案默认值
        setDefaultValue(Boolean.TRUE);
    }

    /**
     * "A" layout: shows the scope, template, download, middle-table and class fields and hides
     * flexpanelap4. Scope, template and table become mandatory; descforinput and inputpageaddr become
     * optional.
     */
    private void settingInitForDataSourceA() {
        // 显示实施方案的所有字段
        this.getView().setVisible(true, "initfordatasource", "entityobjscope", "initimporttemplat",
            "downloadicon", "downloadtemp", "middletableconf", "implclass", "flexpanelap7");
        // 隐藏实施方案分组
        this.getView().setVisible(false, "flexpanelap4");

        ((BasedataEdit) this.getControl("entityobjscope")).setMustInput(true);
        ((BasedataEdit) this.getControl("initimporttemplat")).setMustInput(true);
        ((BasedataEdit) this.getControl("middletableconf")).setMustInput(true);
        ((TextEdit) this.getControl("descforinput")).setMustInput(false);
        // 设置实施方案默认值
        setDefaultValue(Boolean.FALSE);
    }


    /**
     * An empty type changes nothing. Otherwise the subtype becomes the type plus "01", e.g. "B"
     * gives "B01".
     */
    private void implTypePropertyChanged(String newValue) {
        if (HRStringUtils.isEmpty(newValue)) {
            return;
        }
        // 实施子类型默认为实施类型加01
        getModel().setValue("implsubtype", newValue + "01");
        // 设置实施方式的显示隐藏和实施方式的初始化实施方案
        settingAdvconapShowAndHide(newValue);
    }

    private void settingAdvconapShowAndHide(String newValue) {
        // The data source is cleared first so that the branch below always writes a fresh value.
        getModel().setValue("initfordatasource", "");
        // 实施类型非A、C时按B设置
        if (!HRStringUtils.equals(newValue, "A") && !HRStringUtils.equals(newValue, "C")) {
            // Every type other than "A" and "C" gets the "C" data-source layout. For example type
            // "B" ends with initfordatasource "C" and the combo unlocked.
            settingB();
        } else {
            // Types "A" and "C" both get the middle-table layout, which ends with data source "A".
            settingAOrC();
        }
    }

    /**
     * Shared by new records and by impl types "A" and "C". It shows the middle-table fields, makes
     * scope, template and table mandatory, makes descforinput optional, and finally sets the data
     * source to "A".
     */
    private void settingAOrC() {
        // 显示实施方式的所有信息
        this.getView().setVisible(true, "initfordatasource", "entityobjscope", "initimporttemplat",
            "downloadicon", "downloadtemp", "middletableconf", "implclass", "flexpanelap7");
        // 隐藏实施方案分组
        this.getView().setVisible(false, "flexpanelap4");

        ((TextEdit) this.getControl("descforinput")).setMustInput(false);
        ((BasedataEdit) this.getControl("entityobjscope")).setMustInput(true);
        ((BasedataEdit) this.getControl("initimporttemplat")).setMustInput(true);
        ((BasedataEdit) this.getControl("middletableconf")).setMustInput(true);
        // 设置实施方案默认值
        setDefaultValue(Boolean.FALSE);
        getModel().setValue("initfordatasource", "A");
    }

    /**
     * It sets the same visibility and mandatory flags as settingInitForDataSourceC, then writes
     * "C" as the data source and leaves the combo editable.
     */
    private void settingB() {
        // 仅显示实施方案以及实施方案下的分组的所字段
        this.getView().setVisible(true, "initfordatasource", "flexpanelap4", "flexpanelap7");
        // 隐藏实施方式的其他分组包括数量可见实体、中间表配置、初始化导入模板、执行类(性能)
        this.getView().setVisible(false, "entityobjscope", "initimporttemplat",
            "downloadicon", "downloadtemp", "middletableconf", "implclass");
        // 设置实施方式分组的必录字段
        ((BasedataEdit) this.getControl("entityobjscope")).setMustInput(false);
        ((BasedataEdit) this.getControl("middletableconf")).setMustInput(false);
        ((BasedataEdit) this.getControl("initimporttemplat")).setMustInput(false);
        ((TextEdit) this.getControl("descforinput")).setMustInput(true);
        // 初始化实施方案默认值
        setDefaultValue(Boolean.TRUE);
        // 设置初始化实施字段为C
        getModel().setValue("initfordatasource", "C");
        // 实施方式不锁定
        lockDatasource(false);
    }


    private void lockDatasource(boolean isLock) {
        ComboEdit comboEdit = this.getControl("initfordatasource");
        // Enables the initfordatasource combo on row index 0 when isLock is false and disables it
        // when isLock is true.
        comboEdit.setEnable("initfordatasource", !isLock, 0);
    }

    private void setDefaultValue(boolean mustInput) {
        // Only the mandatory flag of inputpageaddr is changed. It is true for the "C" layouts and
        // false for the "A" layouts.
        TextEdit inputpageaddrEdit = this.getControl("inputpageaddr");
        inputpageaddrEdit.setMustInput(mustInput);
    }

    /**
     * 绑定数据前操作
     *
     * @param e the e
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Preset records are shown read-only in practice: the save and entry add/delete buttons
        // and the input/check areas are hidden before binding.
        if ((boolean)this.getModel().getValue("issyspreset")) {
            this.getView().setVisible(Boolean.FALSE, "bar_save", "addentry", "delentry", "diaddentry", "didelentry",
                "checkvectorap", "inputvectorap", "labelap", "labelap4");
        }
    }

    /**
     * 绑定数据后操作
     *
     * @param e the e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject dyc = this.getModel().getDataEntity();
        // Stops before any layout work when the model has no data entity.
        if (ObjectUtils.isEmpty(dyc)) {
            return;
        }
        this.getView().setVisible(iSystemParamDomainService.getParameterBoolean() && checkVerifyIsShow(),
                "flexpanelap7");
        OperationStatus status = this.getView().getFormShowParameter().getStatus();

        boolean iscopy = getBoolParameter("iscopy");
        // 修改时设置输入字段的初始化
        if (HRStringUtils.equals(status.name(), OperationStatus.EDIT.name()) || HRStringUtils.equals(status.name(), OperationStatus.VIEW.name())) {
            setPanelStatus(dyc);
        }
        // A copied record also gets the layout, and afterLoadData rebuilds its front-item entry
        // and implementation class. In edit status this runs setPanelStatus a second time.
        if (iscopy) {
            setPanelStatus(dyc);
            // 复制时重新设置分录和实施类
            afterLoadData(e);
        }

        boolean isPlanJump = getBoolParameter("isPlanJump");
        // When opened from a plan jump, the add-page and entry add/delete buttons are hidden so
        // the entries cannot be changed there.
        if (isPlanJump) {
            this.getView().setVisible(Boolean.FALSE, "addpageforinput",
                "addpageforcheck", "addentry", "delentry", "diaddentry", "didelentry");
        }
        setOnlyHisVersionControlVisible();
    }

    private boolean checkVerifyIsShow() {
        // flexpanelap7 is hidden only for data source "C" with category "1". Every other
        // combination, nulls included, returns true.
        if (HRStringUtils.equals(ConvertUtils.toString(this.getModel().getValue("initfordatasource")), "C")
                && HRStringUtils.equals(ConvertUtils.toString(this.getModel().getValue("category")), "1")) {
            return false;
        }
        return true;
    }

    /**
     * 获取客户参数标记
     *
     * @param name 参数名
     * @return 参数值，不存在时为false
     */
    private boolean getBoolParameter(String name) {
        // Reads a Boolean custom parameter from the show parameter. A missing parameter counts as
        // false.
        return Optional.ofNullable((Boolean) this.getView().getFormShowParameter().getCustomParam(name)).orElse(false);
    }

    private void setPanelStatus(DynamicObject dyc) {
        // The implementation log list is embedded before the data-source specific layout is
        // applied.
        setInitImplLogPanel(dyc);
        // "A" hides flexpanelap4 and makes the middle-table fields mandatory. "C" hides them and
        // makes the input fields mandatory. Other values only get the log panel.
        switch (dyc.getString("initfordatasource")) {
            case "A":
                this.getView().setVisible(false, "flexpanelap4");
                // 设置实施方式必录字段
                setMustInput(Boolean.TRUE, "entityobjscope",
                        "initimporttemplat", "middletableconf");
                break;
            case "C":
                // 全部隐藏实施方式分组，不显示
                this.getView().setVisible(false, "entityobjscope",
                        "initimporttemplat", "downloadicon", "downloadtemp", "middletableconf", "implclass");
                // 设置实施方案必录字段
                setMustInput(Boolean.TRUE, "descforinput", "inputpageaddr");
                // 分类为1时隐藏组合实施相关面板
                if (HRStringUtils.equals("1", ConvertUtils.toString(this.getModel().getValue("category")))) {
                    // For category "1", the combination panels and both verification panels are
                    // hidden as well. checkVerifyIsShow also returns false for this case.
                    this.getView().setVisible(false, "i_category", "i_entity",
                            "i_isinitlog", "i_mulfrontimpl", "comdipanel", "flexpanelap4", "flexpanelap7");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 在实施项编辑详情显示实施日志
     *
     * @param dyc 当前实施项详情
     */
    private void setInitImplLogPanel(DynamicObject dyc) {
        // Embeds an hric_innerlist list of hric_initimpllog records into the initimpllog
        // container. The current item's id goes along as the "id" custom parameter for the list to
        // use.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey("initimpllog");
        listShowParameter.setFormId("hric_innerlist");
        listShowParameter.setBillFormId("hric_initimpllog");
        listShowParameter.setCustomParam("id", dyc.getLong("id"));
        this.getView().showForm(listShowParameter);
    }

    /**
     * 点击按钮前的操作
     *
     * @param args the args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOp = (FormOperate) args.getSource();
        String operateKey = formOp.getOperateKey();
        switch (operateKey) {
            case "save":
                // 判断是否有实施项的操作权限
                if (InitPermHelper.hasNotPermission("4715a0df000000ac", this.getView(), "hric_implitem")) {
                    args.setCancel(true);
                    return;
                }
                // Syncs the hidden multi-select before saving, then fills the middle table from
                // the template only when the user left it empty.
                setFrontImplItem();
                if(this.getModel().getValue("middletableconf") == null){
                    setMiddleTable();
                }
                break;
            // 初始化导入模板下载
            case "downloadtemp":
                downloadTemp();
                // Cancelled after the download so that the platform's own operation does not run.
                args.setCancel(true);
                break;
            case "addentry":
                // Opens the inherited implementation-item F7 with action id "entryentity".
                // closedCallBack matches that id to add the chosen rows.
                showImplItemF7("entryentity");
                args.setCancel(true);
                break;
            case "diaddentry":
                // The operation is cancelled and a modal is shown instead. New integration rows
                // arrive through diServiceAddCallback.
                args.setCancel(true);
                addDIService();
                break;
            default:
                break;
        }
    }


    /**
     * 设置隐藏的前端实施项，保持用户选择前端实施项是一致的
     */
    private void setFrontImplItem() {
        // Collects the entry rows' front item ids from the fully loaded entity, in row order.
        List<Long> pkIdList = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity")
                .stream().map(it -> it.getLong("frontimplitem_id")).collect(Collectors.toList());
        List<Long> mulFrontImplIdList = this.getModel().getDataEntity().getDynamicObjectCollection("mulfrontimpl")
                .stream().map(it -> it.getLong("fbasedataid_id")).collect(Collectors.toList());
        // The comparison is order-sensitive. Entry [3,1] against stored [1,3] counts as different
        // and stores [3,1]; identical lists are not written again.
        if (!mulFrontImplIdList.equals(pkIdList)) {
            this.getModel().setValue("mulfrontimpl", pkIdList.toArray());
        }
    }

    /**
     * 显示新增的集成服务
     */
    private void addDIService() {
        Object bizSubArea = getModel().getValue("bizsubarea");
        // Integration services are picked per sub-area, so without one the user only gets a tip.
        if (ObjectUtils.isEmpty(bizSubArea)) {
            this.getView().showTipNotification(ResManager.loadKDString(
                    "请选择业务子领域。", "ImplItemEditPlugin_6", "hrmp-hric-formplugin"));
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hric_implitemdi");
        // Only the sub-area number goes to the modal hric_implitemdi form. Its result returns
        // through diServiceAddCallback.
        showParameter.setCustomParam("bizsubareanumber", ((DynamicObject)bizSubArea).getString("number"));
        OpenStyle style = new OpenStyle();
        StyleCss css = new StyleCss();
        style.setShowType(ShowType.Modal);
        style.setInlineStyleCss(css);
        showParameter.setOpenStyle(style);
        showParameter.setCloseCallBack(new CloseCallBack(this, "diServiceAddCallback"));
        this.getView().showForm(showParameter);
    }

    /**
     * 初始化导入模板下载（将初始化导入模板转为excel）
     */
    private void downloadTemp() {
        // 获取初始化导入模板
        DynamicObject implDy = this.getModel().getDataEntity().getDynamicObject("initimporttemplat");
        // Without a template an error is shown and nothing is downloaded.
        if (Objects.isNull(implDy)) {
            this.getView().showErrorNotification(ResManager.loadKDString("初始化导入模版为空。",
                    "ImplItemEditPlugin_3", "hrmp-hric-formplugin"));
            return;
        }
        // 获取对应的系统表单
        String billFormId = implDy.getString("intermediatetable");
        // The template's intermediatetable value serves as the form id that is exported to Excel.
        // Without it, an error is shown instead.
        if (Objects.isNull(billFormId)) {
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "初始化导入模版没有关联对应的元数据实体。", "ImplItemEditPlugin_4", "hrmp-hric-formplugin"));
            return;
        }
        // 将系统表单下载为excel
        InitTemplateServiceHelper.downloadTempExcel(billFormId, this.getView());
    }

    /**
     * Routes closed dialogs by action id. F7 and add callbacks are handled only when data came
     * back, while the two modify callbacks always reload their entries.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), "entryentity")
            && closedCallBackEvent.getReturnData() != null) {
            ImplItemFormUtils.handleImplItemF7Callback(this.getView(), "entryentity", "frontimplitem", closedCallBackEvent);
        } else if (HRStringUtils.equals(closedCallBackEvent.getActionId(), "frontImplModifyCallback")) {
            refreshEntry();
        } else if (HRStringUtils.equals(closedCallBackEvent.getActionId(), "diServiceAddCallback")
                && closedCallBackEvent.getReturnData() != null) {
            // The dialog returns a map with sourcesystem, integrationservicetype and discheme,
            // which addEntry turns into one row.
            Map<String, Object> returnData = (Map<String, Object>)closedCallBackEvent.getReturnData();
            addEntry(returnData);
        } else if (HRStringUtils.equals(closedCallBackEvent.getActionId(), "baseImplItemModifyCallback")) {
            refreshEntry("baseimplentry", "implitem");
        }
    }

    private void addEntry(Map<String, Object> returnData) {
        // At most one integration row per source system is allowed. A duplicate is rejected with a
        // tip instead of being added.
        Long sourceSys = (Long)returnData.get("sourcesystem");
        if (checkDiSchemeIsAdd(sourceSys)) {
            DynamicObject diScheme = (DynamicObject)returnData.get("discheme");
            TableValueSetter vs = getTableValueSetter();
            // The values follow the field order in getTableValueSetter: source system, service
            // type, scheme id and the scheme's localized name.
            vs.addRow(new Object[]{sourceSys, returnData.get("integrationservicetype"),
                diScheme.getLong("id"), diScheme.getLocaleString("name").getLocaleValue()});
            // The rows are created between beginInit and endInit, so they are added in
            // model-initialization mode. The grid is then refreshed explicitly with updateView.
            getModel().beginInit();
            AbstractFormDataModel model = (AbstractFormDataModel)getModel();
            model.batchCreateNewEntryRow("dientryentity", vs);
            getModel().endInit();
            getView().updateView("dientryentity");
        }
    }

    private boolean checkDiSchemeIsAdd(Long sourceSys) {
        DynamicObjectCollection diSchemes = getModel().getEntryEntity("dientryentity");
        for (DynamicObject dyc : diSchemes) {
            DynamicObject entitySourceSys = dyc.getDynamicObject("sourcesystem");
            // sourceSys is unboxed to compare with each row's source system id. The first match
            // shows that system's name in the tip and returns false.
            if (sourceSys == entitySourceSys.getLong("id")) {
                this.getView().showTipNotification(String.format(Locale.ROOT,
                    ResManager.loadKDString("%s：已配置集成服务，请修改。",
                        "ImplItemEditPlugin_5", "hrmp-hric-formplugin"), entitySourceSys.getLocaleString("name")));
                return false;
            }
        }
        return true;
    }

    /**
     * The field order here must match the value order in the row built by addEntry.
     */
    private TableValueSetter getTableValueSetter() {
        TableValueSetter vs = new TableValueSetter();
        vs.addField("sourcesystem");
        vs.addField("integrationservicetype");
        vs.addField("discheme");
        vs.addField("diname");
        return vs;
    }

    private void setMustInput(Boolean isMust, String... args) {
        // Keys whose control is not a FieldEdit are skipped without any message.
        Arrays.stream(args).forEach(value -> {
            if (this.getControl(value) instanceof FieldEdit) {
                ((FieldEdit) this.getControl(value)).setMustInput(isMust);
            }
        });
    }


    /**
     * Routes hyperlink clicks by column. f_name and i_name open implementation items from their
     * entries, and discheme and comdi_scheme open integration pages.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        if (HRStringUtils.equals(fieldName, "f_name")) {
            // 实施项打开的超链接
            frontImplItemHyperLink(evt);
        } else if (HRStringUtils.equals(fieldName, "discheme")) {
            diServiceHyperLink(evt);
        } else if (HRStringUtils.equals(fieldName, "comdi_scheme")) {
            comDiServiceHyperLink(evt);
        } else if (HRStringUtils.equals(fieldName, "i_name")) {
            showImplItemForm(evt.getRowIndex(), "baseimplentry", "implitem", "baseImplItemModifyCallback");
        }
    }

    private void diServiceHyperLink(HyperLinkClickEvent evt) {
        showDiServicePage(evt, "dientryentity", "integrationservicetype", "discheme");
    }

    private void comDiServiceHyperLink(HyperLinkClickEvent evt) {
        showDiServicePage(evt, "comdientryentity", "comdi_intservicetype", "comdi_scheme");
    }

    private void showDiServicePage(HyperLinkClickEvent evt, String entryEntity, String diTypeField, String diSchemeField) {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection dys = dataEntity.getDynamicObjectCollection(entryEntity);
        // Reads the clicked row from the fully loaded entry. The service type field selects which
        // form opens, and the scheme reference gives the record id.
        DynamicObject diScheme = dys.get(evt.getRowIndex());
        String diType = diScheme.getString(diTypeField);
        // 获取集成服务或数据复制的id
        long pkId = diScheme.getDynamicObject(diSchemeField).getLong("id");
        // 构建PageId的规则:父PageID+子id
        String pageId = SessionManager.getCurrent().get(this.getView().getPageId() + pkId + "");
        BillShowParameter showParameter;

        // 判断根据id值，判断跳转页面，根据规则组建唯一pageId，首先判断是否存在pageid
        if (!HRStringUtils.isEmpty(pageId) && SessionManager.getCurrent().getView(pageId) != null) {
            // 已存在子页面pageId，由此查找到对应的子所弹框
            showParameter = (BillShowParameter) SessionManager.getCurrent().getFormShowParameter(pageId);
        } else {
            // 直接弹出新单据页面
            showParameter = new BillShowParameter();
            showParameter.setPkId(pkId);
            // Service flows and data-copy triggers each open their own form, read-only in VIEW
            // status.
            if (HRStringUtils.equals(diType, "isc_service_flow")) {
                showParameter.setFormId("isc_service_flow");
                // 数据复制
            } else if (HRStringUtils.equals(diType, "isc_data_copy_trigger")) {
                showParameter.setFormId("isc_data_copy_trigger");
            }
            showParameter.setStatus(OperationStatus.VIEW);
            // 缓存pageKeyId
            SessionManager.getCurrent().put(this.getView().getPageId() + pkId + "", showParameter.getPageId());
        }
        showParameter.getOpenStyle().setClientShowType(ShowType.MainNewTabPage);
        this.getView().showForm(showParameter);
    }

    private void frontImplItemHyperLink(HyperLinkClickEvent evt) {
        showImplItemForm(evt.getRowIndex(), "entryentity", "frontimplitem", "frontImplModifyCallback");
    }

    /**
     * 显示实施项详情
     *
     * @param rowIndex 当前分录行号
     * @param entryEntity 分录编号
     * @param implItemField 分录实施项字段
     */
    private void showImplItemForm(int rowIndex, String entryEntity, String implItemField, String callBackActionId) {
        // Resolves the id of the item referenced in the given row. The chain is empty when the row
        // has no item, and then only a warning with the row and entry size is logged.
        Optional<Long> idOp = Optional.ofNullable(this.getModel()).map(it -> it.getDataEntity(true))
                .map(it -> it.getDynamicObjectCollection(entryEntity))
                .map(it -> it.get(rowIndex))
                .map(it -> it.getDynamicObject(implItemField)).map(it -> it.getLong("id"));
        if (!idOp.isPresent()) {
            LOG.warn("no data exists, current row: {}, entry count: {}", rowIndex,
                    this.getModel().getDataEntity().getDynamicObjectCollection(entryEntity).size());
            return;
        }
        // Opens the item in EDIT status. The callback id names which entry closedCallBack reloads
        // when the dialog closes.
        ImplItemFormUtils.showImplItemForm(this.getView(), idOp.get(), OperationStatus.EDIT,
                new CloseCallBack(this, callBackActionId));
    }

    /**
     * 实施项修改完成成功后，刷新分录
     */
    private void refreshEntry() {
        refreshEntry("entryentity", "frontimplitem");
    }

    /**
     * Re-reads the referenced items after one was edited elsewhere. The ids are collected in row
     * order, the rows are deleted, and setEntryInfo rebuilds them.
     */
    private void refreshEntry(String entryEntity, String implItemField) {
        // 分录中实施项的id
        DynamicObjectCollection collection = getModel().getDataEntity(true).getDynamicObjectCollection(entryEntity);
        // Every row must reference an item, because the id is read straight from each row's
        // reference.
        List<Long> idList = collection.stream().map(it -> it.getDynamicObject(implItemField)).map(it -> it.getLong("id")).collect(Collectors.toList());
        // 清空原有实施项信息，后面再重新设置
        getModel().deleteEntryData(entryEntity);
        // 设置实施项信息
        setEntryInfo(entryEntity, implItemField, idList);
        // 标记数据未变更
        this.getModel().setDataChanged(false);
    }

    /**
     * 关闭单据页面时取消无数据字段的校验
     *
     * @param e the e
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Skips the no-field check on close, per the method's purpose.
        e.setSkipNoField(true);
        IFormView formView = this.getView().getParentView();
        // 父页面为列表时，关闭单据再刷新一下列表
        if (formView instanceof ListView) {
            formView.invokeOperation("refresh");
            this.getView().sendFormAction(formView);
        }
    }

    /**
     * Sets a template only when the scope has exactly one. With several the user must choose, and
     * with none the field stays empty.
     */
    private void changeInitImport(String number, boolean onlyHisVersion) {
        this.getModel().setValue("initimporttemplat", null);
        DynamicObject[] dynamicObjects = InitTemplateServiceHelper.getTemplateListByAppScope(number, onlyHisVersion);
        if (dynamicObjects.length > 1) {
            return;
        }
        if (!ObjectUtils.isEmpty(dynamicObjects)) {
            this.getModel().setValue("initimporttemplat", dynamicObjects[0]);
        }
    }

    private void changeMicConfig(String entityNumber, boolean onlyHisVersion) {
        // Writes whatever implementation class name the helper returns for the scope number and
        // history flag.
        this.getModel().setValue("implclass", MicConfigServiceHelper.getImplementNameByAppScope(entityNumber, onlyHisVersion));
    }

    /**
     * Applies the same exactly-one rule to middle tables. Entity objects are looked up by the
     * table numbers from getTableSet, and several matches leave the field empty.
     */
    private void changeMiddleTable(String number, boolean onlyHisVersion) {
        this.getModel().setValue("middletableconf", null);
        Set<String> middleNumberSet = getTableSet(number ,onlyHisVersion);
        DynamicObject[] entityObjects = new HRBaseServiceHelper(BOS_ENTITYOBJECT)
                .query(new QFilter[]{new QFilter("number", "in", middleNumberSet)});
        if (entityObjects.length > 1) {
            return;
        }
        if (!ObjectUtils.isEmpty(entityObjects)) {
            this.getModel().setValue("middletableconf", entityObjects[0]);
        }
    }

    // 判断中间表配置是否有值, 如果有值为一个, 为这个值, 若为两个及以上,应清空
    private void setMiddleTableConf(Set<String> middleNumberSet) {
        // Clears first so that zero or multiple matches both end with an empty middle table.
        this.getModel().setValue("middletableconf", null);
        DynamicObject[] entityObjects = new HRBaseServiceHelper(BOS_ENTITYOBJECT)
                .query(new QFilter[]{new QFilter("number", "in", middleNumberSet)});
        if (entityObjects.length == 1) {
            this.getModel().setValue("middletableconf", entityObjects[0]);
        }
    }

    // 获取缓存表
    private Set<String> getTableSet(String number, boolean onlyHisVersion){
        Set<String> middleNumberSet = new HashSet<>();
        Set<String> resultSet = new HashSet<>();
        // Lists the scope's templates under the history flag and collects their intermediate table
        // numbers.
        DynamicObject[] dataByAppScopeNumbers = InitTemplateServiceHelper.getDataByAppScopeNumber(number, onlyHisVersion);

        Arrays.stream(dataByAppScopeNumbers).forEach(data -> {
            // Tables of the template whose id equals the current template's id go into a separate
            // set, and all tables go into the fallback set.
            if (data.get("id").equals(Optional.ofNullable((DynamicObject) getModel().getValue("initimporttemplat")).map(it -> it.get("id")).orElse(null))) {
                resultSet.add(data.getString("intermediatetable"));
            }
            middleNumberSet.add(data.getString("intermediatetable"));
        });
        // If any template matched, only its tables are returned. For example with T1 to M1 and T2
        // to M2, a match on T2 returns {M2}, and no match returns {M1, M2}.
        return resultSet.size() == 0 ? middleNumberSet : resultSet;
    }

    /**
     * 增加启用标记过滤
     *
     * @param entryEntity 页面分录
     * @return F7过滤条件
     */
    @Override
    protected QFilter getImplItemF7QFilter(String entryEntity) {
        // Only enabled items can be picked. The enable filter is ANDed with the base class's entry
        // filter.
        QFilter qFilter = QFilterUtils.getEnableQFilter();
        qFilter.and(super.getImplItemF7QFilter(entryEntity));
        return qFilter;
    }

    /**
     * 返回分录的实施项字段
     *
     * @return 当前插件的实施项字段
     */
    @Override
    public String getEntryImplItemField() {
        // The base class reads and writes entry items through this field.
        return "frontimplitem";
    }

    /**
     * 设置是否只查询历史版本控件的显隐
     */
    private void setOnlyHisVersionControlVisible() {
        Object dataSourceObj = getModel().getValue("initfordatasource");
        // 实施方式为中间表
        boolean dataSourceMidTable = "A".equals(dataSourceObj);
        // 应用为时态历史版本实体
        boolean isTimeHisVersion = InitItemHisVersionUtils.entityScopeIsTimeHisVersion(getModel().getValue("entityobjscope"));
        // The history-version checkbox is shown only when the data source is "A" and the chosen
        // scope is a time-based history-version entity. Otherwise it is hidden.
        getView().setVisible(dataSourceMidTable && isTimeHisVersion, "onlyhisversion");
    }
}
