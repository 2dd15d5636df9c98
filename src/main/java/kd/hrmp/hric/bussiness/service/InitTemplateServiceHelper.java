/*
 * Reads and builds initialization import templates (hric_initinducttp). The static lookups find
 * templates by entity scope and history flag or by intermediate table number. An instance builds
 * the field tree of an entity into rows of the template's tree entry: one top row for the entity,
 * one head row per table (the bill header first, then each entry), and under each head its key
 * rows and one row per field. Every row gets a numberalias that is unique over the tree, which is
 * how a rebuilt tree is matched with the saved one: buildPlateFormMap keeps the rebuilt rows and
 * resetOrder puts them in the saved order. downloadTempExcel writes the import Excel of a template
 * or of a generated intermediate table and hands it to the view.
 */
package kd.hrmp.hric.bussiness.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 初始化导入模板服务
 */
public class InitTemplateServiceHelper {

    /**
     * 初始化导入模板实体编码
     */
    private static final String INIT_TEMPLATE = "hric_initinducttp";

    /**
     * Name of the bill header's head row; the edit plug-in compares head row names with the same
     * text.
     */
    private static final String RES_BILLHEAD_NAME =
            ResManager.loadKDString("单据头", "InitTemplateServiceHelper_0", "hrmp-hric-business");

    /**
     * Shown when the Excel of an intermediate table is asked for before the table exists.
     */
    private static final String RES_NO_MID_TABLE =
            ResManager.loadKDString("中间表尚未生成。", "InitTemplateServiceHelper_1", "hrmp-hric-business");

    /**
     * Rows of the field tree, in order; parents come before their children.
     */
    private final List<DynamicObject> dynamicObjectList;

    /**
     * Row type of the tree entry that the rows are built in.
     */
    private final DynamicObjectType entryType;

    /**
     * Table whose id generator gives the row ids.
     */
    private final String tableName;

    /**
     * numberalias values already given, so that each one is unique over the tree.
     */
    private final Set<String> aliases = new HashSet<>();

    /**
     * Rebuilt rows kept by buildPlateFormMap, in their build order.
     */
    private List<DynamicObject> plateFormList = new ArrayList<>();

    /**
     * @param list      行集合，构建的行追加到其后
     * @param entryType 树形分录的行类型
     * @param formNumber 模板表单编码
     * @param tableName 分录表名，用于生成行内码
     */
    public InitTemplateServiceHelper(List<DynamicObject> list, DynamicObjectType entryType, String formNumber,
            String tableName) {
        this.dynamicObjectList = list;
        this.entryType = entryType;
        this.tableName = tableName;
    }

    /**
     * 根据实体编码和是否只维护历史版本查询模板
     *
     * @param number 实体编码
     * @param onlyHisVersion 是否只维护历史版本
     * @return 模板
     */
    public static DynamicObject[] getTemplateListByAppScope(String number, boolean onlyHisVersion) {
        QFilter filter = new QFilter("entityobjscope.number", "=", number);
        filter.and(new QFilter("onlyhisversion", "=", onlyHisVersion));
        return new HRBaseServiceHelper(INIT_TEMPLATE).query(filter.toArray());
    }

    /**
     * 根据实体编码和是否只维护历史版本查询模板
     *
     * @param number 实体编码
     * @param onlyHisVersion 是否只维护历史版本
     * @return 模板
     */
    public static DynamicObject[] getDataByAppScopeNumber(String number, boolean onlyHisVersion) {
        return getTemplateListByAppScope(number, onlyHisVersion);
    }

    /**
     * 根据中间表编码查询模板
     *
     * @param tableNumber 中间表编码
     * @return 模板，没有时为null
     */
    public static DynamicObject getInitTemplateByMidNumber(String tableNumber) {
        return new HRBaseServiceHelper(INIT_TEMPLATE)
                .queryOne(new QFilter[] {new QFilter("intermediatetable", "=", tableNumber)});
    }

