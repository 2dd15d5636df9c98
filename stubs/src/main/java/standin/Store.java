// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package standin;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

/**
 * The in-memory data: rows per entity (basedata kept by id), permission grants per entity and app parameters,
 * loaded from JSON data files. Reads hand out copies.
 */
public final class Store {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Map<String, List<Map<String, Object>>> ROWS = new ConcurrentHashMap<>();
    private static final Map<String, AtomicLong> IDS = new ConcurrentHashMap<>();
    private static Map<String, List<String>> grants = new HashMap<>();
    private static Map<String, Map<String, Object>> params = new HashMap<>();
    private static final int DEPTH = 3;

    private Store() {
    }

    /** Forgets all data. */
    public static synchronized void reset() {
        ROWS.clear();
        grants = new HashMap<>();
        params = new HashMap<>();
    }

    /**
     * Loads a data file (a path, else a class path resource): {"rows": {entity: [row]}, "grants": {entity:
     * [permission item]}, "params": {app: {key: value}}}. Rows are added (a row with the same id replaces the
     * stored one); grants and params replace the current ones when the file has them.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void load(String source) throws java.io.IOException {
        File file = new File(source);
        Map<String, Object> data;
        if (file.isFile()) {
            data = MAPPER.readValue(Files.readAllBytes(file.toPath()), Map.class);
        } else {
            try (InputStream in = Store.class.getClassLoader().getResourceAsStream(source)) {
                if (in == null) {
                    throw new java.io.FileNotFoundException(source);
                }
                data = MAPPER.readValue(in, Map.class);
            }
        }
        Map<String, List<Map<String, Object>>> rows =
                (Map<String, List<Map<String, Object>>>) data.getOrDefault("rows", new HashMap<>());
        for (Map.Entry<String, List<Map<String, Object>>> entity : rows.entrySet()) {
            if (Metadata.get(entity.getKey()) == null) {
                throw new IllegalArgumentException("No schema for " + entity.getKey());
            }
            for (Map<String, Object> row : entity.getValue()) {
                put(entity.getKey(), row);
            }
        }
        if (data.containsKey("grants")) {
            grants = (Map<String, List<String>>) data.get("grants");
        }
        if (data.containsKey("params")) {
            params = (Map<String, Map<String, Object>>) data.get("params");
        }
    }

    /** The next id of that table. */
    public static long genId(String table) {
        return IDS.computeIfAbsent(table, key -> new AtomicLong(100000)).incrementAndGet();
    }

    public static boolean isGranted(String entity, String permItem) {
        return grants.getOrDefault(entity, new ArrayList<>()).contains(permItem);
    }

    public static Object getParameter(String app, String key) {
        return params.getOrDefault(app, new HashMap<>()).get(key);
    }

