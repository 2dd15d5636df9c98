// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

/** A reference to one row of another entity; an id given for it is looked up. */
public class BasedataProp extends FieldProp implements IBasedataField {
    private final String baseEntityId;

    public BasedataProp(String name, String caption, String baseEntityId) {
        super(name, caption);
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        return Store.loadRef(baseEntityId, value);
    }
}
