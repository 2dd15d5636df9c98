// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.property;

import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

/**
 * A reference to one row of another entity; an id given for it is looked up. The schema may name a field of the
 * same row that holds the referenced entity's number (then the schema's entity is the one when that is empty).
 */
public class BasedataProp extends FieldProp implements IBasedataField {
    private final String baseEntityId;
    private final String entityField;

    public BasedataProp(String name, String caption, String baseEntityId) {
        this(name, caption, baseEntityId, null);
    }

    public BasedataProp(String name, String caption, String baseEntityId, String entityField) {
        super(name, caption);
        this.baseEntityId = baseEntityId;
        this.entityField = entityField;
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** The entity referenced from a row (read by field name): the one its entity field names, else the schema's. */
    public String getBaseEntityId(Function<String, Object> row) {
        Object named = entityField == null ? null : row.apply(entityField);
        return named == null || "".equals(named) ? baseEntityId : named.toString();
    }

    @Override
    public Object convert(Object value) {
        return convert(value, field -> null);
    }

    /** The value stored on that row when this one is given. */
    public Object convert(Object value, Function<String, Object> row) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        return Store.loadRef(getBaseEntityId(row), value);
    }
}
