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
    private static final String IT = "hric_implitem";

    private static FormView open(Object pk, String... params) {
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId(IT);
        p.setPkId(pk);
        for (String param : params) {
            p.setCustomParam(param, param.equals("operate") ? "compose" : true);
        }
        return FormView.open(p, new ListView(IT, "root#g1#s11"));
    }

    private static List<Object> ids(List<DynamicObject> rows, String field) {
        return rows.stream().map(r -> field == null ? r.getPkValue() : r.getDynamicObject(field).getPkValue())
                .map(String::valueOf).collect(Collectors.toList());
    }

    private static List<Object> front(FormView v) {
        return ids(v.getModel().getEntryEntity("entryentity"), "frontimplitem");
    }

    private static List<Object> l(Object... s) {
        return Arrays.asList(s);
    }

    private static FormShowParameter last(FormView v) {
        return v.getShownForms().get(v.getShownForms().size() - 1);
    }

    private static List<Object> offered(FormView v) {
        return ids(FormView.lookup((ListShowParameter) last(v)), null);
    }

    private static ListSelectedRowCollection pks(long... ids) {
        ListSelectedRowCollection c = new ListSelectedRowCollection();
        Arrays.stream(ids).forEach(id -> c.add(new ListSelectedRow(id)));
        return c;
    }

    private static String pk(FormView v, String f) {
        DynamicObject o = (DynamicObject) v.getModel().getValue(f);
        return o == null ? null : String.valueOf(o.getPkValue());
    }

    private static Object note(FormView v) {
        List<String> n = v.getNotifications();
        return n.isEmpty() ? null : n.get(n.size() - 1);
    }

    @Test
    void i1_caption() {
        assertEquals("新增实施项", open(null).getFormShowParameter().getCaption());
        assertEquals("实施项详情", open(201).getFormShowParameter().getCaption());
        assertEquals("组合实施项", open(201, "operate").getFormShowParameter().getCaption());
    }

    @Test
    void i2_newItem() {
        FormView v = open(null);
        assertEquals(l("1", "11", "1,2,3", "A"), l(pk(v, "group"), pk(v, "bizsubarea"),
                v.getModel().getValue("usescene"), v.getModel().getValue("initfordatasource")));
        assertTrue(v.isMustInput("entityobjscope") && v.isMustInput("middletableconf"));
        assertFalse(v.isVisible("flexpanelap4"));
        assertTrue(front(v).isEmpty());
    }

    @Test
    void i3_loading() {
        FormView v = open(201);
        v.getModel().setValue("mulfrontimpl", new Object[] {205L, 202L});
        Store.save(v.getModel().getDataEntity());
        v = open(201);
        assertEquals(l("205", "202"), front(v));
        assertEquals("kd.hr.hbp.business.init.CommonInitDomainDataByOpServiceImpl", v.getModel().getValue("implclass"));
    }

    @Test
    void i4_lookups() {
        FormView v = open(null);
        assertEquals(l("11", "12"), ids(v.openF7("bizsubarea"), null));
        List<Object> e = ids(v.openF7("entityobjscope"), null);
        assertTrue(e.contains("demo_employee") && !e.contains("demo_contract") && !e.contains("hric_0department"));
        v.edit("entityobjscope", "demo_jobrecord");
        assertEquals(l("502", "503"), ids(v.openF7("initimporttemplat"), null));
        assertEquals(l("hric_0jobrecord", "hric_0jobrecord2"), ids(v.openF7("middletableconf"), null));
        v.edit("initimporttemplat", 503);
        assertEquals(l("hric_0jobrecord2"), ids(v.openF7("middletableconf"), null));
        v.edit("onlyhisversion", true);
        assertEquals(l("504"), ids(v.openF7("initimporttemplat"), null));
    }

    @Test
    void i5_cascades() {
        FormView v = open(null);
        v.edit("entityobjscope", "demo_department");
        assertEquals(l("501", "hric_0department"), l(pk(v, "initimporttemplat"), pk(v, "middletableconf")));
        assertNotNull(v.getModel().getValue("implclass"));
        v.edit("entityobjscope", "demo_jobrecord");
        assertEquals(l(null, null, ""), l(pk(v, "initimporttemplat"), pk(v, "middletableconf"),
                v.getModel().getValue("implclass")));
        v.edit("onlyhisversion", true);
        assertEquals("504", pk(v, "initimporttemplat"));
        v.edit("bizsubarea", 12);
        assertEquals(l(null, null), l(pk(v, "entityobjscope"), pk(v, "initimporttemplat")));
        v.edit("group", 2);
        assertNull(pk(v, "bizsubarea"));
    }

    @Test
    void i6_implType() {
        FormView v = open(null);
        v.edit("impltype", "B");
        assertEquals(l("B01", "C"), l(v.getModel().getValue("implsubtype"), v.getModel().getValue("initfordatasource")));
        v.edit("impltype", "C");
        assertEquals(l("C01", "A"), l(v.getModel().getValue("implsubtype"), v.getModel().getValue("initfordatasource")));
    }

    @Test
    void i7_templateAndTable() {
        FormView v = open(null);
        v.edit("entityobjscope", "demo_jobrecord");
        v.edit("initimporttemplat", 503);
        assertEquals("hric_0jobrecord2", pk(v, "middletableconf"));
        v.edit("initimporttemplat", null);
        assertNull(pk(v, "middletableconf"));
        v.edit("middletableconf", "hric_0jobrecord");
        assertEquals("502", pk(v, "initimporttemplat"));
        v.edit("middletableconf", null);
        assertNull(pk(v, "initimporttemplat"));
    }

    @Test
    void i8_dataSource() {
        FormView v = open(null);
        v.edit("initfordatasource", "C");
        assertFalse(v.isVisible("entityobjscope") || v.isMustInput("entityobjscope") || !v.isVisible("flexpanelap4"));
        assertTrue(v.isMustInput("descforinput") && v.isMustInput("inputpageaddr"));
        v.edit("initfordatasource", "A");
        assertTrue(v.isVisible("entityobjscope") && v.isMustInput("entityobjscope") && !v.isVisible("flexpanelap4"));
        assertFalse(v.isMustInput("inputpageaddr"));
    }

    @Test
    void i9_inputDescription() {
        FormView v = open(null);
        v.edit("descforinput", "a");
        assertEquals("", v.getModel().getValue("descforverification"));
        v.edit("initfordatasource", "C");
        v.edit("descforinput", "b");
        v.edit("descforinput", "c");
        assertEquals("b", v.getModel().getValue("descforverification"));
    }

    @Test
    void i10_preset() {
        FormView v = open(204);
        assertFalse(v.isVisible("bar_save") || v.isVisible("addentry") || v.isVisible("diaddentry"));
        assertTrue(open(201).isVisible("bar_save"));
    }

    @Test
    void i11_opening() throws Exception {
        FormView v = open(201);
        ListShowParameter log = (ListShowParameter) last(v);
        assertEquals(l("hric_initimpllog", "initimpllog", 201L),
                l(log.getBillFormId(), log.getOpenStyle().getTargetKey(), log.getCustomParam("id")));
        assertTrue(v.isMustInput("middletableconf") && !v.isVisible("flexpanelap4") && v.isVisible("flexpanelap7"));
        assertFalse(open(204).isVisible("flexpanelap7"));
        v = open(201, "iscopy");
        assertEquals(l("新增实施项", 0L, l("202")), l(v.getFormShowParameter().getCaption(),
                v.getModel().getDataEntity().getLong("id"), front(v)));
        assertFalse(open(201, "isPlanJump").isVisible("addentry"));
        Store.load("data/implitem-noverify.json");
        assertFalse(open(201).isVisible("flexpanelap7"));
    }

    @Test
    void i12_save() throws Exception {
        FormView v = open(201);
        v.invokeOperation("addentry");
        v.returnData(pks(205, 204));
        Store.load("data/nogrant.json");
        assertFalse(v.invokeOperation("save"));
        assertEquals("tip: 无该操作的权限。", note(v));
        Store.load("data/sample.json");
        assertTrue(v.invokeOperation("save"));
        assertEquals(l("202", "205", "204"), ids(Store.loadRef(IT, 201).getDynamicObjectCollection("mulfrontimpl"), "fbasedataid"));
        v = open(205);
        v.invokeOperation("save");
        assertEquals("hric_0department", pk(v, "middletableconf"));
    }

    @Test
    void i13_download() throws Exception {
        FormView v = open(null);
        v.invokeOperation("downloadtemp");
        assertEquals("error: 初始化导入模版为空。", note(v));
        v.edit("entityobjscope", "demo_jobrecord");
        v.edit("onlyhisversion", true);
        v.invokeOperation("downloadtemp");
        assertEquals("error: 中间表尚未生成。", note(v));
        v.edit("onlyhisversion", false);
        v.edit("entityobjscope", "demo_department");
        v.invokeOperation("downloadtemp");
        String file = v.getDownloads().get(0);
        assertTrue(file.endsWith("hric_0department.xlsx"));
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(file))) {
            assertEquals("name", book.getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
        }
    }

    @Test
    void i14_frontItems() {
        FormView v = open(201);
        assertFalse(v.invokeOperation("addentry"));
        assertEquals(l("204", "205"), offered(v));
        v.returnData(pks(205, 204));
        assertEquals(l("202", "205", "204"), front(v));
        v.selectRows("entryentity", 0);
        v.invokeOperation("deleteentry");
        assertEquals(l("205", "204"), front(v));
    }

    @Test
    void i15_integrationService() {
        FormView v = open(null);
        v.edit("group", 2);
        v.invokeOperation("diaddentry");
        assertEquals("tip: 请选择业务子领域。", note(v));
        v.edit("bizsubarea", 13);
        v.invokeOperation("diaddentry");
        assertEquals(l("hric_implitemdi", "SA03"), l(last(v).getFormId(), last(v).getCustomParam("bizsubareanumber")));
        Map<String, Object> data = new HashMap<>();
        data.put("sourcesystem", 2L);
        data.put("integrationservicetype", "isc_service_flow");
        data.put("discheme", Store.loadRef("isc_service_flow", 2));
        v.returnData(data);
        v.invokeOperation("diaddentry");
        v.returnData(data);
        assertEquals("tip: Finance system：已配置集成服务，请修改。", note(v));
        List<DynamicObject> rows = v.getModel().getEntryEntity("dientryentity");
        assertEquals(l(l("2"), l("2"), "Department sync"), l(ids(rows, "sourcesystem"), ids(rows, "discheme"),
                rows.get(0).getString("diname")));
    }

    @Test
    void i16_hyperlinks() {
        FormView v = open(201);
        v.clickHyperLink("entryentity", "f_name", 0);
        assertEquals(l(IT, 202L, "EDIT"), l(last(v).getFormId(), ((BillShowParameter) last(v)).getPkId(), last(v).getStatus().name()));
        FormView item = open(202);
        item.edit("name", "Renamed");
        item.invokeOperation("save");
        v.returnData(null);
        assertEquals("Renamed", v.getModel().getEntryRowEntity("entryentity", 0).getDynamicObject("frontimplitem").getString("name"));
        assertFalse(v.getModel().getDataChanged());
        v.clickHyperLink("baseimplentry", "i_name", 0);
        assertEquals(202L, ((BillShowParameter) last(v)).getPkId());
        v.returnData(null);
        v.clickHyperLink("dientryentity", "discheme", 0);
        FormShowParameter page = last(v);
        assertEquals(l("isc_service_flow", 1L, "VIEW"), l(page.getFormId(), ((BillShowParameter) page).getPkId(), page.getStatus().name()));
        v.clickHyperLink("dientryentity", "discheme", 0);
        assertSame(page, last(v));
        v.returnData(null);
        v.clickHyperLink("comdientryentity", "comdi_scheme", 0);
        assertEquals("isc_data_copy_trigger", last(v).getFormId());
    }

    @Test
    void i17_closeRefreshesList() {
        FormView v = open(201);
        v.close();
        assertEquals(1, ((ListView) v.getParentView()).getRefreshCount());
    }

    @Test
    void f7FilterReadsLiveEntry_callbackSkipsHeldAndRepeated() {
        FormView v = open(201);
        v.selectRows("entryentity", 0);
        v.invokeOperation("deleteentry");
        v.invokeOperation("addentry");
        assertEquals(l("202", "204", "205"), offered(v));
        v.returnData(pks(205, 202, 205));
        v.invokeOperation("addentry");
        assertEquals(l("204"), offered(v));
        v.returnData(pks(204, 202, 205, 204));
        assertEquals(l("205", "202", "204"), front(v));
    }
}
