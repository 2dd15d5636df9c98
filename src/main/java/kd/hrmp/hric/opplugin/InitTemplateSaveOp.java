/*
 * Save operation plug-in of the initialization import template. After the template is stored it
 * records a waiting background task (hric_asynctask) that will generate the template's intermediate
 * table, and leaves the task id in the operation's option variable "asynctaskid"; the edit form
 * starts the task from afterDoOperation once the save has succeeded.
 */
package kd.hrmp.hric.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 初始化导入模板保存操作插件
 */
public class InitTemplateSaveOp extends AbstractOperationServicePlugIn {

    /**
     * 保存后记录生成中间表的异步任务
     *
     * @param e
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("hric_asynctask");
        for (DynamicObject template : e.getDataEntities()) {
            // Status "0" means waiting; the task is only run once the form starts it.
            DynamicObject task = taskHelper.generateEmptyDynamicObject();
            task.set("template", template);
            task.set("status", "0");
            Object taskId = taskHelper.saveOne(task);
            this.getOption().setVariableValue("asynctaskid", String.valueOf(taskId));
        }
    }
}
