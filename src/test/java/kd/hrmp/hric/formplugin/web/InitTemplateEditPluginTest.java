package kd.hrmp.hric.formplugin.web;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hric.bussiness.service.InitTemplateServiceHelper;
import kd.hrmp.hric.formplugin.web.util.InitItemHisVersionUtils;
import standin.Metadata;
import standin.Store;

class InitTemplateEditPluginTest extends FormTestBase {
    private static final String F = "hric_initinducttp", E = "treeentryentity", LONG = "demo_hr_employeeworkexperiencerecord";
    private FormView v;

    private FormView neu(String node) {
        return v = open(F, node, null);
    }

    private FormView emp() {
        neu("root#g1#s11").edit("entityobjscope", "demo_employee");
        return v;
    }

    private int r(String alias) {
        return aliases().indexOf(alias);
    }

    private Object g(String field, String alias) {
        return v.getModel().getValue(field, r(alias));
    }

    private void set(String field, Object value, String... aliases) {
        for (String a : aliases) {
            v.edit(field, value, r(a));
        }
    }

    private List<String> aliases() {
        return v.getModel().getEntryEntity(E).stream().map(d -> d.getString("numberalias")).collect(Collectors.toList());
    }

    private Object h(String field) {
        Object o = v.getModel().getValue(field);
        return o instanceof DynamicObject ? ((DynamicObject) o).getPkValue().toString() : o;
    }

    private String items(String key) {
        return v.getComboItems(key).stream().map(i -> i.getValue()).collect(Collectors.joining(","));
    }

    private static List<String> ids(List<DynamicObject> rows) {
        return rows.stream().map(d -> d.getPkValue().toString()).collect(Collectors.toList());
    }

    private String last() {
        List<String> n = v.getNotifications();
        return n.isEmpty() ? "" : n.get(n.size() - 1);
    }

    @Test
    void t1_newFromTreeNode() {
        neu("root#g1#s11");
        assertEquals("1", h("group"));
        assertEquals("11", h("bizsubarea"));
        assertEquals(0, v.getModel().getEntryRowCount(E));
    }

    @Test
    void t2_groupAndSubAreaCascade() {
        emp().edit("bizsubarea", 12L);
        assertNull(h("entityobjscope"));
        assertEquals(0, v.getModel().getEntryRowCount(E));
        v.edit("group", 2L);
        assertNull(h("bizsubarea"));
    }

    @Test
    void t3_lookups() {
        neu("root#g1#s11");
        assertTrue(ids(v.openF7("bizsubarea")).containsAll(Arrays.asList("11", "12")));
        assertFalse(ids(v.openF7("bizsubarea")).contains("13"));
        assertTrue(ids(v.openF7("entityobjscope")).containsAll(Arrays.asList("demo_employee", "demo_jobrecord")));
        assertFalse(ids(v.openF7("entityobjscope")).contains("demo_contract"));
        v.edit("bizsubarea", 12L);
        assertTrue(ids(v.openF7("entityobjscope")).contains("demo_contract"));
        v.edit("group", 2L);
        assertTrue(ids(v.openF7("bizsubarea")).contains("13") && !ids(v.openF7("bizsubarea")).contains("11"));
    }

