// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class DecimalProp extends FieldProp {
    public DecimalProp(String name, String caption) {
        super(name, caption);
    }

    @Override
    public Object defaultValue(DynamicObject owner) {
        return BigDecimal.ZERO;
    }

    @Override
    public Object convert(Object value) {
        return value == null || value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
    }
}
