/*
 * Drives the hric_micconfig form through FormTestBase helpers: open by tree node or saved primary
 * key, edit fields, open lookups and run operations. Each check reads field values back through
 * textOf, configTypeValues or sortedIds and compares them with expected text. Store supplies the
 * saved rows and is queried to count them. Store.load swaps in other data sets before the
 * save-permission and template checks.
 */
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
    /**
     * The node constants are passed to open as the new bill's tree node. The implementation
     * constants are the class names that implementname is expected to hold for config types A, B
     * and D.
     */
    static final String FORM_ID = "hric_micconfig", NODE_S11 = "root#g1#s11", NODE_S12 = "root#g1#s12",
            INIT_PACKAGE = "kd.hr.hbp.business.init.", COMMON_IMPL = INIT_PACKAGE + "CommonInitDomainDataByOpServiceImpl",
            HIS_MODEL_IMPL = INIT_PACKAGE + "HisModelSingleEntityInitOpServiceImpl",
            LEAVE_IMPL = "demo.init.LeaveInitServiceImpl";

    /** A head field's value as text: base data as its id, "" when empty. */
    static String textOf(FormView view, String field) {
        // Base data is read as its "id", so a group whose id is 1 gives "1". Null falls back to ""
        // through the default of Objects.toString, so empty fields still join into readable
        // strings such as "1 12 ".
        Object value = view.getModel().getValue(field);
        return Objects.toString(value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value, "");
    }

    /** Values of the config type combo's items, run together. */
    static String configTypeValues(FormView view) {
        // The values are joined with no separator. Items A and C give "AC", so "ACA" in a later
        // check means items A and C with A selected.
        return view.getComboItems("configtype").stream().map(ComboItem::getValue).collect(Collectors.joining());
    }

    /** Ids of the rows, sorted, as a list's text such as "[11, 12]". */
    static String sortedIds(List<DynamicObject> rows) {
        // The ids are strings, so the TreeSet sorts them as text and drops duplicates. For example
        // "13" would sort before "2".
        return rows.stream().map(r -> r.getString("id")).collect(Collectors.toCollection(TreeSet::new)).toString();
    }

    @Test
    void m1_newFromTreeNode() {
        // Node s11 prefills group 1, sub-area 11 and relation 2. Node s12 leaves the relation
        // empty, which is why the second expected string ends in a space.
        FormView view = open(FORM_ID, NODE_S11, null);
        assertEquals("1 11 2", textOf(view, "group") + " " + textOf(view, "bizsubarea") + " " + textOf(view, "apprel"));
        view = open(FORM_ID, NODE_S12, null);
        assertEquals("1 12 ", textOf(view, "group") + " " + textOf(view, "bizsubarea") + " " + textOf(view, "apprel"));
    }

    @Test
    void m2_cascades() {
        FormView view = open(FORM_ID, NODE_S12, null);
        // This builds a full choice first, so that each later edit is checked for what it clears.
        // Changing the sub-area to 11 leaves the relation at 2 and empties the scope.
        view.edit("apprel", 3L);
        view.edit("appscope", "demo_contract");
        view.edit("bizsubarea", 11L);
        assertEquals("2", textOf(view, "apprel"));
        assertEquals("", textOf(view, "appscope"));
        // Choosing relation 3 after scope demo_employee clears the scope. A new sub-area clears
        // the relation, and a new group clears both the sub-area and the relation.
        view.edit("appscope", "demo_employee");
        view.edit("apprel", 3L);
        assertEquals("", textOf(view, "appscope"));
        view.edit("bizsubarea", 12L);
        assertEquals("", textOf(view, "apprel"));
        view.edit("apprel", 3L);
        view.edit("group", 2L);
        assertEquals("", textOf(view, "bizsubarea") + textOf(view, "apprel"));
    }

    @Test
    void m3_entitySetsConfigType() {
        FormView view = open(FORM_ID, NODE_S12, null);
        view.edit("apprel", 2L);
        String results = "";
        // Each pass appends the offered items, then the selected type, then a comma. The expected
        // text is "ACA" for employee, "BCB" for jobrecord, "DCD" for leave and "CC" for null,
        // where only C is offered. The final "BCB" is demo_contract under relation 3.
        for (String entity : new String[] {"demo_employee", "demo_jobrecord", "demo_leave", null}) {
            view.edit("appscope", entity);
            results += configTypeValues(view) + textOf(view, "configtype") + ",";
        }
        view.edit("apprel", 3L);
        view.edit("appscope", "demo_contract");
        assertEquals("ACA,BCB,DCD,CC,BCB", results + configTypeValues(view) + textOf(view, "configtype"));
    }

    @Test
    void m4_configTypeFillsImplementName() {
        FormView view = open(FORM_ID, NODE_S11, null);
        view.edit("appscope", "demo_leave");
        String results = "";
        // Each pass appends implementname, whether it is enabled and whether onlyhisversion shows.
        // A, B and D fill a fixed class name and lock the field. C leaves it empty and editable,
        // which gives "truefalse".
        for (String type : new String[] {"A", "B", "C", "D"}) {
            view.edit("configtype", type);
            results += textOf(view, "implementname") + view.isEnabled("implementname", -1) + view.isVisible("onlyhisversion")
                    + ",";
        }
        assertEquals(COMMON_IMPL + "falsefalse," + HIS_MODEL_IMPL + "falsefalse,truefalse," + LEAVE_IMPL + "falsefalse,",
                results);
        // With type C, onlyhisversion shows for demo_jobrecord but stays hidden for demo_employee.
        view.edit("appscope", "demo_jobrecord");
        view.edit("configtype", "C");
        assertTrue(view.isVisible("onlyhisversion"));
        view.edit("appscope", "demo_employee");
        view.edit("configtype", "C");
        assertFalse(view.isVisible("onlyhisversion"));
    }

    @Test
    void m5_lookups() {
        FormView view = open(FORM_ID, NODE_S12, null);
        // Under group 1 the sub-area lookup offers 11 and 12. With sub-area 12 the relation lookup
        // offers 2 and 3.
        assertEquals("[11, 12]", sortedIds(view.openF7("bizsubarea")));
        assertEquals("[2, 3]", sortedIds(view.openF7("apprel")));
        view.edit("apprel", 3L);
        // Relation 3 narrows the scope lookup to demo_contract. Moving to sub-area 11 narrows
        // relations to 2, and the scope lookup then offers demo_leave but not demo_contract.
        assertEquals("[demo_contract]", sortedIds(view.openF7("appscope")));
        view.edit("bizsubarea", 11L);
        assertEquals("[2]", sortedIds(view.openF7("apprel")));
        List<DynamicObject> entities = view.openF7("appscope");
        assertTrue(sortedIds(entities).contains("demo_leave") && !sortedIds(entities).contains("demo_contract"));
        view.edit("group", 2L);
        assertEquals("[13]", sortedIds(view.openF7("bizsubarea")));
    }

    @Test
    void m6_openSaved() {
        // leaveConfig is never reassigned because the lambda below needs an effectively final
        // variable. Each listed field is expected to reject an edit with IllegalStateException
        // once a saved row is open.
        FormView leaveConfig = open(FORM_ID, null, 302L);
        for (String field : new String[] {"group", "bizsubarea", "apprel", "appscope", "onlyhisversion"}) {
            assertThrows(IllegalStateException.class, () -> leaveConfig.edit(field, null));
        }
        // Saved row 302 offers items D and C, has D selected and batchamountadj 100. Loading it
        // must not mark the data as changed.
        assertEquals("DC D 100", configTypeValues(leaveConfig) + " " + textOf(leaveConfig, "configtype") + " "
                + textOf(leaveConfig, "batchamountadj"));
        assertFalse(leaveConfig.getModel().getDataChanged());
        FormView employeeConfig = open(FORM_ID, null, 301L);
        // Saved row 301 offers A and C, keeps group editable and hides onlyhisversion.
        assertEquals("AC 500", configTypeValues(employeeConfig) + " " + textOf(employeeConfig, "batchamountadj"));
        assertTrue(employeeConfig.isEnabled("group", -1) && !employeeConfig.isVisible("onlyhisversion"));
        assertFalse(employeeConfig.getModel().getDataChanged());
    }

    @Test
    void m7_savePermission() throws Exception {
        // The expected count is taken before the save: the rows already stored plus the one this
        // save should add.
        int countAfterSave = Store.query(FORM_ID, null).size() + 1;
        FormView view = open(FORM_ID, NODE_S11, null);
        view.edit("appscope", "demo_employee");
        assertTrue(view.invokeOperation("save"));
        assertEquals(countAfterSave, Store.query(FORM_ID, null).size());
        // After nogrant.json is loaded, saving must fail with a notification starting "tip:" and
        // add no row, so the count stays at its value after the first save.
        Store.load("data/nogrant.json");
        view = open(FORM_ID, NODE_S11, null);
        assertFalse(view.invokeOperation("save"));
        assertTrue(view.getNotifications().get(0).startsWith("tip:"));
        assertEquals(countAfterSave, Store.query(FORM_ID, null).size());
    }

    @Test
    void nearestTemplateImplOnInheritancePathWins() throws Exception {
        Store.load("data/tplconf.json");
        FormView view = open(FORM_ID, NODE_S11, null);
        view.edit("appscope", "demo_subleave");
        // With tplconf.json loaded, demo_subleave is expected to select type D with implementname
        // "Near".
        assertEquals("D Near", textOf(view, "configtype") + " " + textOf(view, "implementname"));
        // The scope is cleared first. demo_leave must then get LEAVE_IMPL, so the "Near" value
        // does not carry over to it.
        view.edit("appscope", null);
        view.edit("appscope", "demo_leave");
        assertEquals(LEAVE_IMPL, textOf(view, "implementname"));
    }
}