    @Test
    void t4_entityBuildsTreeTableOptionsAndMustFields() {
        emp();
        DynamicObjectCollection rows = v.getModel().getEntryEntity(E);
        DynamicObject top = rows.get(0), head = rows.get(1);
        assertEquals(Arrays.asList(0L, "demo_employee", "demo_employee"),
                Arrays.asList(top.getLong("pid"), top.get("entitynumber"), top.get("numberalias")));
        assertEquals(Arrays.asList(top.getLong("id"), "单据头", true, "billhead"), Arrays.asList(head.getLong("pid"),
                head.get("entityname"), head.get("istablehead"), head.get("numberalias")));
        assertEquals(Arrays.asList("id", "number", "name"), aliases().subList(2, 5));
        assertEquals(Arrays.asList("workexp", "workexp_id", "workexp_company"), aliases().subList(13, 16));
        assertEquals("workexp.id", g("entitynumber", "workexp_id"));
        assertEquals(Arrays.asList(true, true, "number", "Department"), Arrays.asList(g("isfield", "department"),
                g("isbasedata", "department"), g("importprop", "department"), g("entityname", "department")));
        assertEquals(true, g("istablehead", "workexp"));
        assertEquals("hric_0employee", h("intermediatetable"));
        assertFalse(v.isVisible("onlyhisversion"));
        assertTrue(v.isVisible("mustfields"));
        assertEquals("4,5", h("mustfields"));
        assertEquals("Name", v.getComboItems("mustfields").get(0).getCaption().toString());
        assertEquals(Arrays.asList(true, true, true), Arrays.asList(g("mustfield", "gender"), g("ismustinput", "gender"),
                g("isimport", "gender")));
        set("isimport", true, "active");
        v.edit("uniquestring", "active,");
        assertTrue(items("uniquestring").contains("active"));
        v.edit("entityobjscope", LONG);
        assertEquals("hric_0employeeworkexperie", h("intermediatetable"));
        assertEquals("", items("uniquestring") + items("groupfield"));
        assertEquals("", h("uniquestring"));
        assertEquals(false, g("mustfield", "name"));
        assertFalse(v.isVisible("mustfields"));
    }

    @Test
    void t5_importAndMandatoryCascade() {
        emp();
        set("isimport", true, "workexp");
        assertEquals(Arrays.asList(true, true), Arrays.asList(g("isimport", "workexp_company"), g("isimport", "workexp_dept")));
        set("ismustinput", true, "workexp_id", "workexp_company", "workexp_years");
        assertEquals(false, g("ismustinput", "workexp"));
        set("ismustinput", true, "workexp_dept");
        assertEquals(true, g("ismustinput", "workexp"));
        set("ismustinput", true, "salary");
        assertEquals(true, g("isimport", "salary"));
        assertTrue(items("groupfield").contains("salary"));
        set("defaultvalue", "abc", "workexp_company");
        set("isimport", false, "workexp");
        assertEquals(Arrays.asList(false, false, ""), Arrays.asList(g("isimport", "workexp_company"),
                g("ismustinput", "workexp_company"), g("defaultvalue", "workexp_company")));
        assertFalse(v.isEnabled("defaultvalue", r("workexp_company")));
        assertFalse(items("groupfield").contains("workexp"));
        set("isimport", true, "department");
        assertEquals(true, g("isvalidateexist", "department"));
        v.edit("uniquestring", "department,");
        set("isimport", false, "department");
        assertEquals(false, g("isvalidateexist", "department"));
        assertEquals("", h("uniquestring"));
        assertFalse(items("uniquestring").contains("department"));
    }

    @Test
    void t6_historyFlagMakesCreateorgAndBsedMandatory() {
        neu("root#g1#s11").edit("entityobjscope", "demo_jobrecord");
        assertTrue(v.isVisible("onlyhisversion"));
        v.edit("onlyhisversion", true);
        for (String a : Arrays.asList("createorg", "bsed")) {
            assertEquals(Arrays.asList(true, true, true), Arrays.asList(g("mustfield", a), g("ismustinput", a), g("isimport", a)));
        }
        v.edit("onlyhisversion", false);
        assertEquals(false, g("mustfield", "bsed"));
    }

