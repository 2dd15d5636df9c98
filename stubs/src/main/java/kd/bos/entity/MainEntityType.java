// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

/** An entity or form read from its schema file. */
public class MainEntityType extends DynamicObjectType {
    private final String caption;
    private final String app;
    private final List<String> inherits;
    private final List<String> plugins;
    private final Map<String, List<String>> operations;

    public MainEntityType(String number, String caption, String app, List<String> inherits, List<String> plugins,
            Map<String, List<String>> operations) {
        super(number);
        this.caption = caption;
        this.app = app;
        this.inherits = inherits;
        this.plugins = plugins;
        this.operations = operations;
    }

    public String getCaption() {
        return caption;
    }

    /** The number of the app the entity belongs to. */
    public String getAppNumber() {
        return app;
    }

    /** The numbers of the entities this one inherits from, nearest last. */
    public List<String> getInherits() {
        return inherits;
    }

    /** The design id of the entity. */
    public String getDEntityId() {
        return "dt_" + getName();
    }

    public List<String> getPlugins() {
        return plugins;
    }

    public List<String> getOperationPlugins(String operationKey) {
        return operations.getOrDefault(operationKey, java.util.Collections.emptyList());
    }

    /** Every field of the header and of the entries, by key. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty property : getProperties().values()) {
            fields.put(property.getName(), property);
            if (property instanceof EntryProp) {
                fields.putAll(((EntryProp) property).getItemType().getProperties());
            }
        }
        return fields;
    }

    /** The entry holding that field, or null for a header field. */
    public EntryProp getEntryOf(String fieldName) {
        if (getProperties().containsKey(fieldName)) {
            return null;
        }
        for (IDataEntityProperty property : getProperties().values()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperty(fieldName) != null) {
                return (EntryProp) property;
            }
        }
        return null;
    }
}
