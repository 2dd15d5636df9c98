/*
 * Drives the edit form of a microservice init configuration by keeping the cascade group,
 * bizsubarea, apprel and appscope consistent, with each lookup filtered by the field above it, and
 * by deriving configtype, implementname and the onlyhisversion switch from the chosen appscope.
 * registerListener hooks the three lookups to beforeF7Select, afterCreateNewData prefills group
 * and bizsubarea from the parent list's tree node, and afterBindData locks fields, rebuilds the
 * configtype options and resets the dirty flag. getEntityTempImplConf finds the nearest
 * entity-template implementation config on appscope's inheritance path. It is shared by the
 * configtype change, the appscope default logic and the visibility check, and saving is cancelled
 * when a permission check fails.
 */
package kd.hrmp.hric.formplugin.web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hric.bussiness.domain.init.impl.middle.util.MetadataUtils;
import kd.hrmp.hric.bussiness.service.InitPlanServiceHelper;
import kd.hrmp.hric.common.util.ConvertUtils;
import kd.hrmp.hric.formplugin.web.util.InitFormUtils;

/**
 * 微服务编辑界面插件
 */
public class MicConfigEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // A new group invalidates everything below it, so both the subarea and the related app are
        // cleared.
        if(HRStringUtils.equals(e.getProperty().getName(),"group")){
            this.getModel().setValue("bizsubarea",null);
            this.getModel().setValue("apprel", null);
        } else if(HRStringUtils.equals(e.getProperty().getName(),"bizsubarea")){
            // The subarea chooses apprel: with several appscope rows the user must pick, so apprel
            // is cleared; otherwise the value at property index 1 of the first appscope row is
            // copied in; with no subarea it is cleared.
            DynamicObject dyc = (DynamicObject) this.getModel().getValue("bizsubarea");
            if(dyc != null && dyc.getDynamicObjectCollection("appscope").size() > 1){
                this.getModel().setValue("apprel", null);
            }else if(dyc != null){
                this.getModel().setValue("apprel", dyc.getDynamicObjectCollection("appscope")
                        .get(0).get(1));
            }else {
                this.getModel().setValue("apprel", null);
            }
        } else if(HRStringUtils.equals(e.getProperty().getName(),"apprel")){
            // apprel limits which appscope entries can be chosen, so a changed app drops the
            // previously chosen object.
            this.getModel().setValue("appscope",null);
        } else if (HRStringUtils.equals(e.getProperty().getName(),"configtype")){
            // 获取自定义服务实现配置
            DynamicObject entityTempImplConf = getEntityTempImplConf();

            // 修改配置类型时，联动修改实现类
            String configType = ConvertUtils.toString(this.getModel().getValue("configtype"));
            // 判断配置类型是否为"自定义"
            this.getView().setEnable(HRStringUtils.equals(configType,"C"),"implementname");
            // 配置类型为通用模板或历史模型单实体时，填入对应实现类
            if(HRStringUtils.equals(configType,"A")){
                // Types A and B map to fixed platform implementation classes, type D takes
                // templateclass from the nearest template config, and any other type (including C)
                // leaves implementname empty for the user, who can edit it only when the type is
                // C.
                this.getModel().setValue("implementname","kd.hr.hbp.business.init.CommonInitDomainDataByOpServiceImpl");
            }else if(HRStringUtils.equals(configType,"B")){
                this.getModel().setValue("implementname","kd.hr.hbp.business.init.HisModelSingleEntityInitOpServiceImpl");
            }else if (HRStringUtils.equals(configType, "D") && entityTempImplConf != null) {
                // 配置类型为自定义实体模板
                String implClass = entityTempImplConf.getString("templateclass");
                this.getModel().setValue("implementname", implClass);
            }else {
                this.getModel().setValue("implementname",null);
            }

            // 判断是否需要展示只初始化历史版本
            setOnlyHisVersionControlVisible(entityTempImplConf);
        }else if(HRStringUtils.equals(e.getProperty().getName(),"appscope")){
                // A new related object recomputes which configtype options are offered and which
                // one is selected.
                setConfigDefaultValue();
        }
    }

    /**
     * Restricts the configtype dropdown to at most two options: the one derived from appscope (D,
     * A or B) followed by C, which is always offered. With no appscope only C is offered and
     * selected.
     */
    private void setConfigDefaultValue(){
        DynamicObject appScope = (DynamicObject) this.getModel().getValue("appscope");
        ComboEdit configType = this.getView().getControl("configtype");
        List<ValueMapItem> data = ((ComboProp) getModel().getDataEntity().getDynamicObjectType().getProperty("configtype")).getComboItems();
        List<ComboItem> result = new ArrayList<ComboItem>();
        // Indexes the combo items declared on the configtype property by value, so the display
        // names of A to D can be reused in the rebuilt list.
        Map<String, ValueMapItem> collect = data.stream().collect(Collectors.toMap(ValueMapItem::getValue, Function.identity()));
        // 获取自定义服务实现配置
        DynamicObject entityTempImplConf = getEntityTempImplConf();

        // 判断是否需要展示只初始化历史版本
        setOnlyHisVersionControlVisible(entityTempImplConf);

        // 未选中关联对象时，配置类型选中值为自定义
        if(null==appScope){
            this.getModel().setValue("configtype","C");
        }else {
            // A template implementation config on the inheritance path takes priority, so D wins
            // over the A/B choice.
            if (entityTempImplConf != null){
                // 配置类型为自定义实体模版
                result.add(new ComboItem(collect.get("D").getName(),"D"));
                this.getModel().setValue("configtype","D");
            } else {
                // Asks the history-model controller which template the entity inherits from; only
                // an answer equal to COMMON_TPL's number gives A, and every other answer gives B.
                String entityInhRelation = HisModelController.getInstance().entityInhRelation(appScope.getString("number"));
                if (HRStringUtils.equals(entityInhRelation, EnumEntityTpl.COMMON_TPL.getNumber())) {
                    result.add(new ComboItem(collect.get("A").getName(), "A"));
                    this.getModel().setValue("configtype", "A");
                } else {
                    result.add(new ComboItem(collect.get("B").getName(), "B"));
                    this.getModel().setValue("configtype", "B");
                }
            }
        }
        result.add(new ComboItem(collect.get("C").getName(),"C"));
        configType.setComboItems(result);
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // The same listener serves three lookups, so the event's property name picks the branch; a
        // null event or property yields a null name and no branch runs.
        String sourceName = Optional.ofNullable(evt).map(BeforeF7SelectEvent::getProperty).map(IMetadata::getName).orElse(null);
        if (HRStringUtils.equals(sourceName, "bizsubarea")) {
            // Subareas are limited to the current group's id; with no group the filter compares
            // against null.
            Object id = Optional.ofNullable(getModel()).map(IDataModel::getDataEntity).map(it -> it.getDynamicObject("group")).map(it -> it.get("id")).orElse(null);
            ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter()
                    .setFilter(new QFilter("group","=",id));
        }
        if (HRStringUtils.equals(sourceName, "apprel")) {
            DynamicObject dyc = (DynamicObject) this.getModel().getValue("bizsubarea");
            Set<String> appScopeSet = new HashSet<>();
            if(dyc != null){
                DynamicObjectCollection docs = dyc.getDynamicObjectCollection("appscope");
                // Collects the fbasedataid_id of every appscope row of the chosen subarea; with no
                // subarea the set stays empty, so the in-filter gets an empty array.
                docs.forEach(doc -> appScopeSet.add(doc.getString("fbasedataid_id")));
            }
            ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter()
                    .setFilter(new QFilter("id","in", appScopeSet.toArray(new String[appScopeSet.size()])));
            // The apprel lookup is opened in the bos_listf7 list form with its own localized
            // caption.
            evt.getFormShowParameter().setFormId("bos_listf7");
            evt.getFormShowParameter().setCaption(ResManager.loadKDString("关联应用","MicConfigEditPlugin_0","hrmp-hric-formplugin"));
        }
        if (HRStringUtils.equals(sourceName, "appscope")) {
            // The appscope lookup is not filtered here; the chosen apprel id is passed instead as
            // a one-element JSON set in the bizappids custom parameter.
            Object id = Optional.ofNullable(getModel()).map(IDataModel::getDataEntity).map(it -> it.getDynamicObject("apprel")).map(it -> it.get("id")).orElse(null);
            ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
            Set<String> appScopeSet = new HashSet<>();
            appScopeSet.add(ConvertUtils.toString(id));
            showParameter.setCustomParam("bizappids", SerializationUtils.toJsonString(appScopeSet));
        }
    }
    @Override
    public void registerListener(EventObject e) {
        // All three lookups must be registered for beforeF7Select to receive their events; a
        // renamed control key would make the cast or call fail here.
        super.registerListener(e);
        
        //注册事件
        BasedataEdit bizSubAreaEdit = this.getView().getControl("bizsubarea");
        bizSubAreaEdit.addBeforeF7SelectListener(this);

        BasedataEdit appScopeEdit = this.getView().getControl("appscope");
        appScopeEdit.addBeforeF7SelectListener(this);
        
        BasedataEdit appRelEdit = this.getView().getControl("apprel");
        appRelEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Reads the current node id of the parent list's tree; when the form was not opened from a
        // tree list the fallback is used.
        String currentNodeId = Optional.ofNullable(getView()).map(IFormView::getParentView)
        		.filter(IListView.class::isInstance).map(it -> (IListView)it).map(IListView::getTreeListView)
        		.map(ITreeListView::getTreeModel).map(ITreeModel::getCurrentNodeId).map(String::valueOf).orElse("");
        // Splits on '#' plus the one character that follows it, e.g. "a#1b#2c" gives
        // ["a","b","c"], so ids[1] is taken as the group id and ids[2] as the subarea id.
        String[] ids = currentNodeId.split("\\#.{1}");
        if (ids.length > 1) {
        	// Any node id with at least two segments prefills the group from hbss_hrbusinessfield.
        	this.getModel().setValue("group", new HRBaseServiceHelper("hbss_hrbusinessfield").queryOne(ids[1]));
        }
        if (ids.length > 2) {
            DynamicObject dyc = new HRBaseServiceHelper("hric_bizsubarea").queryOne(ids[2]);
            // apprel is prefilled only when the subarea has exactly one appscope row, which is the
            // same rule propertyChanged applies.
            if (dyc != null && dyc.getDynamicObjectCollection("appscope").size() == 1) {
                this.getModel().setValue("apprel", dyc.getDynamicObjectCollection("appscope").get(0).get(1));
            }
            this.getModel().setValue("bizsubarea", dyc);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // The form's open status decides which setup runs: locking for EDIT and VIEW, option
        // rebuild for EDIT and ADDNEW.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();

        // 设置锁定字段
        if (HRStringUtils.equals(status.name(), OperationStatus.EDIT.name()) || HRStringUtils.equals(status.name(),
                OperationStatus.VIEW.name())) {
            setLockField();
        }

        // 配置类型设置
        if(HRStringUtils.equals(status.name(),OperationStatus.EDIT.name()) || HRStringUtils.equals(status.name(),OperationStatus.ADDNEW.name())){
            setConfigType(status.name());
        }

        // When batchamountadj is empty or zero it takes the batchamount value, e.g. batchamount
        // 500 with batchamountadj 0 gives 500.
        Integer batchAmount = (Integer) this.getModel().getValue("batchamount");
        Integer batchAmountAdj = (Integer) this.getModel().getValue("batchamountadj");
        if(batchAmountAdj == null ||  batchAmountAdj == 0)
            this.getModel().setValue("batchamountadj", batchAmount);

        // 判断是否需要展示只初始化历史版本
        setOnlyHisVersionControlVisible(getEntityTempImplConf());
        // The setValue calls above are programmatic, so the model is marked unchanged to keep a
        // freshly opened record from counting as edited.
        this.getModel().setDataChanged(false);
    }

    /**
     * Rebuilds the configtype options when the form opens. In EDIT with an appscope the stored
     * type is kept as D, or A/B is recomputed from the entity's template relation; otherwise the
     * value is forced to C. C is always added last.
     */
    private void setConfigType(String opStatus){
        Map<String, ValueMapItem> data = ((ComboProp) getModel().getDataEntity().getDynamicObjectType().getProperty("configtype")).getComboItems().stream().collect(Collectors.toMap(ValueMapItem::getValue, Function.identity()));
        ComboEdit configType = this.getView().getControl("configtype");
        List<ComboItem> result = new ArrayList<ComboItem>();
        DynamicObject appScope = (DynamicObject) this.getModel().getValue("appscope");
        if(HRStringUtils.equals(opStatus,OperationStatus.EDIT.name()) && null!=appScope){
            Object configTypeValue = this.getModel().getValue("configtype");
            // A stored D is trusted as is, without a new template-config lookup.
            boolean tempImpl = "D".equals(configTypeValue);
            if (tempImpl) {
                // 模版实体数据的编辑
                result.add(new ComboItem(data.get("D").getName(), "D"));
            } else {
                String entityInhRelation = HisModelController.getInstance().entityInhRelation(appScope.getString("number"));
                result.add(HRStringUtils.equals(entityInhRelation, EnumEntityTpl.COMMON_TPL.getNumber()) ?
                        new ComboItem(data.get("A").getName(), "A") :
                        new ComboItem(data.get("B").getName(), "B"));
            }
        }else {
            this.getModel().setValue("configtype","C");
        }
        result.add(new ComboItem(data.get("C").getName(),"C"));
        configType.setComboItems(result);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // Only the save operation is gated; other operations run past the check.
        FormOperate formOperate = (FormOperate) args.getSource();

        // 保存权限判断
        if (HRStringUtils.equals("save", formOperate.getOperateKey())) {
            // hasNotPermission is checked for the given permission item on hric_micconfig; a true
            // result cancels the save before it runs.
            if (InitPermHelper.hasNotPermission("4715a0df000000ac", getView(), "hric_micconfig")) {
                args.setCancel(true);
            }
        }
    }

    /**
     * 设置锁定字段
     */
    private void setLockField(){
        // The subarea's id decides whether base fields may still change; this runs only for EDIT
        // and VIEW, where a bizsubarea is read from the saved record.
        DynamicObject subBizArea = (DynamicObject) this.getModel().getValue("bizsubarea");
        // When isUpdateBaseField returns false, lockField is called with FALSE on the five linkage
        // fields and onlyhisversion.
        if(!InitPlanServiceHelper.isUpdateBaseField(subBizArea.getLong("id"))) {
            // 锁定字段
            InitFormUtils.lockField(Boolean.FALSE, this.getControl("group"));
            InitFormUtils.lockField(Boolean.FALSE, this.getControl("bizsubarea"));
            InitFormUtils.lockField(Boolean.FALSE, this.getControl("apprel"));
            InitFormUtils.lockField(Boolean.FALSE, this.getControl("appscope"));
            InitFormUtils.lockField(Boolean.FALSE, this.getControl("onlyhisversion"));
        }
    }

    /**
     * 配置对应关联对象后判断是否需要隐藏
     * 不在(存在自定义实体模版，或者自定义实体)范围内
     * 或者单实体数据不是时间轴管理，则隐藏
     *
     * @param entityTempImplConf 继承路径上最近的一个实体模版实现配置；不存在时为null
     */
    private void setOnlyHisVersionControlVisible(DynamicObject entityTempImplConf) {
        // 判断是否为自定义服务实现 
        Object configType = this.getModel().getValue("configtype");
        // The switch can be shown only when no template config exists and the type is C (custom).
        boolean customConfigType = "C".equals(configType);
        // 不在(存在自定义实体模版，或者自定义实体)范围内，则隐藏
        boolean supportOnlyHisVersion = null == entityTempImplConf && customConfigType;
        // 单实体数据不是时间轴管理，则隐藏
        boolean isLineTimeBaseData = true;
        // With an appscope chosen, the entity must also report inheritance relation "1"; with
        // none, this condition counts as met.
        Object appScopeObj = this.getModel().getValue("appscope");
        if (!ObjectUtils.isEmpty(appScopeObj)) {
            String entityNumber = ((DynamicObject) appScopeObj).getString("id");
            String entityInhRelation = HisModelController.getInstance().entityInhRelation(entityNumber);
            if (!HRStringUtils.equals(entityInhRelation, "1")) {
                isLineTimeBaseData = false;
            }
        }
        // 隐藏或展示只初始化最近版本控件
        this.getView().setVisible(supportOnlyHisVersion && isLineTimeBaseData, "onlyhisversion");
        // Hiding is paired with unticking, so a hidden switch can never be saved as true.
        if (!supportOnlyHisVersion || !isLineTimeBaseData) {
            // 取消只初始化最近版本勾选
            this.getModel().setValue("onlyhisversion", false);
        }
    }

    /**
     * 获取当前自定义服务实现配置
     *
     * @return 最近继承路径的实体模版实现配置
     */
    private DynamicObject getEntityTempImplConf() {
        // 获取关联对象
        Object appScope = this.getModel().getValue("appscope");
        // No related object means no inheritance path and therefore no config.
        if (appScope == null) {
            return null;
        }
        // Loads the inheritance paths for appscope's number and picks the comma-separated path
        // keyed by its dentityid.
        String scopeDEntityId = ((DynamicObject) appScope).getString("dentityid");
        // 获取数据继承关系
        Map<String, String> metadataInheritPath = MetadataUtils.getMetadataInheritPath(MetadataUtils.getMetadataBoByNumberMap(Collections.singleton(((DynamicObject) appScope).getString("number"))));

        // 获取关联对象的继承关系
        String scopeInheritPath = metadataInheritPath.get(scopeDEntityId);
        if (HRStringUtils.isEmpty(scopeInheritPath)) {
            return null;
        }

        // 根据继承路径从最近自定义服务实现配置
        String[] inheritPathArr = scopeInheritPath.split(",");

        // Fetches every template implementation config whose template dentityid lies anywhere on
        // the path.
        DynamicObject[] entityTempImplDyArr = HRBaseServiceHelper.create("hric_metatpimplconf")
                .query("template.dentityid,templateclass", new QFilter("template.dentityid", "in", inheritPathArr).toArray());
        if (entityTempImplDyArr.length < 1) {
            return null;
        }

        // 获取实体上配置的实现码，数组的最大索引取最靠近关联实体
        Map<String, DynamicObject> entityTempImplMap = Arrays.stream(entityTempImplDyArr).collect(Collectors.toMap(dy -> dy.getString("template.dentityid"), dy -> dy, (v1, v2) -> v2));
        DynamicObject entityTempImplDy = null;
        // Walks the path from its last element backwards, so the entry nearest the related entity
        // wins, e.g. path "X,Y,Z" with configs on X and Y returns Y's.
        for (int idx = inheritPathArr.length - 1; idx >= 0; idx--) {
            String dEntityId = inheritPathArr[idx];
            if (entityTempImplMap.containsKey(dEntityId)) {
                entityTempImplDy = entityTempImplMap.get(dEntityId);
                break;
            }
        }
        // Stays null if no queried config matches a path element.
        return entityTempImplDy;
    }
}
