// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** A field of a schema: its key, caption, default value and how a value given for it is read. */
public abstract class FieldProp implements IDataEntityProperty {
    private final String name;
    private final String caption;
    private DynamicObjectType parent;
    private boolean mustInput;

    protected FieldProp(String name, String caption) {
        this.name = name;
        this.caption = caption;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCaption() {
        return caption;
    }

    @Override
    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The value a new row holds. */
    public Object defaultValue(DynamicObject owner) {
        return null;
    }

    /** The value stored when this one is given. */
    public Object convert(Object value) {
        return value;
    }
}
