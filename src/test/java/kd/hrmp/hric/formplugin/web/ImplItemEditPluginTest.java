/*
 * Exercises the implementation item edit form by opening it from its list, driving edits,
 * operations, lookups and dialog returns through FormView, and asserting on the model, control
 * states, shown forms and notifications. The base class reloads the sample data before each test,
 * and some tests load other data files part way through to change grants or settings, then load
 * the sample data again. The helpers turn base data into id text, so every expectation is a list
 * of strings. Shown forms and notifications pile up in order, so the last one always belongs to
 * the step just taken.
 */
package kd.hrmp.hric.formplugin.web;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import standin.Store;

class ImplItemEditPluginTest extends FormTestBase {
    private static final String FORM_ID = "hric_implitem";

    /**
     * Opens the item form from its list under node s11: new when primaryKey is null, else that record.
     * Each custom parameter named is set, "operate" to "compose" and any other to true.
     */
    private static FormView openItem(Object primaryKey, String... customParams) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(FORM_ID);
        parameter.setPkId(primaryKey);
        for (String name : customParams) {
            // "operate" gets the text value the compose caption depends on, and any other name is
            // a plain flag: openItem(201, "iscopy") sets iscopy to true.
            parameter.setCustomParam(name, name.equals("operate") ? "compose" : true);
        }
        return FormView.open(parameter, new ListView(FORM_ID, "root#g1#s11"));
    }

    /** Ids, as text, of the rows themselves when field is null, else of the base data each row's field holds. */
    private static List<Object> ids(List<DynamicObject> rows, String field) {
        // String.valueOf turns a Long key such as 202L into "202", so results compare equal to the
        // text lists built with listOf; base data keyed by a string, such as an entity number,
        // passes through as it is.
        return rows.stream().map(r -> field == null ? r.getPkValue() : r.getDynamicObject(field).getPkValue())
                .map(String::valueOf).collect(Collectors.toList());
    }

    private static List<Object> frontItemIds(FormView view) {
        // Order follows the entry rows, which is the order the form added the front items in.
        return ids(view.getModel().getEntryEntity("entryentity"), "frontimplitem");
    }

    private static List<Object> listOf(Object... values) {
        return Arrays.asList(values);
    }

    private static FormShowParameter lastShownForm(FormView view) {
        // Only called after a step that shows a form; on an empty list get(-1) throws.
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    /** Ids of the records the list shown last offers, its filter applied. */
    private static List<Object> offeredItemIds(FormView view) {
        // FormView.lookup runs the shown list with the filter the form put on it, so the result is
        // what a user could pick.
        return ids(FormView.lookup((ListShowParameter) lastShownForm(view)), null);
    }

    /** The rows picked in a list, as a list hands them back to the form that opened it. */
    private static ListSelectedRowCollection selectedRows(long... ids) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        // Order and repeats are kept, so a test can hand back the same id twice and check that the
        // form skips the repeat.
        Arrays.stream(ids).forEach(id -> rows.add(new ListSelectedRow(id)));
        return rows;
    }

    /** Id, as text, of the base data a head field holds, or null when it is empty. */
    private static String referencedId(FormView view, String field) {
        DynamicObject value = (DynamicObject) view.getModel().getValue(field);
        // The value is cast to DynamicObject, so this only suits base data fields.
        return value == null ? null : String.valueOf(value.getPkValue());
    }

    private static Object lastNotification(FormView view) {
        List<String> notifications = view.getNotifications();
        // Gives null rather than throwing when nothing has been shown yet.
        return notifications.isEmpty() ? null : notifications.get(notifications.size() - 1);
    }

    @Test
    void i1_caption() {
        // Three captions: no key, an existing key, and an existing key opened with the compose
        // operation.
        assertEquals("新增实施项", openItem(null).getFormShowParameter().getCaption());
        assertEquals("实施项详情", openItem(201).getFormShowParameter().getCaption());
        assertEquals("组合实施项", openItem(201, "operate").getFormShowParameter().getCaption());
    }

    @Test
    void i2_newItem() {
        FormView view = openItem(null);
        // Tree node "root#g1#s11" fills group 1 and sub-area 11; the use scene and data source
        // come out as the form's defaults.
        assertEquals(listOf("1", "11", "1,2,3", "A"), listOf(referencedId(view, "group"), referencedId(view, "bizsubarea"),
                view.getModel().getValue("usescene"), view.getModel().getValue("initfordatasource")));
        assertTrue(view.isMustInput("entityobjscope") && view.isMustInput("middletableconf"));
        assertFalse(view.isVisible("flexpanelap4"));
        assertTrue(frontItemIds(view).isEmpty());
    }

    @Test
    void i3_loading() {
        FormView view = openItem(201);
        // Front items go in as the multi base data field in the order 205 then 202; reopening must
        // rebuild the entry in that same order rather than by id.
        view.getModel().setValue("mulfrontimpl", new Object[] {205L, 202L});
        Store.save(view.getModel().getDataEntity());
        view = openItem(201);
        assertEquals(listOf("205", "202"), frontItemIds(view));
        assertEquals("kd.hr.hbp.business.init.CommonInitDomainDataByOpServiceImpl", view.getModel().getValue("implclass"));
    }

    @Test
    void i4_lookups() {
        FormView view = openItem(null);
        // The sub-area lookup is limited to the group's sub-areas, and the entity lookup leaves
        // out entities of other sub-areas and the generated hric_0 tables.
        assertEquals(listOf("11", "12"), ids(view.openF7("bizsubarea"), null));
        List<Object> entityIds = ids(view.openF7("entityobjscope"), null);
        assertTrue(entityIds.contains("demo_employee") && !entityIds.contains("demo_contract")
                && !entityIds.contains("hric_0department"));
        view.edit("entityobjscope", "demo_jobrecord");
        // Templates are filtered by the chosen entity, middle tables by entity and then by the
        // chosen template; turning on onlyhisversion swaps the offered templates to 504.
        assertEquals(listOf("502", "503"), ids(view.openF7("initimporttemplat"), null));
        assertEquals(listOf("hric_0jobrecord", "hric_0jobrecord2"), ids(view.openF7("middletableconf"), null));
        view.edit("initimporttemplat", 503);
        assertEquals(listOf("hric_0jobrecord2"), ids(view.openF7("middletableconf"), null));
        view.edit("onlyhisversion", true);
        assertEquals(listOf("504"), ids(view.openF7("initimporttemplat"), null));
    }

    @Test
    void i5_cascades() {
        FormView view = openItem(null);
        view.edit("entityobjscope", "demo_department");
        // An entity with a single template fills template, middle table and implementation class
        // at once.
        assertEquals(listOf("501", "hric_0department"),
                listOf(referencedId(view, "initimporttemplat"), referencedId(view, "middletableconf")));
        assertNotNull(view.getModel().getValue("implclass"));
        view.edit("entityobjscope", "demo_jobrecord");
        // An entity with more than one template (502 and 503) fills neither, and the
        // implementation class is cleared to an empty string rather than null.
        assertEquals(listOf(null, null, ""), listOf(referencedId(view, "initimporttemplat"),
                referencedId(view, "middletableconf"), view.getModel().getValue("implclass")));
        view.edit("onlyhisversion", true);
        assertEquals("504", referencedId(view, "initimporttemplat"));
        view.edit("bizsubarea", 12);
        // Each higher level clears what depends on it: a new sub-area clears entity and template,
        // and a new group clears the sub-area.
        assertEquals(listOf(null, null), listOf(referencedId(view, "entityobjscope"), referencedId(view, "initimporttemplat")));
        view.edit("group", 2);
        assertNull(referencedId(view, "bizsubarea"));
    }

    @Test
    void i6_implType() {
        FormView view = openItem(null);
        view.edit("impltype", "B");
        // The implementation type decides the subtype and the data source: B gives B01 with source
        // C, and C gives C01 with source A.
        assertEquals(listOf("B01", "C"),
                listOf(view.getModel().getValue("implsubtype"), view.getModel().getValue("initfordatasource")));
        view.edit("impltype", "C");
        assertEquals(listOf("C01", "A"),
                listOf(view.getModel().getValue("implsubtype"), view.getModel().getValue("initfordatasource")));
    }

    @Test
    void i7_templateAndTable() {
        FormView view = openItem(null);
        view.edit("entityobjscope", "demo_jobrecord");
        view.edit("initimporttemplat", 503);
        // Template and middle table follow each other both ways, and clearing either one clears
        // the other.
        assertEquals("hric_0jobrecord2", referencedId(view, "middletableconf"));
        view.edit("initimporttemplat", null);
        assertNull(referencedId(view, "middletableconf"));
        view.edit("middletableconf", "hric_0jobrecord");
        assertEquals("502", referencedId(view, "initimporttemplat"));
        view.edit("middletableconf", null);
        assertNull(referencedId(view, "initimporttemplat"));
    }

    @Test
    void i8_dataSource() {
        FormView view = openItem(null);
        view.edit("initfordatasource", "C");
        // Source C hides the entity and drops its must-input flag, shows panel flexpanelap4 and
        // makes both manual input fields mandatory; source A turns all of this back.
        assertFalse(view.isVisible("entityobjscope") || view.isMustInput("entityobjscope") || !view.isVisible("flexpanelap4"));
        assertTrue(view.isMustInput("descforinput") && view.isMustInput("inputpageaddr"));
        view.edit("initfordatasource", "A");
        assertTrue(view.isVisible("entityobjscope") && view.isMustInput("entityobjscope") && !view.isVisible("flexpanelap4"));
        assertFalse(view.isMustInput("inputpageaddr") || view.isMustInput("descforinput"));
    }

    @Test
    void i9_inputDescription() {
        FormView view = openItem(null);
        view.edit("descforinput", "a");
        // Under source A the description is not copied, so the verification description stays
        // empty.
        assertEquals("", view.getModel().getValue("descforverification"));
        view.edit("initfordatasource", "C");
        view.edit("descforinput", "b");
        view.edit("descforinput", "c");
        // Under source C only the first description is copied: "b" is taken and the later "c"
        // leaves it alone.
        assertEquals("b", view.getModel().getValue("descforverification"));
    }

    @Test
    void i10_preset() {
        FormView view = openItem(204);
        // Preset item 204 hides save and both add buttons, while ordinary item 201 keeps save.
        assertFalse(view.isVisible("bar_save") || view.isVisible("addentry") || view.isVisible("diaddentry"));
        assertTrue(openItem(201).isVisible("bar_save"));
    }

    @Test
    void i11_opening() throws Exception {
        FormView view = openItem(201);
        ListShowParameter log = (ListShowParameter) lastShownForm(view);
        // Opening a saved item shows the log list inside the initimpllog container, filtered by
        // the item's id.
        assertEquals(listOf("hric_initimpllog", "initimpllog", 201L),
                listOf(log.getBillFormId(), log.getOpenStyle().getTargetKey(), log.getCustomParam("id")));
        // Panel flexpanelap7 shows for 201 but not for the preset 204, nor for 201 once the
        // noverify data is loaded.
        assertTrue(view.isMustInput("middletableconf") && !view.isVisible("flexpanelap4") && view.isVisible("flexpanelap7"));
        assertFalse(openItem(204).isVisible("flexpanelap7"));
        view = openItem(201, "iscopy");
        // A copy resets the id to 0 and takes the caption of a new item, but keeps the front item
        // 202.
        assertEquals(listOf("新增实施项", 0L, listOf("202")), listOf(view.getFormShowParameter().getCaption(),
                view.getModel().getDataEntity().getLong("id"), frontItemIds(view)));
        assertFalse(openItem(201, "isPlanJump").isVisible("addentry"));
        Store.load("data/implitem-noverify.json");
        assertFalse(openItem(201).isVisible("flexpanelap7"));
    }

    @Test
    void i12_save() throws Exception {
        FormView view = openItem(201);
        view.invokeOperation("addentry");
        // The picked rows are added to the entry before the save is tried.
        view.returnData(selectedRows(205, 204));
        Store.load("data/nogrant.json");
        // With the grant withdrawn the save is refused with a tip.
        assertFalse(view.invokeOperation("save"));
        assertEquals("tip: 无该操作的权限。", lastNotification(view));
        Store.load("data/sample.json");
        view.edit("middletableconf", null);
        assertFalse(view.invokeOperation("save"));
        // A missing middle table lists both the template and the middle table as unfilled, and the
        // stored record still holds only 202.
        assertEquals("error: Please fill in: Init import template, Middle table.", lastNotification(view));
        assertEquals(listOf("202"), ids(Store.loadRef(FORM_ID, 201).getDynamicObjectCollection("mulfrontimpl"), "fbasedataid"));
        view.edit("middletableconf", "hric_0employee");
        assertTrue(view.invokeOperation("save"));
        // A successful save appends 205 and 204 after 202, in the order they were picked.
        assertEquals(listOf("202", "205", "204"),
                ids(Store.loadRef(FORM_ID, 201).getDynamicObjectCollection("mulfrontimpl"), "fbasedataid"));
        view = openItem(205);
        view.invokeOperation("save");
        // Saving item 205 with no middle table fills it in from the entity's template.
        assertEquals("hric_0department", referencedId(view, "middletableconf"));
    }

    @Test
    void i13_download() throws Exception {
        FormView view = openItem(null);
        view.invokeOperation("downloadtemp");
        // With no template the download stops with an error before any file is written.
        assertEquals("error: 初始化导入模版为空。", lastNotification(view));
        DynamicObject template = Store.loadRef("hric_initinducttp", 501);
        template.set("intermediatetable", "hric_0notgenerated");
        Store.save(template);
        view.edit("entityobjscope", "demo_department");
        view.invokeOperation("downloadtemp");
        // A template whose intermediate table does not exist yet stops the download with a second
        // error.
        assertEquals("error: 中间表尚未生成。", lastNotification(view));
        Store.load("data/sample.json");
        // The entity is cleared and picked again so the template is read afresh from the reloaded
        // sample data.
        view.edit("entityobjscope", null);
        view.edit("entityobjscope", "demo_department");
        view.invokeOperation("downloadtemp");
        String file = view.getDownloads().get(0);
        assertTrue(file.endsWith("hric_0department.xlsx"));
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(file))) {
            // The file is named after the middle table, and its first row holds field numbers,
            // here "name" in the second column.
            assertEquals("name", book.getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
        }
    }

    @Test
    void i14_frontItems() {
        FormView view = openItem(201);
        // addentry reports false because it only opens a list; the list leaves out this item and
        // the front item 202 it already holds.
        assertFalse(view.invokeOperation("addentry"));
        assertEquals(listOf("204", "205"), offeredItemIds(view));
        view.returnData(selectedRows(205, 204));
        assertEquals(listOf("202", "205", "204"), frontItemIds(view));
        view.selectRows("entryentity", 0);
        view.invokeOperation("deleteentry");
        // Deleting the selected first row removes 202 and keeps the others in order.
        assertEquals(listOf("205", "204"), frontItemIds(view));
    }

    @Test
    void i15_integrationService() {
        FormView view = openItem(null);
        view.edit("group", 2);
        view.invokeOperation("diaddentry");
        // Without a sub-area the integration dialog is not opened and only a tip is shown.
        assertEquals("tip: 请选择业务子领域。", lastNotification(view));
        view.edit("bizsubarea", 13);
        view.invokeOperation("diaddentry");
        assertEquals(listOf("hric_implitemdi", "SA03"),
                listOf(lastShownForm(view).getFormId(), lastShownForm(view).getCustomParam("bizsubareanumber")));
        Map<String, Object> data = new HashMap<>();
        data.put("sourcesystem", 2L);
        data.put("integrationservicetype", "isc_data_copy_trigger");
        data.put("discheme", Store.loadRef("isc_data_copy_trigger", 1));
        view.returnData(data);
        view.invokeOperation("diaddentry");
        // The same source system is returned twice; the second return is refused with a tip naming
        // the system, so only one row is left.
        view.returnData(data);
        assertEquals("tip: Finance system：已配置集成服务，请修改。", lastNotification(view));
        List<DynamicObject> rows = view.getModel().getEntryEntity("dientryentity");
        // The row's name is copied from the scheme's name.
        assertEquals(listOf(listOf("2"), "Employee copy", "Employee copy"), listOf(ids(rows, "sourcesystem"),
                rows.get(0).getDynamicObject("discheme").getString("name"), rows.get(0).getString("diname")));
    }

    @Test
    void i16_hyperlinks() {
        FormView view = openItem(201);
        view.clickHyperLink("entryentity", "f_name", 0);
        // A front item link opens that item in edit mode.
        assertEquals(listOf(FORM_ID, 202L, "EDIT"), listOf(lastShownForm(view).getFormId(),
                ((BillShowParameter) lastShownForm(view)).getPkId(), lastShownForm(view).getStatus().name()));
        FormView item = openItem(202);
        item.edit("name", "Renamed");
        item.invokeOperation("save");
        view.returnData(null);
        assertEquals("Renamed", view.getModel().getEntryRowEntity("entryentity", 0).getDynamicObject("frontimplitem").getString("name"));
        // Once the item is renamed and saved, closing the opened form refreshes the linked name in
        // the entry without marking the model changed.
        assertFalse(view.getModel().getDataChanged());
        view.clickHyperLink("baseimplentry", "i_name", 0);
        assertEquals(202L, ((BillShowParameter) lastShownForm(view)).getPkId());
        view.returnData(null);
        view.clickHyperLink("dientryentity", "discheme", 0);
        FormShowParameter page = lastShownForm(view);
        // A scheme link opens the service flow read-only.
        assertEquals(listOf("isc_service_flow", 1L, "VIEW"),
                listOf(page.getFormId(), ((BillShowParameter) page).getPkId(), page.getStatus().name()));
        view.clickHyperLink("dientryentity", "discheme", 0);
        // Clicking the same link again shows no new form, so the page already open is reused.
        assertSame(page, lastShownForm(view));
        view.returnData(null);
        view.clickHyperLink("comdientryentity", "comdi_scheme", 0);
        // A row of the common integration entry opens the trigger form itself.
        assertEquals("isc_data_copy_trigger", lastShownForm(view).getFormId());
    }

    @Test
    void i17_closeRefreshesList() {
        FormView view = openItem(201);
        view.close();
        // Closing the form refreshes the list it was opened from exactly once.
        assertEquals(1, ((ListView) view.getParentView()).getRefreshCount());
    }

    @Test
    void f7FilterReadsLiveEntry_callbackSkipsHeldAndRepeated() {
        FormView view = openItem(201);
        view.selectRows("entryentity", 0);
        view.invokeOperation("deleteentry");
        view.invokeOperation("addentry");
        // After the held row 202 is deleted, the lookup offers it again, so the filter reads the
        // entry as it is now rather than as it was loaded.
        assertEquals(listOf("202", "204", "205"), offeredItemIds(view));
        view.returnData(selectedRows(205, 202, 205));
        view.invokeOperation("addentry");
        assertEquals(listOf("204"), offeredItemIds(view));
        view.returnData(selectedRows(204, 202, 205, 204));
        // Ids already held and repeats within one pick are skipped, so 205, 202, 205 then 204,
        // 202, 205, 204 leave 205, 202, 204.
        assertEquals(listOf("205", "202", "204"), frontItemIds(view));
    }
}
