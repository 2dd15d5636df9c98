// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;

/** The data of an open form; a real change of a value is told to the listener. */
public class AbstractFormDataModel implements IDataModel {
    private final MainEntityType type;
    private final Consumer<PropertyChangedArgs> listener;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private int initLevel;
    private boolean dataChanged;

    public AbstractFormDataModel(MainEntityType type, Consumer<PropertyChangedArgs> listener) {
        this.type = type;
        this.listener = listener;
        this.data = new DynamicObject(type);
    }

    public void setDataEntity(DynamicObject data) {
        this.data = data;
    }

    /** The row that an entry field without a row index means. */
    public int getCurrentRow(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    public void setCurrentRow(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public Object getValue(String name) {
        EntryProp entry = type.getEntryOf(name);
        return getValue(name, entry == null ? 0 : getCurrentRow(entry.getName()));
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        EntryProp entry = type.getEntryOf(name);
        if (entry == null) {
            return data.get(name);
        }
        DynamicObject row = getEntryRowEntity(entry.getName(), rowIndex);
        return row == null ? null : row.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        EntryProp entry = type.getEntryOf(name);
        setValue(name, value, entry == null ? 0 : getCurrentRow(entry.getName()));
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        IDataEntityProperty property = type.getAllFields().get(name);
        if (property == null) {
            throw new IllegalArgumentException("No field " + name + " on " + type.getName());
        }
        EntryProp entry = type.getEntryOf(name);
        DynamicObject target = data;
        if (entry != null) {
            target = data.getDynamicObjectCollection(entry.getName()).get(rowIndex);
            currentRows.put(entry.getName(), rowIndex);
        }
        Object oldValue = target.get(name);
        target.set(name, value);
        Object newValue = target.get(name);
        if (!same(oldValue, newValue)) {
            dataChanged = true;
            if (initLevel == 0) {
                listener.accept(new PropertyChangedArgs(property,
                        new ChangeData[] {new ChangeData(rowIndex, oldValue, newValue, target)}));
            }
        }
    }

    private static boolean same(Object oldValue, Object newValue) {
        return Objects.equals(key(oldValue), key(newValue));
    }

    private static Object key(Object value) {
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream().map(row -> String.valueOf(row.get("fbasedataid_id")))
                    .collect(Collectors.toList());
        }
        return value;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // includeEntry is ignored here and the same object is returned either way. On the
        // platform, the flag decides whether entry rows are loaded into the returned object.
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
        dataChanged = true;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        currentRows.put(entryKey, rows.size() - 1);
        dataChanged = true;
        return rows.size() - 1;
    }

    /** One new row per row of the setter, its values set field by field. */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int[] created = new int[setter.getRows().size()];
        for (int i = 0; i < created.length; i++) {
            created[i] = createNewEntryRow(entryKey);
            DynamicObject row = getEntryRowEntity(entryKey, created[i]);
            for (int field = 0; field < setter.getFields().size(); field++) {
                row.set(setter.getFields().get(field), setter.getRows().get(i)[field]);
            }
        }
        return created;
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel--;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }
}
