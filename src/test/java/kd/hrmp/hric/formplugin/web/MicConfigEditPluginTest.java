package kd.hrmp.hric.formplugin.web;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.form.FormView;
import standin.Store;

class MicConfigEditPluginTest extends FormTestBase {
    static final String F = "hric_micconfig", S11 = "root#g1#s11", S12 = "root#g1#s12", P = "kd.hr.hbp.business.init.",
            CA = P + "CommonInitDomainDataByOpServiceImpl", CB = P + "HisModelSingleEntityInitOpServiceImpl",
            CD = "demo.init.LeaveInitServiceImpl";

    static String v(FormView v, String k) {
        Object o = v.getModel().getValue(k);
        return Objects.toString(o instanceof DynamicObject ? ((DynamicObject) o).get("id") : o, "");
    }

    static String items(FormView v) {
        return v.getComboItems("configtype").stream().map(ComboItem::getValue).collect(Collectors.joining());
    }

    static String ids(List<DynamicObject> rows) {
        return rows.stream().map(r -> r.getString("id")).collect(Collectors.toCollection(TreeSet::new)).toString();
    }

    @Test
    void m1_newFromTreeNode() {
        FormView v = open(F, S11, null);
        assertEquals("1 11 2", v(v, "group") + " " + v(v, "bizsubarea") + " " + v(v, "apprel"));
        v = open(F, S12, null);
        assertEquals("1 12 ", v(v, "group") + " " + v(v, "bizsubarea") + " " + v(v, "apprel"));
    }

    @Test
    void m2_cascades() {
        FormView v = open(F, S12, null);
        v.edit("apprel", 3L);
        v.edit("appscope", "demo_contract");
        v.edit("bizsubarea", 11L);
        assertEquals("2", v(v, "apprel"));
        assertEquals("", v(v, "appscope"));
        v.edit("appscope", "demo_employee");
        v.edit("apprel", 3L);
        assertEquals("", v(v, "appscope"));
        v.edit("bizsubarea", 12L);
        assertEquals("", v(v, "apprel"));
        v.edit("apprel", 3L);
        v.edit("group", 2L);
        assertEquals("", v(v, "bizsubarea") + v(v, "apprel"));
    }

    @Test
    void m3_entitySetsConfigType() {
        FormView v = open(F, S12, null);
        v.edit("apprel", 2L);
        String r = "";
        for (String e : new String[] {"demo_employee", "demo_jobrecord", "demo_leave", null}) {
            v.edit("appscope", e);
            r += items(v) + v(v, "configtype") + ",";
        }
        v.edit("apprel", 3L);
        v.edit("appscope", "demo_contract");
        assertEquals("ACA,BCB,DCD,CC,BCB", r + items(v) + v(v, "configtype"));
    }

    @Test
    void m4_configTypeFillsImplementName() {
        FormView v = open(F, S11, null);
        v.edit("appscope", "demo_leave");
        String r = "";
        for (String t : new String[] {"A", "B", "C", "D"}) {
            v.edit("configtype", t);
            r += v(v, "implementname") + v.isEnabled("implementname", -1) + v.isVisible("onlyhisversion") + ",";
        }
        assertEquals(CA + "falsefalse," + CB + "falsefalse,truefalse," + CD + "falsefalse,", r);
        v.edit("appscope", "demo_jobrecord");
        v.edit("configtype", "C");
        assertTrue(v.isVisible("onlyhisversion"));
        v.edit("appscope", "demo_employee");
        v.edit("configtype", "C");
        assertFalse(v.isVisible("onlyhisversion"));
    }

    @Test
    void m5_lookups() {
        FormView v = open(F, S12, null);
        assertEquals("[11, 12]", ids(v.openF7("bizsubarea")));
        assertEquals("[2, 3]", ids(v.openF7("apprel")));
        v.edit("apprel", 3L);
        assertEquals("[demo_contract]", ids(v.openF7("appscope")));
        v.edit("bizsubarea", 11L);
        assertEquals("[2]", ids(v.openF7("apprel")));
        List<DynamicObject> es = v.openF7("appscope");
        assertTrue(ids(es).contains("demo_leave") && !ids(es).contains("demo_contract"));
        v.edit("group", 2L);
        assertEquals("[13]", ids(v.openF7("bizsubarea")));
    }

    @Test
    void m6_openSaved() {
        FormView v = open(F, null, 302L);
        for (String k : new String[] {"group", "bizsubarea", "apprel", "appscope", "onlyhisversion"}) {
            assertThrows(IllegalStateException.class, () -> v.edit(k, null));
        }
        assertEquals("DC D 100", items(v) + " " + v(v, "configtype") + " " + v(v, "batchamountadj"));
        assertFalse(v.getModel().getDataChanged());
        FormView w = open(F, null, 301L);
        assertEquals("AC 500", items(w) + " " + v(w, "batchamountadj"));
        assertTrue(w.isEnabled("group", -1) && !w.isVisible("onlyhisversion"));
        assertFalse(w.getModel().getDataChanged());
    }

    @Test
    void m7_savePermission() throws Exception {
        int saved = Store.query(F, null).size() + 1;
        FormView v = open(F, S11, null);
        v.edit("appscope", "demo_employee");
        assertTrue(v.invokeOperation("save"));
        assertEquals(saved, Store.query(F, null).size());
        Store.load("data/nogrant.json");
        v = open(F, S11, null);
        assertFalse(v.invokeOperation("save"));
        assertTrue(v.getNotifications().get(0).startsWith("tip:"));
        assertEquals(saved, Store.query(F, null).size());
    }

    @Test
    void nearestTemplateImplOnInheritancePathWins() throws Exception {
        Store.load("data/tplconf.json");
        FormView v = open(F, S11, null);
        v.edit("appscope", "demo_subleave");
        assertEquals("D Near", v(v, "configtype") + " " + v(v, "implementname"));
        v.edit("appscope", null);
        v.edit("appscope", "demo_leave");
        assertEquals(CD, v(v, "implementname"));
    }
}
