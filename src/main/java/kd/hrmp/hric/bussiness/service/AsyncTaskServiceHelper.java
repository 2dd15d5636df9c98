/*
 * Runs the background tasks (hric_asynctask) that the template save records. A task generates the
 * intermediate table of its template: an entity named by the template's intermediatetable, with
 * one text field per imported field row keyed by its numberalias, deployed to the host so that it
 * is listed among the entity objects. The outcome is written to a hric_middlegeneratelog row and to
 * the task's status.
 */
package kd.hrmp.hric.bussiness.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 异步任务服务
 */
public class AsyncTaskServiceHelper {

    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(AsyncTaskServiceHelper.class);

    /**
     * Stored as the failure message when the template has no intermediate table number.
     */
    private static final String RES_NO_TABLE_NUMBER =
            ResManager.loadKDString("模板未设置中间表编码。", "AsyncTaskServiceHelper_0", "hrmp-hric-business");

    /**
     * 启动异步任务
     *
     * @param taskId 异步任务id，为null时不处理
     */
    public static void startJob(Long taskId) {
        if (taskId == null) {
            return;
        }
        ThreadPools.executeOnce("hric_asynctask_" + taskId, () -> runJob(taskId));
    }

    /**
     * Generates the task's intermediate table; status "1" marks the task done and "2" failed, while
     * the log uses "1" for success and "0" for failure.
     */
    private static void runJob(Long taskId) {
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("hric_asynctask");
        DynamicObject task = taskHelper.queryOne(taskId);
        if (task == null) {
            return;
        }
        DynamicObject template = task.getDynamicObject("template");
        String tableNumber = template == null ? null : template.getString("intermediatetable");
        HRBaseServiceHelper logHelper = new HRBaseServiceHelper("hric_middlegeneratelog");
        DynamicObject genLog = logHelper.generateEmptyDynamicObject();
        genLog.set("template", template);
        genLog.set("objnumber", tableNumber);
        try {
            if (StringUtils.isBlank(tableNumber)) {
                throw new IllegalStateException(RES_NO_TABLE_NUMBER);
            }
            MetadataServiceHelper.deployEntity(buildSchema(template, tableNumber));
            genLog.set("status", "1");
            task.set("status", "1");
        } catch (RuntimeException e) {
            LOG.error("generate intermediate table {} failed: {}", tableNumber, e.getMessage());
            genLog.set("status", "0");
            genLog.set("message", String.valueOf(e.getMessage()));
            task.set("status", "2");
        }
        logHelper.saveOne(genLog);
        taskHelper.saveOne(task);
    }

    /**
     * The schema of the intermediate table: a bill of this app with one text field per imported
     * field row, for example {"key": "entryentity_amount", "name": "Amount", "must": true}.
     */
    private static Map<String, Object> buildSchema(DynamicObject template, String tableNumber) {
        List<Map<String, Object>> fields = new ArrayList<>();
        for (DynamicObject row : template.getDynamicObjectCollection("treeentryentity")) {
            if (row.getBoolean("isfield") && row.getBoolean("isimport")) {
                Map<String, Object> field = new HashMap<>();
                field.put("key", row.getString("numberalias"));
                field.put("name", row.getString("entityname"));
                field.put("type", "text");
                field.put("must", row.getBoolean("ismustinput"));
                fields.add(field);
            }
        }
        Map<String, Object> schema = new HashMap<>();
        schema.put("number", tableNumber);
        schema.put("name", template.getString("name"));
        schema.put("kind", "bill");
        schema.put("app", "hric");
        schema.put("fields", fields);
        return schema;
    }
}
