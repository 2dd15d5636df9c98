// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** An entry (a tree entry when its rows carry `pid`). */
public class EntryProp extends FieldProp {
    private final DynamicObjectType itemType;
    private final boolean tree;

    public EntryProp(String name, String caption, DynamicObjectType itemType, boolean tree) {
        super(name, caption);
        this.itemType = itemType;
        this.tree = tree;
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
