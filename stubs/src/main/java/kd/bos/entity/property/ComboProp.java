// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
    private final List<ValueMapItem> comboItems;

    public ComboProp(String name, String caption, List<ValueMapItem> comboItems) {
        super(name, caption);
        this.comboItems = comboItems;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    @Override
    public Object defaultValue(DynamicObject owner) {
        return "";
    }

    @Override
    public Object convert(Object value) {
        return value == null ? "" : value.toString();
    }
}
