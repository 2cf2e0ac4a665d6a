// Stand-in for the host platform's SerializationUtils: JSON through fastjson.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;

public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(plain(obj));
    }

    /** Maps come back as HashMap subclasses with integral numbers as Long. */
    public static <T> T fromJsonString(String json, Class<T> type) {
        if (Map.class.isAssignableFrom(type)) {
            return type.cast(longs(JSON.parseObject(json)));
        }
        return JSON.parseObject(json, type);
    }

    private static Object longs(Object obj) {
        if (obj instanceof Map) {
            Map<Object, Object> map = new HashMap<>();
            ((Map<?, ?>) obj).forEach((k, v) -> map.put(k, longs(v)));
            return map;
        }
        if (obj instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) obj).forEach(o -> list.add(longs(o)));
            return list;
        }
        return obj instanceof Integer ? Long.valueOf((Integer) obj) : obj;
    }

    /** Records become maps of their values (references as pks), so they serialise without their types. */
    private static Object plain(Object obj) {
        if (obj instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) obj).getDataStorage().forEach((k, v) -> map.put(k,
                    v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : plain(v)));
            return map;
        }
        if (obj instanceof Collection && ((Collection<?>) obj).stream().anyMatch(o -> o instanceof DynamicObject)) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) obj).forEach(o -> list.add(plain(o)));
            return list;
        }
        return obj;
    }
}
