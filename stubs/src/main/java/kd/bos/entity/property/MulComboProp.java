// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.ValueMapItem;

/** Several combo values, comma-joined. */
public class MulComboProp extends ComboProp {
    public MulComboProp(String name, String caption, List<ValueMapItem> comboItems) {
        super(name, caption, comboItems);
    }
}
