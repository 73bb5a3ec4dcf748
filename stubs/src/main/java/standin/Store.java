// Part of the host stand-in: the in-memory data store, entity name -> rows, one per run.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();

    private Store() {
    }

    public static Map<String, List<DynamicObject>> tables() {
        return TABLES;
    }

    public static void clear() {
        TABLES.clear();
    }

    private static List<DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, key -> new ArrayList<>());
    }

    /** Copies of the rows that pass every filter; null filters are left out. */
    public static DynamicObject[] query(String entity, QFilter[] filters) {
        List<QFilter> active = filters == null ? List.of()
                : Arrays.stream(filters).filter(Objects::nonNull).collect(Collectors.toList());
        return table(entity).stream()
                .filter(row -> active.stream().allMatch(filter -> filter.test(row)))
                .map(DynamicObject::copy)
                .toArray(DynamicObject[]::new);
    }

    /** Stores a copy; a row with id 0 first gets a new id, a row with a stored id replaces it. */
    public static void save(String entity, DynamicObject row) {
        if (row.getLong("id") == 0L) {
            row.set("id", ID.genLongId());
        }
        List<DynamicObject> rows = table(entity);
        rows.removeIf(stored -> stored.getLong("id") == row.getLong("id"));
        rows.add(row.copy());
    }

    public static void delete(String entity, QFilter[] filters) {
        List<Long> ids = Arrays.stream(query(entity, filters)).map(row -> row.getLong("id")).collect(Collectors.toList());
        table(entity).removeIf(row -> ids.contains(row.getLong("id")));
    }

    /**
     * The rows of a pseudo-entity that answer a question: for each asked field, the row holds the
     * asked value or leaves the field empty (then it answers for any value).
     */
    public static List<DynamicObject> answering(String entity, Map<String, Object> asked) {
        return table(entity).stream()
                .filter(row -> asked.entrySet().stream().allMatch(entry -> {
                    Object held = row.get(entry.getKey());
                    held = held instanceof DynamicObject ? ((DynamicObject) held).get("id") : held;
                    return held == null || "".equals(held) || String.valueOf(held).equals(String.valueOf(entry.getValue()));
                }))
                .collect(Collectors.toList());
    }

    /** Whether a row of the permission pseudo-entity standin_orgperm grants every org. */
    public static boolean grantsAllOrgs(List<DynamicObject> rows) {
        return rows.stream().anyMatch(row -> row.getBoolean("allorgs"));
    }

    /** The org ids that rows of the permission pseudo-entity standin_orgperm grant. */
    public static List<Long> grantedOrgs(List<DynamicObject> rows) {
        return rows.stream().map(row -> row.getLong("org")).filter(id -> id != 0L).distinct().collect(Collectors.toList());
    }
}
