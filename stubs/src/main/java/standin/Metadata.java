// The stand-in host's metadata loader: entity types, forms and operations from metadata/<id>.json.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

/**
 * Loads JSON metadata from the classpath at metadata/<id>.json, caching each parsed file by path
 * and each built entity type by id. type() gives an entity an id property, its header fields, and
 * one collection per entry, each with id and seq. Kinds text, decimal, integer, long, boolean,
 * date and combo become plain fields. A kind starting with "mul:" becomes a collection of rows
 * that each reference the rest of the kind, and any other kind becomes a reference to the entity
 * it names.
 */
public final class Metadata {

    private static final Map<String, JSONObject> JSONS = new ConcurrentHashMap<>();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Metadata() {
    }

    public static boolean exists(String id) {
        return id != null && Metadata.class.getClassLoader().getResource("metadata/" + id + ".json") != null;
    }

    /** The metadata file of an entity or form; fails when there is none. */
    public static JSONObject json(String id) {
        return file("metadata/" + id + ".json");
    }

    /** A JSON file on the classpath (metadata, conversion rules), read once. */
    public static JSONObject file(String path) {
        return JSONS.computeIfAbsent(path, k -> {
            try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream(k)) {
                if (in == null) {
                    throw new IllegalArgumentException("no metadata file " + k);
                }
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static MainEntityType type(String id) {
        MainEntityType type = TYPES.get(id);
        if (type == null) {
            JSONObject json = json(id);
            type = new MainEntityType(id);
            type.setAlias(json.getString("table"));
            if (json.containsKey("billno")) {
                type.setBillNo(json.getString("billno"));
            }
            type.addProperty(new DynamicProperty("id", "long"));
            addFields(type, json.getJSONObject("fields"));
            JSONObject entries = json.getJSONObject("entries");
            if (entries != null) {
                for (String name : entries.keySet()) {
                    EntryType entry = entries.getJSONObject(name).getBooleanValue("link") ? new LinkEntryType(name) : new EntryType(name);
                    entry.addProperty(new DynamicProperty("id", "long"));
                    entry.addProperty(new DynamicProperty("seq", "integer"));
                    addFields(entry, entries.getJSONObject(name).getJSONObject("fields"));
                    type.addProperty(new EntryProp(name, entry, false));
                }
            }
            TYPES.putIfAbsent(id, type);
            type = TYPES.get(id);
        }
        return type;
    }

    /** The type a reference or a collection property leads to, or null for a plain field. */
    public static DynamicObjectType targetType(IDataEntityProperty p) {
        if (p instanceof BasedataProp) {
            return ((BasedataProp) p).getComplexType();
        }
        return p instanceof EntryProp ? ((EntryProp) p).getItemType() : null;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            type.addProperty(field(f.getKey(), String.valueOf(f.getValue())));
        }
    }

    private static DynamicProperty field(String name, String kind) {
        switch (kind) {
            case "text": case "decimal": case "integer": case "long": case "boolean": case "date": case "combo":
                return new DynamicProperty(name, kind);
            default:
                if (kind.startsWith("mul:")) {
                    DynamicObjectType row = new DynamicObjectType(name);
                    row.addProperty(new DynamicProperty("id", "long"));
                    row.addProperty(new BasedataProp("fbasedataid", kind.substring(4)));
                    return new EntryProp(name, row, true);
                }
                return new BasedataProp(name, kind);
        }
    }
}
