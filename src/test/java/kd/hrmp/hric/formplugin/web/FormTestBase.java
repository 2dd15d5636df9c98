package kd.hrmp.hric.formplugin.web;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.base.BaseShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.threads.ThreadPools;
import standin.Store;

/**
 * Opens the project's forms through the host stand-in on the sample data, as the console does.
 */
public abstract class FormTestBase {

    @BeforeEach
    void loadSampleData() throws Exception {
        Store.reset();
        Store.load("data/sample.json");
    }

    /** Opens a form from its list: new under the tree node when primaryKey is null, else that record. */
    protected static FormView open(String formId, String treeNode, Object primaryKey) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(primaryKey);
        return FormView.open(parameter, new ListView(formId, treeNode));
    }

    /** Waits until the background work handed on so far has run. */
    protected static void awaitBackground() {
        ThreadPools.awaitIdle();
    }
}
