// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package standin;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;

/** The schemas: `metadata/<number>.json` on the class path, and entities registered at run time. */
public final class Metadata {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static volatile boolean scanned;

    private Metadata() {
    }

    /** The entity or form of that number, or null when no schema names it. */
    public static MainEntityType get(String number) {
        if (number == null) {
            return null;
        }
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata/" + number + ".json")) {
                if (in == null) {
                    return null;
                }
                type = register(MAPPER.readValue(in, Map.class));
            } catch (java.io.IOException e) {
                throw new IllegalStateException("Bad schema " + number, e);
            }
        }
        return type;
    }

    /** Every schema on the class path and every registered entity. */
    public static Collection<MainEntityType> all() {
        if (!scanned) {
            for (String number : schemaNumbers()) {
                get(number);
            }
            scanned = true;
        }
        return new ArrayList<>(TYPES.values());
    }

    /** Builds the entity of that schema and makes it known. */
    @SuppressWarnings("unchecked")
    public static MainEntityType register(Map<String, Object> schema) {
        String number = (String) schema.get("number");
        String caption = (String) schema.getOrDefault("name", number);
        List<String> inherits = (List<String>) schema.getOrDefault("inherits", Collections.emptyList());
        List<String> plugins = (List<String>) schema.getOrDefault("plugins", Collections.emptyList());
        Map<String, List<String>> operations =
                (Map<String, List<String>>) schema.getOrDefault("operations", Collections.emptyMap());
        String app = (String) schema.get("app");
        MainEntityType type = "basedata".equals(schema.get("kind"))
                ? new BasedataEntityType(number, caption, app, inherits, plugins, operations)
                : new MainEntityType(number, caption, app, inherits, plugins, operations);
        type.addProperty(Boolean.TRUE.equals(schema.get("stringkey")) ? new TextProp("id", "ID") : new LongProp("id", "ID"));
        addFields(type, (List<Map<String, Object>>) schema.get("fields"));
        for (Map<String, Object> entry : (List<Map<String, Object>>) schema.getOrDefault("entries", Collections.emptyList())) {
            String key = (String) entry.get("key");
            boolean tree = Boolean.TRUE.equals(entry.get("tree"));
            DynamicObjectType rowType = new DynamicObjectType(key);
            rowType.addProperty(new LongProp("id", "ID"));
            if (tree) {
                rowType.addProperty(new LongProp("pid", "PID"));
            }
            addFields(rowType, (List<Map<String, Object>>) entry.get("fields"));
            type.addProperty(new EntryProp(key, (String) entry.getOrDefault("name", key), rowType, tree,
                    !Boolean.FALSE.equals(entry.get("stored"))));
        }
        TYPES.put(number, type);
        return type;
    }

    @SuppressWarnings("unchecked")
    private static void addFields(DynamicObjectType type, List<Map<String, Object>> fields) {
        if (fields == null) {
            return;
        }
        for (Map<String, Object> field : fields) {
            String key = (String) field.get("key");
            String caption = (String) field.getOrDefault("name", key);
            String entity = (String) field.get("entity");
            List<ValueMapItem> items = new ArrayList<>();
            for (Map<String, Object> item : (List<Map<String, Object>>) field.getOrDefault("items", Collections.emptyList())) {
                items.add(new ValueMapItem((String) item.get("value"), new LocaleString((String) item.get("name"))));
            }
            FieldProp property;
            switch ((String) field.getOrDefault("type", "text")) {
                case "textarea": property = new TextAreaProp(key, caption); break;
                case "integer": property = new IntegerProp(key, caption); break;
                case "decimal": property = new DecimalProp(key, caption); break;
                case "boolean": property = new BooleanProp(key, caption); break;
                case "date": property = new DateTimeProp(key, caption); break;
                case "combo": property = new ComboProp(key, caption, items); break;
                case "mulcombo": property = new MulComboProp(key, caption, items); break;
                case "basedata": property = new BasedataProp(key, caption, entity, (String) field.get("entityfield")); break;
                case "mulbasedata": property = new MulBasedataProp(key, caption, entity); break;
                case "text": property = new TextProp(key, caption); break;
                default: throw new IllegalArgumentException("Unknown field type of " + key);
            }
            property.setMustInput(Boolean.TRUE.equals(field.get("must")));
            type.addProperty(property);
        }
    }

    private static List<String> schemaNumbers() {
        List<String> numbers = new ArrayList<>();
        try {
            Enumeration<URL> roots = Metadata.class.getClassLoader().getResources("metadata");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    File[] files = new File(root.toURI()).listFiles((dir, name) -> name.endsWith(".json"));
                    for (File file : files == null ? new File[0] : files) {
                        numbers.add(file.getName().replace(".json", ""));
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    Enumeration<JarEntry> entries = ((JarURLConnection) root.openConnection()).getJarFile().entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith("metadata/") && name.endsWith(".json")) {
                            numbers.add(name.substring("metadata/".length(), name.length() - ".json".length()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list the schemas", e);
        }
        return numbers;
    }
}