    @Test
    void t7_defaultValueDialogs() {
        emp();
        set("isimport", true, "skills");
        v.selectRows(E, r("skills"));
        v.click("defaultvalue");
        ListShowParameter f7 = (ListShowParameter) v.getShownForms().get(0);
        assertEquals("demo_skill", f7.getBillFormId());
        assertTrue(f7.isMultiSelect());
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(2L));
        picked.add(new ListSelectedRow(1L));
        v.returnData(picked);
        assertEquals(new HashSet<>(Arrays.asList("S01", "S02")),
                new HashSet<>(Arrays.asList(g("defaultvalue", "skills").toString().split(","))));
        v.click("defaultvalue");
        assertEquals(2, ((ListShowParameter) v.getShownForms().get(1)).getSelectedRows().length);
        v.selectRows(E, r("name"));
        v.click("defaultvalue");
        FormShowParameter text = v.getShownForms().get(2);
        assertEquals(Arrays.asList("hric_defaultvalue", "demo_employee", "name"),
                Arrays.asList(text.getFormId(), text.getCustomParam("entityNumber"), text.getCustomParam("fieldNumber")));
        v.returnData("Alice");
        assertEquals("Alice", g("defaultvalue", "name"));
    }

    @Test
    void t8_moveRows() {
        emp();
        v.selectRows(E, r("gender"));
        assertTrue(v.clickItem("entryup"));
        assertEquals(Arrays.asList("gender", "name"), aliases().subList(4, 6));
        v.selectRows(E, r("number"));
        assertFalse(v.clickItem("entryup"));
        assertEquals("tip: 移动属性无法更改内码属性的位置。", last());
        v.selectRows(E, r("workexp_id"));
        assertFalse(v.clickItem("entrydown"));
        assertEquals(3, r("number"));
    }

    @Test
    void t9_saveNeedsGrantThenGeneratesTable() throws Exception {
        emp().edit("name", "Emp");
        v.edit("intermediatetable", "HRIC_0Emp");
        Store.load("data/nogrant.json");
        assertFalse(v.invokeOperation("save"));
        assertTrue(last().startsWith("tip: "));
        assertTrue(Store.query(F, new QFilter("name", "=", "Emp").toArray()).isEmpty());
        Store.load("data/sample.json");
        assertTrue(v.invokeOperation("save"));
        awaitBackground();
        DynamicObject saved = Store.loadRef(F, v.getModel().getValue("id"));
        assertEquals("hric_0emp", saved.getString("intermediatetable"));
        assertEquals(18, saved.getDynamicObjectCollection(E).size());
        assertEquals(1, Store.query("bos_entityobject", new QFilter("number", "=", "hric_0emp").toArray()).size());
        assertEquals(new HashSet<>(Arrays.asList("id", "name", "gender")), Metadata.get("hric_0emp").getAllFields().keySet());
        List<DynamicObject> log = Store.query("hric_middlegeneratelog", new QFilter("objnumber", "=", "hric_0emp").toArray());
        assertEquals(Arrays.asList(saved.getPkValue(), "1"), Arrays.asList(log.get(0).getDynamicObject("template").getPkValue(),
                log.get(0).get("status")));
    }

    @Test
    void t10_showLog() throws Exception {
        neu("root#g1#s11");
        assertFalse(v.invokeOperation("showlog"));
        assertEquals("error: 请先保存模板", last());
        v = open(F, null, 441L);
        Store.load("data/nogrant.json");
        v.invokeOperation("showlog");
        assertTrue(last().startsWith("tip: ") && v.getShownForms().isEmpty());
        Store.load("data/sample.json");
        v.invokeOperation("showlog");
        FormShowParameter p = v.getShownForms().get(0);
        assertEquals(Arrays.asList("hric_middlegeneratelog", "441", "hric_0employee"),
                Arrays.asList(p.getFormId(), p.getCustomParam("templateId").toString(), p.getCustomParam("objnumber")));
    }

    @Test
    void t11_downloadExcel() throws Exception {
        emp();
        set("isimport", true, "active");
        assertFalse(v.invokeOperation("btndownload"));
        String file = v.getDownloads().get(0);
        assertTrue(file.endsWith("hric_0employee.xlsx"));
        try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(file))) {
            List<String> cells = new ArrayList<>();
            for (Row row : wb.getSheetAt(0)) {
                row.forEach(c -> cells.add(c.getStringCellValue()));
            }
            assertEquals(Arrays.asList("name", "gender", "active", "*Name", "*Gender", "Active"), cells);
        }
    }

    @Test
    void t12_openStaleTemplateAndLockedOne() {
        v = open(F, null, 441L);
        assertEquals("message: 当前关联实体对象已被修改。建议再次保存。", last());
        assertEquals(-1, r("nickname"));
        assertEquals(r("department") + 1, r("skills"));
        assertEquals(r("salary") + 1, r("birthday"));
        assertEquals(Arrays.asList(true, true, "name", true, true), Arrays.asList(g("isimport", "number"),
                g("ismustinput", "salary"), g("importprop", "department"), g("isimport", "workexp_company"),
                v.getModel().getEntryRowEntity(E, r("department")).getBoolean("isvalidateexist")));
        assertEquals("4,5", h("mustfields"));
        assertTrue(items("uniquestring").contains("workexp_company") && v.isEnabled("group", -1));
        assertFalse(v.getModel().getDataChanged());
        neu("root#g2#s13").edit("entityobjscope", "demo_jobrecord");
        v.invokeOperation("save");
        v = open(F, null, v.getModel().getValue("id"));
        assertFalse(v.isEnabled("entityobjscope", -1) || v.isEnabled("onlyhisversion", -1));
        assertTrue(v.isVisible("onlyhisversion") && v.getNotifications().isEmpty());
        assertFalse(v.getModel().getDataChanged());
    }

    @Test
    void t13_tableNameClearsImportTemplateId() {
        v = open(F, null, 441L);
        assertEquals("IT441", h("importtemplateid"));
        v.edit("intermediatetable", "hric_0other");
        assertEquals("", h("importtemplateid"));
    }

    @Test
    void u1_timeVersionedEntity() {
        assertTrue(InitItemHisVersionUtils.entityScopeIsTimeHisVersion("demo_jobrecord"));
        assertTrue(InitItemHisVersionUtils.entityScopeIsTimeHisVersion(Store.loadRef("bos_entityobject", "demo_jobrecord")));
        assertFalse(InitItemHisVersionUtils.entityScopeIsTimeHisVersion("demo_employee"));
        assertFalse(InitItemHisVersionUtils.entityScopeIsTimeHisVersion(Store.loadRef("bos_entityobject", "demo_contract")));
        assertFalse(InitItemHisVersionUtils.entityScopeIsTimeHisVersion(null));
    }

    @Test
    void treeOfTreeEntryHasPidKeyAndUniqueAliases() {
        neu("root#g1#s11").edit("entityobjscope", LONG);
        assertEquals(Arrays.asList(LONG, "billhead", "id", "name", "lines_item", "lines", "lines_id", "lines_pid", "lines_item_1"),
                aliases());
        assertEquals(Arrays.asList("lines.pid", "item"), Arrays.asList(g("entitynumber", "lines_pid"), g("entitynumber", "lines_item_1")));
    }

    @Test
    void tableNameUnderThePluginsOwnIsvStripsOnePrefix() throws Exception {
        java.lang.reflect.Field ownIsv = InitTemplateEditPlugin.class.getDeclaredField("KING_DEE");
        ownIsv.setAccessible(true);
        System.setProperty("standin.isv", (String) ownIsv.get(new InitTemplateEditPlugin()));
        try {
            neu("root#g1#s11").edit("entityobjscope", LONG);
            assertEquals("hric_0hr_employeeworkexpe", h("intermediatetable"));
        } finally {
            System.clearProperty("standin.isv");
        }
    }

    @Test
    void resetOrderKeepsSavedOrderAndPlacesNewRowsInTheirTable() {
        DynamicObjectType type = ((EntryProp) Metadata.get(F).getProperty(E)).getItemType();
        InitTemplateServiceHelper helper = new InitTemplateServiceHelper(new ArrayList<>(), type, F, "t");
        helper.buildBillTreeFieldsExt("demo_employee", null);
        DynamicObjectCollection saved = new DynamicObjectCollection(type, null);
        for (String a : "demo_employee,workexp,workexp_id,billhead,id,gender,name,ghost,number".split(",")) {
            saved.addNew().set("numberalias", a);
        }
        helper.buildPlateFormMap(helper.getDynamicObjectList());
        assertEquals(Arrays.asList("demo_employee", "workexp", "workexp_id", "workexp_company", "workexp_years", "workexp_dept",
                "billhead", "id", "gender", "name", "number", "birthday", "salary", "age", "active", "description",
                "department", "skills"), helper.resetOrder(saved).stream().map(d -> d.getString("numberalias"))
                .collect(Collectors.toList()));
    }

    @Test
    void generationWithoutTableNumberIsLoggedAsFailed() {
        neu("root#g1#s11").invokeOperation("save");
        awaitBackground();
        QFilter[] mine = new QFilter("template", "=", v.getModel().getValue("id")).toArray();
        DynamicObject log = Store.query("hric_middlegeneratelog", mine).get(0);
        assertEquals("0", log.get("status"));
        assertFalse(log.getString("message").isEmpty());
        assertEquals("2", Store.query("hric_asynctask", mine).get(0).get("status"));
    }
}
