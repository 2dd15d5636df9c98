// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

/** A Long key: `id` and `pid`. */
public class LongProp extends FieldProp {
    public LongProp(String name, String caption) {
        super(name, caption);
    }

    @Override
    public Object defaultValue(DynamicObject owner) {
        return 0L;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }
}
