// Stand-in for the host platform's DynamicObject: a map of properties with dotted-path reads.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObjectType getDataEntityType() {
        return new DynamicObjectType(entityName, values);
    }

    public DynamicObjectType getDynamicObjectType() {
        return getDataEntityType();
    }

    /** Reads a property; "a.b.c" walks references. A reference held as a bare id answers "id". */
    public Object get(String path) {
        Object current = this;
        for (String key : path.split("\\.")) {
            if (current instanceof DynamicObject) {
                current = ((DynamicObject) current).values.get(key);
            } else if (current instanceof Number && "id".equals(key)) {
                return current;
            } else {
                return null;
            }
        }
        return current;
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : value != null && ("true".equals(value.toString()) || "1".equals(value.toString()));
    }

    public String getString(String path) {
        Object value = get(path);
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value == null ? null : value.toString();
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object value = get(path);
        return value == null ? new DynamicObjectCollection() : (DynamicObjectCollection) value;
    }

    public ILocaleString getLocaleString(String path) {
        Object value = get(path);
        return value instanceof ILocaleString ? (ILocaleString) value : ILocaleString.of(value == null ? null : value.toString());
    }

    /** A deep copy: references and entry rows are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        values.forEach((key, value) -> copy.values.put(key, copyValue(value)));
        return copy;
    }

    static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
            return rows;
        }
        return value;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
