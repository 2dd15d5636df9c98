// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** An entry (a tree entry when its rows carry `pid`). */
public class EntryProp extends FieldProp {
    private final DynamicObjectType itemType;
    private final boolean tree;
    private final boolean stored;

    public EntryProp(String name, String caption, DynamicObjectType itemType, boolean tree, boolean stored) {
        super(name, caption);
        this.itemType = itemType;
        this.tree = tree;
        this.stored = stored;
    }

    /** False for an entry that the form fills from other fields and that is not saved. */
    public boolean isStored() {
        return stored;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public boolean isTree() {
        return tree;
    }

    @Override
    public Object defaultValue(DynamicObject owner) {
        return new DynamicObjectCollection(itemType, owner);
    }
}