    /** Copies of the rows of that entity that pass the filters. */
    public static List<DynamicObject> query(String entity, QFilter[] filters) {
        MainEntityType type = Metadata.get(entity);
        if (type == null) {
            throw new IllegalArgumentException("No schema for " + entity);
        }
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> row : rows(entity)) {
            DynamicObject obj = toObject(type, row, DEPTH);
            if (QFilter.testAll(obj, filters)) {
                result.add(obj);
            }
        }
        return result;
    }

    /** A copy of the row of that entity whose id has that text, or null. */
    public static DynamicObject loadRef(String entity, Object id) {
        return loadRef(entity, id, DEPTH);
    }

    /** Saves a bill or basedata row: ids are assigned where they are 0, then a copy is stored. */
    public static synchronized Object save(DynamicObject obj) {
        MainEntityType type = (MainEntityType) obj.getDataEntityType();
        if (obj.getLong("id") == 0L && !(obj.get("id") instanceof String)) {
            obj.set("id", genId(type.getName()));
        }
        for (IDataEntityProperty property : type.getProperties().values()) {
            if (property instanceof EntryProp) {
                for (DynamicObject row : obj.getDynamicObjectCollection(property.getName())) {
                    if (row.getLong("id") == 0L) {
                        row.set("id", genId(type.getName() + "." + property.getName()));
                    }
                }
            }
        }
        put(type.getName(), toMap(obj));
        return obj.getPkValue();
    }

    private static void put(String entity, Map<String, Object> row) {
        List<Map<String, Object>> rows = ROWS.computeIfAbsent(entity, key -> new ArrayList<>());
        rows.removeIf(old -> Objects.equals(String.valueOf(old.get("id")), String.valueOf(row.get("id"))));
        rows.add(row);
    }

    private static List<Map<String, Object>> rows(String entity) {
        if ("bos_entityobject".equals(entity)) {
            return entityObjects();
        }
        synchronized (Store.class) {
            return new ArrayList<>(ROWS.getOrDefault(entity, new ArrayList<>()));
        }
    }

    /** One row per known entity: id and number, name, app, design id. */
    private static List<Map<String, Object>> entityObjects() {
        List<Map<String, Object>> result = new ArrayList<>();
        for (MainEntityType type : Metadata.all()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", type.getName());
            row.put("number", type.getName());
            row.put("name", type.getCaption());
            row.put("dentityid", type.getDEntityId());
            row.put("bizappid", rows("bos_bizapp").stream().filter(app -> Objects.equals(app.get("number"),
                    type.getAppNumber())).map(app -> app.get("id")).findFirst().orElse(null));
            result.add(row);
        }
        return result;
    }

    private static DynamicObject loadRef(String entity, Object id, int depth) {
        MainEntityType type = Metadata.get(entity);
        if (type == null || id == null) {
            return null;
        }
        for (Map<String, Object> row : rows(entity)) {
            if (String.valueOf(row.get("id")).equals(String.valueOf(id))) {
                return toObject(type, row, depth);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject toObject(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type,
            Map<String, Object> row, int depth) {
        DynamicObject obj = new DynamicObject(type);
        for (IDataEntityProperty property : type.getProperties().values()) {
            if (!row.containsKey(property.getName())) {
                continue;
            }
            Object value = row.get(property.getName());
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(property.getName());
                for (Map<String, Object> entryRow : (List<Map<String, Object>>) value) {
                    rows.add(toObject(((EntryProp) property).getItemType(), entryRow, depth));
                }
            } else if (property instanceof BasedataProp) {
                obj.set(property.getName(), ref(((BasedataProp) property).getBaseEntityId(row::get), value, depth));
            } else if (property instanceof MulBasedataProp) {
                List<Object> refs = new ArrayList<>();
                for (Object id : (Collection<Object>) value) {
                    refs.add(ref(((MulBasedataProp) property).getBaseEntityId(), id, depth));
                }
                obj.set(property.getName(), refs);
            } else {
                obj.set(property.getName(), value);
            }
        }
        return obj;
    }

    /** A referenced row; past the depth only its id. */
    private static DynamicObject ref(String entity, Object id, int depth) {
        if (id == null) {
            return null;
        }
        if (depth > 0) {
            return loadRef(entity, id, depth - 1);
        }
        MainEntityType type = Metadata.get(entity);
        DynamicObject shallow = new DynamicObject(type);
        shallow.set("id", id);
        return shallow;
    }

    private static Map<String, Object> toMap(DynamicObject obj) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (IDataEntityProperty property : obj.getDynamicObjectType().getProperties().values()) {
            Object value = obj.get(property.getName());
            if (property instanceof EntryProp && !((EntryProp) property).isStored()) {
                continue;
            } else if (property instanceof EntryProp) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject entryRow : (DynamicObjectCollection) value) {
                    rows.add(toMap(entryRow));
                }
                value = rows;
            } else if (property instanceof BasedataProp) {
                value = value == null ? null : ((DynamicObject) value).getPkValue();
            } else if (property instanceof MulBasedataProp) {
                List<Object> ids = new ArrayList<>();
                for (DynamicObject ref : (DynamicObjectCollection) value) {
                    ids.add(ref.get("fbasedataid_id"));
                }
                value = ids;
            }
            row.put(property.getName(), value);
        }
        return row;
    }
}
