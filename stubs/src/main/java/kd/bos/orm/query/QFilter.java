// Stand-in for the host platform's ORM filter, evaluated against the stand-in store's rows.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    /** Filters joined to this one, each with "and" or "or", applied from left to right. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    /** Whether a row satisfies this filter and those joined to it. */
    public boolean test(DynamicObject row) {
        boolean result = compare(normalize(row.get(property)));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "in":
                return values().stream().anyMatch(item -> same(actual, item));
            case "not in":
                return values().stream().noneMatch(item -> same(actual, item));
            case ">=":
                return actual != null && order(actual, value) >= 0;
            case "<=":
                return actual != null && order(actual, value) <= 0;
            default:
                // Only five operators are handled here; the host's QFilter also takes others, such
                // as "!=", ">", "<", "like" and "is null", which throw in this stub.
                throw new IllegalArgumentException("operator not supported: " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
    }

    /** A reference compares by its id, a whole number as a long. */
    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).get("id");
        }
        return value;
    }

    private static boolean same(Object actual, Object expected) {
        Object left = normalize(actual);
        Object right = normalize(expected);
        if (left == null || right == null) {
            return left == right;
        }
        if (left instanceof Number && right instanceof Number) {
            return ((Number) left).longValue() == ((Number) right).longValue();
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).getTime() == ((Date) right).getTime();
        }
        return left.toString().equals(right.toString());
    }

    private static int order(Object actual, Object expected) {
        Object right = normalize(expected);
        if (actual instanceof Date && right instanceof Date) {
            return ((Date) actual).compareTo((Date) right);
        }
        if (actual instanceof Number && right instanceof Number) {
            return Long.compare(((Number) actual).longValue(), ((Number) right).longValue());
        }
        return actual.toString().compareTo(String.valueOf(right));
    }
}
