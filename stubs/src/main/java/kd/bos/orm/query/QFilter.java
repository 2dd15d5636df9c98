// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/** A condition on one property (`=`, `!=`, `in`, `not in`), and-ed with others; evaluated against stored rows. */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            ands.add(other);
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the row passes this condition and every and-ed one. */
    public boolean test(DynamicObject row) {
        Object actual = text(valueAt(row, property));
        boolean pass;
        switch (cp) {
            case "=":
                pass = Objects.equals(actual, text(value));
                break;
            case "!=":
            case "<>":
                pass = !Objects.equals(actual, text(value));
                break;
            case "in":
            case "not in":
                Collection<?> options = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
                pass = options != null && options.stream().anyMatch(option -> Objects.equals(actual, text(option)));
                pass = "in".equals(cp) == pass;
                break;
            // Only =, !=, <>, in and not in are evaluated in this stub; any other comparison, such
            // as > or like, throws here, while the platform's QFilter accepts those comparisons.
            default:
                throw new UnsupportedOperationException("Comparison " + cp);
        }
        return pass && ands.stream().allMatch(filter -> filter.test(row));
    }

    public static boolean testAll(DynamicObject row, QFilter[] filters) {
        return filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row));
    }

    private static Object valueAt(DynamicObject row, String path) {
        try {
            return row.get(path);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Basedata by its id; numbers and strings by their text. */
    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value)
                + (ands.isEmpty() ? "" : " and " + ands);
    }
}