    /**
     * 构建实体的字段树
     *
     * @param entityNumber 实体编码
     * @param fieldKeys 未使用，调用方传null（全部字段）
     */
    public void buildBillTreeFieldsExt(String entityNumber, Set<String> fieldKeys) {
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        DynamicObject top = addRow(0L, entityNumber, entityType.getCaption(), entityNumber);
        // The bill header comes first: its head row, the id key row, then the header fields.
        DynamicObject billHead = addRow(top.getLong("id"), entityNumber, RES_BILLHEAD_NAME, "billhead");
        billHead.set("istablehead", true);
        addRow(billHead.getLong("id"), "id", entityType.getProperty("id").getCaption(), "id");
        List<EntryProp> entries = new ArrayList<>();
        for (IDataEntityProperty property : entityType.getProperties().values()) {
            if (property instanceof EntryProp) {
                entries.add((EntryProp)property);
            } else if (!"id".equals(property.getName())) {
                addFieldRow(billHead.getLong("id"), property, property.getName());
            }
        }
        // Each entry follows with its head row, its key rows ("<entry>.id", and "<entry>.pid" for a
        // tree entry), then its fields, whose aliases are prefixed with the entry key.
        for (EntryProp entry : entries) {
            String entryKey = entry.getName();
            DynamicObject entryHead = addRow(top.getLong("id"), entryKey, entry.getCaption(), entryKey);
            entryHead.set("istablehead", true);
            DynamicObjectType itemType = entry.getItemType();
            addRow(entryHead.getLong("id"), entryKey + ".id", itemType.getProperty("id").getCaption(),
                    entryKey + "_id");
            if (entry.isTree()) {
                addRow(entryHead.getLong("id"), entryKey + ".pid", itemType.getProperty("pid").getCaption(),
                        entryKey + "_pid");
            }
            for (IDataEntityProperty property : itemType.getProperties().values()) {
                if (!"id".equals(property.getName()) && !"pid".equals(property.getName())) {
                    addFieldRow(entryHead.getLong("id"), property, entryKey + "_" + property.getName());
                }
            }
        }
    }

    /**
     * 获取构建的行
     *
     * @return 字段树的行
     */
    public List<DynamicObject> getDynamicObjectList() {
        return dynamicObjectList;
    }

    /**
     * 记录重新构建的行，供resetOrder排序
     *
     * @param rebuiltRows 重新构建的行
     */
    public void buildPlateFormMap(List<DynamicObject> rebuiltRows) {
        this.plateFormList = new ArrayList<>(rebuiltRows);
    }

    /**
     * 按已保存行的顺序排列重新构建的行
     *
     * @param savedRows 已保存的行
     * @return 重新构建的行：与已保存行匹配的按其顺序，新增的排在所属表的行之后，已删除的不再出现
     */
    public List<DynamicObject> resetOrder(DynamicObjectCollection savedRows) {
        Map<String, DynamicObject> aliasMap = new HashMap<>();
        Map<Long, DynamicObject> idMap = new HashMap<>();
        for (DynamicObject row : plateFormList) {
            aliasMap.put(row.getString("numberalias"), row);
            idMap.put(row.getLong("id"), row);
        }
        // Matched rows first, in the saved order; LinkedHashSet drops a second match of the same row.
        Set<DynamicObject> ordered = new LinkedHashSet<>();
        for (DynamicObject savedRow : savedRows) {
            DynamicObject row = aliasMap.get(savedRow.getString("numberalias"));
            if (row != null) {
                ordered.add(row);
            }
        }
        List<DynamicObject> result = new ArrayList<>(ordered);
        // New rows go right after the last row under their parent; they are taken in build order, so
        // a new parent is already placed when its children come.
        for (DynamicObject row : plateFormList) {
            if (ordered.contains(row)) {
                continue;
            }
            long pid = row.getLong("pid");
            int index = result.size();
            for (int pos = result.size() - 1; pos >= 0; --pos) {
                if (isSelfOrDescendant(result.get(pos), pid, idMap)) {
                    index = pos + 1;
                    break;
                }
            }
            result.add(index, row);
        }
        return result;
    }

