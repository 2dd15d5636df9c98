/*
 * Exercises the initialization import template edit form: choosing an entity builds a tree entry
 * of the entity's tables and fields, and edits cascade through flags, combos and mandatory
 * settings. Tests open templates new under a tree node or saved by key, drive them through
 * FormView and read the results back by field alias. Saving stores the template and then, in
 * background work, generates the intermediate table and writes a generation log, so the save tests
 * wait for background work before checking the store and metadata. The last tests call the version
 * helper and InitTemplateServiceHelper directly.
 */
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
    /**
     * The long entity name shows how a generated intermediate table name is shortened.
     */
    private static final String FORM_ID = "hric_initinducttp", TREE_ENTRY = "treeentryentity",
            LONG_NAMED_ENTITY = "demo_hr_employeeworkexperiencerecord";
    /**
     * Shared by every helper below; each test sets it through openNewTemplate,
     * openEmployeeTemplate or open.
     */
    private FormView view;

    /** Opens a new template from the list under the given tree node; it becomes the view under test. */
    private FormView openNewTemplate(String node) {
        // The assignment expression both stores the view and returns it.
        return view = open(FORM_ID, node, null);
    }

    /** Opens a new template under node s11 and picks the employee entity, which fills the tree entry. */
    private FormView openEmployeeTemplate() {
        openNewTemplate("root#g1#s11").edit("entityobjscope", "demo_employee");
        return view;
    }

    /** Index of the tree entry row with the given alias, or -1 when there is none. */
    private int rowOf(String alias) {
        // Recomputed on every call, so it stays right after rows are moved.
        return aliases().indexOf(alias);
    }

    private Object valueAt(String field, String alias) {
        return view.getModel().getValue(field, rowOf(alias));
    }

    /** Edits the field to the value on each of the rows with the given aliases, one after another. */
    private void setAt(String field, Object value, String... aliases) {
        for (String alias : aliases) {
            // Each alias is looked up just before its edit, so an earlier edit in the loop cannot
            // leave a stale index.
            view.edit(field, value, rowOf(alias));
        }
    }

    /** Aliases of the tree entry rows, in row order. */
    private List<String> aliases() {
        return view.getModel().getEntryEntity(TREE_ENTRY).stream().map(d -> d.getString("numberalias"))
                .collect(Collectors.toList());
    }

    /** A head field's value; base data as its id text. */
    private Object headValue(String field) {
        Object value = view.getModel().getValue(field);
        // Keys are turned to text, so group 1 reads as "1".
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue().toString() : value;
    }

    /** Values of the combo's items, joined by commas. */
    private String comboValues(String key) {
        // An empty combo gives "", which t4 uses to check that two combos are both empty.
        return view.getComboItems(key).stream().map(i -> i.getValue()).collect(Collectors.joining(","));
    }

    private static List<String> ids(List<DynamicObject> rows) {
        return rows.stream().map(d -> d.getPkValue().toString()).collect(Collectors.toList());
    }

    /** The notification shown last, or "" when there has been none. */
    private String lastNotification() {
        List<String> notifications = view.getNotifications();
        return notifications.isEmpty() ? "" : notifications.get(notifications.size() - 1);
    }

    @Test
    void t1_newFromTreeNode() {
        openNewTemplate("root#g1#s11");
        // Tree node "root#g1#s11" fills group 1 and sub-area 11, and no entity is picked yet, so
        // the tree entry is empty.
        assertEquals("1", headValue("group"));
        assertEquals("11", headValue("bizsubarea"));
        assertEquals(0, view.getModel().getEntryRowCount(TREE_ENTRY));
    }

    @Test
    void t2_groupAndSubAreaCascade() {
        // A new sub-area clears the entity and with it the whole tree entry; a new group then
        // clears the sub-area.
        openEmployeeTemplate().edit("bizsubarea", 12L);
        assertNull(headValue("entityobjscope"));
        assertEquals(0, view.getModel().getEntryRowCount(TREE_ENTRY));
        view.edit("group", 2L);
        assertNull(headValue("bizsubarea"));
    }

    @Test
    void t3_lookups() {
        openNewTemplate("root#g1#s11");
        // Sub-area 13 belongs to group 2, so it only shows up once the group changes, and entity
        // demo_contract only under sub-area 12.
        assertTrue(ids(view.openF7("bizsubarea")).containsAll(Arrays.asList("11", "12")));
        assertFalse(ids(view.openF7("bizsubarea")).contains("13"));
        assertTrue(ids(view.openF7("entityobjscope")).containsAll(Arrays.asList("demo_employee", "demo_jobrecord")));
        assertFalse(ids(view.openF7("entityobjscope")).contains("demo_contract"));
        view.edit("bizsubarea", 12L);
        assertTrue(ids(view.openF7("entityobjscope")).contains("demo_contract"));
        view.edit("group", 2L);
        assertTrue(ids(view.openF7("bizsubarea")).contains("13") && !ids(view.openF7("bizsubarea")).contains("11"));
    }

    @Test
    void t4_entityBuildsTreeTableOptionsAndMustFields() {
        openEmployeeTemplate();
        DynamicObjectCollection rows = view.getModel().getEntryEntity(TREE_ENTRY);
        DynamicObject top = rows.get(0), head = rows.get(1);
        // The root row holds the entity with pid 0, and the table head row sits under it with pid
        // set to the root's id.
        assertEquals(Arrays.asList(0L, "demo_employee", "demo_employee"),
                Arrays.asList(top.getLong("pid"), top.get("entitynumber"), top.get("numberalias")));
        assertEquals(Arrays.asList(top.getLong("id"), "单据头", true, "billhead"), Arrays.asList(head.getLong("pid"),
                head.get("entityname"), head.get("istablehead"), head.get("numberalias")));
        assertEquals(Arrays.asList("id", "number", "name"), aliases().subList(2, 5));
        // Entry fields get aliases prefixed by the entry's alias, and their entity number is
        // written with a dot, as in workexp.id.
        assertEquals(Arrays.asList("workexp", "workexp_id", "workexp_company"), aliases().subList(13, 16));
        assertEquals("workexp.id", valueAt("entitynumber", "workexp_id"));
        assertEquals(Arrays.asList(true, true, "number", "Department"), Arrays.asList(valueAt("isfield", "department"),
                valueAt("isbasedata", "department"), valueAt("importprop", "department"), valueAt("entityname", "department")));
        assertEquals(true, valueAt("istablehead", "workexp"));
        // The table name is "hric_0" plus the entity name less its "demo_" prefix.
        assertEquals("hric_0employee", headValue("intermediatetable"));
        assertFalse(view.isVisible("onlyhisversion"));
        assertTrue(view.isVisible("mustfields"));
        // The mandatory field combo is visible and preset, and gender comes marked mandatory,
        // must-input and imported all at once.
        assertEquals("4,5", headValue("mustfields"));
        assertEquals("Name", view.getComboItems("mustfields").get(0).getCaption().toString());
        assertEquals(Arrays.asList(true, true, true), Arrays.asList(valueAt("mustfield", "gender"), valueAt("ismustinput", "gender"),
                valueAt("isimport", "gender")));
        setAt("isimport", true, "active");
        view.edit("uniquestring", "active,");
        // A field only becomes a unique key option after it is imported.
        assertTrue(comboValues("uniquestring").contains("active"));
        view.edit("entityobjscope", LONG_NAMED_ENTITY);
        // For the long name the "demo_hr_" prefix is dropped and the result cut to 25 characters,
        // which gives "hric_0employeeworkexperie".
        assertEquals("hric_0employeeworkexperie", headValue("intermediatetable"));
        assertEquals("", comboValues("uniquestring") + comboValues("groupfield"));
        assertEquals("", headValue("uniquestring"));
        assertEquals(false, valueAt("mustfield", "name"));
        // Switching the entity empties both combos, clears the unique key and the mandatory marks,
        // and hides the mandatory field combo.
        assertFalse(view.isVisible("mustfields"));
    }

    @Test
    void t5_importAndMandatoryCascade() {
        openEmployeeTemplate();
        setAt("isimport", true, "workexp");
        // Importing an entry row imports each of its child fields.
        assertEquals(Arrays.asList(true, true),
                Arrays.asList(valueAt("isimport", "workexp_company"), valueAt("isimport", "workexp_dept")));
        setAt("ismustinput", true, "workexp_id", "workexp_company", "workexp_years");
        assertEquals(false, valueAt("ismustinput", "workexp"));
        setAt("ismustinput", true, "workexp_dept");
        // The entry row becomes must-input only after its last child does: three children are not
        // enough, the fourth is.
        assertEquals(true, valueAt("ismustinput", "workexp"));
        setAt("ismustinput", true, "salary");
        // Marking a field must-input also imports it and offers it as a group field.
        assertEquals(true, valueAt("isimport", "salary"));
        assertTrue(comboValues("groupfield").contains("salary"));
        setAt("defaultvalue", "abc", "workexp_company");
        setAt("isimport", false, "workexp");
        assertEquals(Arrays.asList(false, false, ""), Arrays.asList(valueAt("isimport", "workexp_company"),
                valueAt("ismustinput", "workexp_company"), valueAt("defaultvalue", "workexp_company")));
        // Dropping the entry's import clears each child's import, must-input and default value,
        // and locks the child's default value cell.
        assertFalse(view.isEnabled("defaultvalue", rowOf("workexp_company")));
        assertFalse(comboValues("groupfield").contains("workexp"));
        setAt("isimport", true, "department");
        // Importing a base data field turns on its existence check.
        assertEquals(true, valueAt("isvalidateexist", "department"));
        view.edit("uniquestring", "department,");
        setAt("isimport", false, "department");
        assertEquals(false, valueAt("isvalidateexist", "department"));
        assertEquals("", headValue("uniquestring"));
        // Dropping that import turns the check off and takes the field out of the unique key and
        // its options.
        assertFalse(comboValues("uniquestring").contains("department"));
    }

    @Test
    void t6_historyFlagMakesCreateorgAndBsedMandatory() {
        openNewTemplate("root#g1#s11").edit("entityobjscope", "demo_jobrecord");
        // The history flag is only visible for a time-versioned entity.
        assertTrue(view.isVisible("onlyhisversion"));
        view.edit("onlyhisversion", true);
        for (String alias : Arrays.asList("createorg", "bsed")) {
            assertEquals(Arrays.asList(true, true, true), Arrays.asList(valueAt("mustfield", alias),
                    valueAt("ismustinput", alias), valueAt("isimport", alias)));
        }
        view.edit("onlyhisversion", false);
        // Clearing the flag drops bsed's mandatory mark again.
        assertEquals(false, valueAt("mustfield", "bsed"));
    }

    @Test
    void t7_defaultValueDialogs() {
        openEmployeeTemplate();
        setAt("isimport", true, "skills");
        view.click("defaultvalue");
        // With no row selected, clicking the default value opens nothing.
        assertTrue(view.getShownForms().isEmpty());
        view.selectRows(TREE_ENTRY, rowOf("skills"));
        view.click("defaultvalue");
        ListShowParameter lookupList = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("demo_skill", lookupList.getBillFormId());
        // A multi-valued base data field opens a multi-select list of its base data.
        assertTrue(lookupList.isMultiSelect());
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(2L));
        picked.add(new ListSelectedRow(1L));
        view.returnData(picked);
        assertEquals(new HashSet<>(Arrays.asList("S01", "S02")),
                new HashSet<>(Arrays.asList(valueAt("defaultvalue", "skills").toString().split(","))));
        view.click("defaultvalue");
        // Clicking again preselects the two values already stored.
        assertEquals(2, ((ListShowParameter) view.getShownForms().get(1)).getSelectedRows().length);
        view.selectRows(TREE_ENTRY, rowOf("name"));
        view.click("defaultvalue");
        FormShowParameter text = view.getShownForms().get(2);
        assertEquals(Arrays.asList("hric_defaultvalue", "demo_employee", "name"),
                Arrays.asList(text.getFormId(), text.getCustomParam("entityNumber"), text.getCustomParam("fieldNumber")));
        view.returnData("Alice");
        assertEquals("Alice", valueAt("defaultvalue", "name"));
    }

    @Test
    void t8_moveRows() {
        openEmployeeTemplate();
        view.selectRows(TREE_ENTRY, rowOf("gender"));
        assertTrue(view.clickItem("entryup"));
        // Moving gender up swaps it with name within the head table.
        assertEquals(Arrays.asList("gender", "name"), aliases().subList(4, 6));
        view.selectRows(TREE_ENTRY, rowOf("number"));
        assertFalse(view.clickItem("entryup"));
        // Number keeps its place: moving it up is refused with a tip and nothing moves.
        assertEquals("tip: 移动属性无法更改内码属性的位置。", lastNotification());
        view.selectRows(TREE_ENTRY, rowOf("workexp_id"));
        assertFalse(view.clickItem("entrydown"));
        // Moving an entry's first field down is refused too, and the head rows stay put.
        assertEquals(3, rowOf("number"));
        view.selectRows(TREE_ENTRY, rowOf("workexp"));
        assertTrue(view.clickItem("entryup"));
        // Moving an entry row moves it together with its child fields, here above the table head.
        assertEquals(Arrays.asList("workexp", "workexp_id", "workexp_company", "workexp_years", "workexp_dept", "billhead"),
                aliases().subList(1, 7));
        // The default value cell of the moved-around name row stays editable.
        assertTrue(view.isEnabled("defaultvalue", rowOf("name")));
    }

    @Test
    void t9_saveNeedsGrantThenGeneratesTable() throws Exception {
        openNewTemplate("root").edit("name", "Emp");
        assertFalse(view.invokeOperation("save"));
        // Without a sub-area the save fails before anything is stored: no task is recorded and the
        // sample data's 5 templates are unchanged.
        assertEquals("error: Please fill in: Business sub-area.", lastNotification());
        awaitBackground();
        assertTrue(Store.query("hric_asynctask", null).isEmpty() && Store.query(FORM_ID, null).size() == 5);
        openEmployeeTemplate().edit("name", "Emp");
        view.edit("intermediatetable", "HRIC_0Emp");
        Store.load("data/nogrant.json");
        assertFalse(view.invokeOperation("save"));
        // With the grant withdrawn the save is refused with a tip and no template named Emp is
        // stored.
        assertTrue(lastNotification().startsWith("tip: "));
        assertTrue(Store.query(FORM_ID, new QFilter("name", "=", "Emp").toArray()).isEmpty());
        Store.load("data/sample.json");
        assertTrue(view.invokeOperation("save"));
        awaitBackground();
        // The saved record is read back only after the table generation has run in the background.
        DynamicObject saved = Store.loadRef(FORM_ID, view.getModel().getValue("id"));
        // The typed name "HRIC_0Emp" is stored in lower case.
        assertEquals("hric_0emp", saved.getString("intermediatetable"));
        assertEquals(18, saved.getDynamicObjectCollection(TREE_ENTRY).size());
        assertEquals(1, Store.query("bos_entityobject", new QFilter("number", "=", "hric_0emp").toArray()).size());
        // The generated entity has only the id and the fields imported by default, name and
        // gender.
        assertEquals(new HashSet<>(Arrays.asList("id", "name", "gender")), Metadata.get("hric_0emp").getAllFields().keySet());
        List<DynamicObject> log = Store.query("hric_middlegeneratelog", new QFilter("objnumber", "=", "hric_0emp").toArray());
        assertEquals(Arrays.asList(saved.getPkValue(), "1"), Arrays.asList(log.get(0).getDynamicObject("template").getPkValue(),
                log.get(0).get("status")));
    }

    @Test
    void t10_showLog() throws Exception {
        openNewTemplate("root#g1#s11");
        // An unsaved template cannot show its log.
        assertFalse(view.invokeOperation("showlog"));
        assertEquals("error: 请先保存模板", lastNotification());
        view = open(FORM_ID, null, 441L);
        Store.load("data/nogrant.json");
        view.invokeOperation("showlog");
        // Without the grant only a tip is shown and no log form opens.
        assertTrue(lastNotification().startsWith("tip: ") && view.getShownForms().isEmpty());
        Store.load("data/sample.json");
        view.invokeOperation("showlog");
        FormShowParameter logForm = view.getShownForms().get(0);
        // The log form gets the template's id and its intermediate table as custom parameters.
        assertEquals(Arrays.asList("hric_middlegeneratelog", "441", "hric_0employee"),
                Arrays.asList(logForm.getFormId(), logForm.getCustomParam("templateId").toString(),
                logForm.getCustomParam("objnumber")));
    }

    @Test
    void t11_downloadExcel() throws Exception {
        openEmployeeTemplate();
        setAt("isimport", true, "active");
        // btndownload reports false although it writes a file.
        assertFalse(view.invokeOperation("btndownload"));
        String file = view.getDownloads().get(0);
        assertTrue(file.endsWith("hric_0employee.xlsx"));
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(file))) {
            List<String> cells = new ArrayList<>();
            for (Row row : book.getSheetAt(0)) {
                row.forEach(c -> cells.add(c.getStringCellValue()));
            }
            // Row one holds the imported fields' numbers and row two their captions, with
            // mandatory ones marked by "*".
            assertEquals(Arrays.asList("name", "gender", "active", "*Name", "*Gender", "Active"), cells);
        }
    }

    @Test
    void t12_openStaleTemplateAndLockedOne() {
        view = open(FORM_ID, null, 441L);
        // Template 441 no longer matches its entity, so opening it shows a message suggesting
        // another save.
        assertEquals("message: 当前关联实体对象已被修改。建议再次保存。", lastNotification());
        assertEquals(-1, rowOf("nickname"));
        // Saved rows keep their order, fields that no longer exist such as nickname are dropped,
        // and fields new to the entity go right after their saved neighbours.
        assertEquals(rowOf("department") + 1, rowOf("skills"));
        assertEquals(rowOf("salary") + 1, rowOf("birthday"));
        assertEquals(Arrays.asList(true, true, "name", true, true), Arrays.asList(valueAt("isimport", "number"),
                valueAt("ismustinput", "salary"), valueAt("importprop", "department"), valueAt("isimport", "workexp_company"),
                view.getModel().getEntryRowEntity(TREE_ENTRY, rowOf("department")).getBoolean("isvalidateexist")));
        assertEquals("4,5", headValue("mustfields"));
        assertTrue(comboValues("uniquestring").contains("workexp_company") && view.isEnabled("group", -1));
        // Rebuilding the tree on open does not mark the model changed.
        assertFalse(view.getModel().getDataChanged());
        openNewTemplate("root#g2#s13").edit("entityobjscope", "demo_jobrecord");
        view.invokeOperation("save");
        view = open(FORM_ID, null, view.getModel().getValue("id"));
        // Once saved, the entity and the history flag are locked, and the history flag stays
        // visible.
        assertFalse(view.isEnabled("entityobjscope", -1) || view.isEnabled("onlyhisversion", -1));
        assertTrue(view.isVisible("onlyhisversion") && view.getNotifications().isEmpty());
        assertFalse(view.getModel().getDataChanged());
    }

    @Test
    void t13_tableNameClearsImportTemplateId() {
        view = open(FORM_ID, null, 441L);
        assertEquals("IT441", headValue("importtemplateid"));
        view.edit("intermediatetable", "hric_0other");
        // Typing a new table name clears the stored import template id.
        assertEquals("", headValue("importtemplateid"));
    }

    @Test
    void u1_timeVersionedEntity() {
        assertTrue(InitItemHisVersionUtils.entityScopeIsTimeHisVersion("demo_jobrecord"));
        assertTrue(InitItemHisVersionUtils.entityScopeIsTimeHisVersion(Store.loadRef("bos_entityobject", "demo_jobrecord")));
        assertFalse(InitItemHisVersionUtils.entityScopeIsTimeHisVersion("demo_employee"));
        assertFalse(InitItemHisVersionUtils.entityScopeIsTimeHisVersion(Store.loadRef("bos_entityobject", "demo_contract")));
        // The helper takes an entity number or an entity record, and gives false for null.
        assertFalse(InitItemHisVersionUtils.entityScopeIsTimeHisVersion(null));
    }

    @Test
    void treeOfTreeEntryHasPidKeyAndUniqueAliases() {
        openNewTemplate("root#g1#s11").edit("entityobjscope", LONG_NAMED_ENTITY);
        assertEquals(Arrays.asList(LONG_NAMED_ENTITY, "billhead", "id", "name", "lines_item", "lines", "lines_id", "lines_pid",
                "lines_item_1"), aliases());
        assertEquals(Arrays.asList("lines.pid", "item"),
                Arrays.asList(valueAt("entitynumber", "lines_pid"), valueAt("entitynumber", "lines_item_1")));
    }

    @Test
    void tableNameUnderThePluginsOwnIsvStripsOnePrefix() throws Exception {
        // Reads the plugin's private constant by reflection and passes it in as the isv system
        // property; the finally block removes it again so other tests are unaffected.
        java.lang.reflect.Field ownIsv = InitTemplateEditPlugin.class.getDeclaredField("KING_DEE");
        ownIsv.setAccessible(true);
        System.setProperty("standin.isv", (String) ownIsv.get(new InitTemplateEditPlugin()));
        try {
            openNewTemplate("root#g1#s11").edit("entityobjscope", LONG_NAMED_ENTITY);
            // Under the plugin's own isv only "demo_" is removed, so "hr_" stays and the
            // 25-character cut gives "hric_0hr_employeeworkexpe".
            assertEquals("hric_0hr_employeeworkexpe", headValue("intermediatetable"));
        } finally {
            System.clearProperty("standin.isv");
        }
    }

    @Test
    void resetOrderKeepsSavedOrderAndPlacesNewRowsInTheirTable() {
        DynamicObjectType type = ((EntryProp) Metadata.get(FORM_ID).getProperty(TREE_ENTRY)).getItemType();
        // Drives the helper directly: it builds the entity's rows, then reorders them by an order
        // saved earlier.
        InitTemplateServiceHelper helper = new InitTemplateServiceHelper(new ArrayList<>(), type, FORM_ID, "t");
        helper.buildBillTreeFieldsExt("demo_employee", null);
        DynamicObjectCollection saved = new DynamicObjectCollection(type, null);
        for (String alias : "demo_employee,workexp,workexp_id,billhead,id,gender,name,ghost,number".split(",")) {
            // A saved order that leaves out most fields and names a field, ghost, the entity no
            // longer has.
            saved.addNew().set("numberalias", alias);
        }
        helper.buildPlateFormMap(helper.getDynamicObjectList());
        // Saved aliases keep their order and ghost is dropped; fields missing from the saved order
        // go into their own table, the entry children after workexp_id and the other head fields
        // at the end of the head.
        assertEquals(Arrays.asList("demo_employee", "workexp", "workexp_id", "workexp_company", "workexp_years", "workexp_dept",
                "billhead", "id", "gender", "name", "number", "birthday", "salary", "age", "active", "description",
                "department", "skills"), helper.resetOrder(saved).stream().map(d -> d.getString("numberalias"))
                .collect(Collectors.toList()));
    }

    @Test
    void generationWithoutTableNumberIsLoggedAsFailed() {
        // No entity is picked, so the template is saved with no table number.
        openNewTemplate("root#g1#s11").invokeOperation("save");
        awaitBackground();
        QFilter[] byTemplate = new QFilter("template", "=", view.getModel().getValue("id")).toArray();
        DynamicObject log = Store.query("hric_middlegeneratelog", byTemplate).get(0);
        assertEquals("0", log.get("status"));
        assertFalse(log.getString("message").isEmpty());
        // The generation log records status "0" with a message, and the background task ends with
        // status "2".
        assertEquals("2", Store.query("hric_asynctask", byTemplate).get(0).get("status"));
    }
}
