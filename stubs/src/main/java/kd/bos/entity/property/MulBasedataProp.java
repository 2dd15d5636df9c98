// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** References to several rows: rows [pkid, fbasedataid, fbasedataid_id]. */
public class MulBasedataProp extends FieldProp implements IBasedataField {
    private final String baseEntityId;
    private final DynamicObjectType itemType;

    public MulBasedataProp(String name, String caption, String baseEntityId) {
        super(name, caption);
        this.baseEntityId = baseEntityId;
        itemType = new DynamicObjectType(name);
        itemType.addProperty(new LongProp("pkid", null));
        itemType.addProperty(new BasedataProp("fbasedataid", caption, baseEntityId));
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    @Override
    public Object defaultValue(DynamicObject owner) {
        return new DynamicObjectCollection(itemType, owner);
    }

    /** Takes a collection of rows as it is, or builds rows from ids or referenced objects. */
    @Override
    public Object convert(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType, null);
        Collection<?> refs = value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value == null ? Arrays.asList() : (Collection<?>) value;
        for (Object ref : refs) {
            rows.addNew().set("fbasedataid", ref);
        }
        return rows;
    }
}