    /**
     * 下载模板的导入Excel
     *
     * @param template 初始化导入模板
     * @param view 当前页面
     */
    public static void downloadTempExcel(DynamicObject template, IFormView view) {
        List<String[]> columns = new ArrayList<>();
        for (DynamicObject row : template.getDynamicObjectCollection("treeentryentity")) {
            if (row.getBoolean("isfield") && row.getBoolean("isimport")) {
                columns.add(new String[] {row.getString("numberalias"),
                        markMust(row.getString("entityname"), row.getBoolean("ismustinput"))});
            }
        }
        writeExcel(template.getString("intermediatetable"), columns, view);
    }

    /**
     * 下载实体（中间表）的导入Excel
     *
     * @param formNumber 实体编码
     * @param view 当前页面
     */
    public static void downloadTempExcel(String formNumber, IFormView view) {
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(formNumber);
        if (entityType == null) {
            view.showErrorNotification(RES_NO_MID_TABLE);
            return;
        }
        List<String[]> columns = new ArrayList<>();
        for (IDataEntityProperty property : entityType.getAllFields().values()) {
            if (property instanceof FieldProp && !(property instanceof EntryProp)
                    && !"id".equals(property.getName())) {
                columns.add(new String[] {property.getName(),
                        markMust(property.getCaption(), ((FieldProp)property).isMustInput())});
            }
        }
        writeExcel(formNumber, columns, view);
    }

    /**
     * Adds a field row: basedata fields are flagged and imported by their number.
     */
    private void addFieldRow(long pid, IDataEntityProperty property, String alias) {
        DynamicObject row = addRow(pid, property.getName(), property.getCaption(), alias);
        row.set("isfield", true);
        if (property instanceof IBasedataField) {
            row.set("isbasedata", true);
            row.set("importprop", "number");
        }
    }

    /**
     * Appends a row with a new id; a taken alias gets a numeric suffix, for example "name" then
     * "name_1".
     */
    private DynamicObject addRow(long pid, String entityNumber, String entityName, String alias) {
        String uniqueAlias = alias;
        for (int suffix = 1; !aliases.add(uniqueAlias); ++suffix) {
            uniqueAlias = alias + "_" + suffix;
        }
        DynamicObject row = new DynamicObject(entryType);
        row.set("id", DB.genLongId(tableName));
        row.set("pid", pid);
        row.set("entitynumber", entityNumber);
        row.set("entityname", entityName);
        row.set("numberalias", uniqueAlias);
        dynamicObjectList.add(row);
        return row;
    }

    /**
     * Whether the row is the row with that id or lies under it, following pid upward.
     */
    private static boolean isSelfOrDescendant(DynamicObject row, long ancestorId, Map<Long, DynamicObject> idMap) {
        DynamicObject current = row;
        while (current != null) {
            if (current.getLong("id") == ancestorId) {
                return true;
            }
            long pid = current.getLong("pid");
            current = pid == 0L ? null : idMap.get(pid);
        }
        return false;
    }

    /**
     * Mandatory captions get a leading "*".
     */
    private static String markMust(String caption, boolean mustInput) {
        return mustInput ? "*" + caption : caption;
    }

    /**
     * Writes one column per field, its alias in the first row and its caption in the second, to
     * "<table>.xlsx" in a new temporary directory, and hands that file to the view.
     */
    private static void writeExcel(String tableName, List<String[]> columns, IFormView view) {
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet();
            Row aliasRow = sheet.createRow(0);
            Row captionRow = sheet.createRow(1);
            for (int col = 0; col < columns.size(); ++col) {
                aliasRow.createCell(col).setCellValue(columns.get(col)[0]);
                captionRow.createCell(col).setCellValue(columns.get(col)[1]);
            }
            File file = Files.createTempDirectory("hric").resolve(
                    StringUtils.defaultIfBlank(tableName, INIT_TEMPLATE) + ".xlsx").toFile();
            try (OutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
            view.download(file.getAbsolutePath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
