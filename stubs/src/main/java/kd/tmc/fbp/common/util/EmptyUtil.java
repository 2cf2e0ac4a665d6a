// Replacement for the base library's EmptyUtil.
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class EmptyUtil {

    /**
     * Null, an empty string, collection, map or array, and a data object of no entity (a blank new
     * DynamicObject()) are empty; an unsaved entry row is not (DownRuleEdit reads the org rows of a
     * rule being entered).
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getDataEntityType().getProperties().isEmpty();
        }
        return false;
    }

    public static boolean isNoEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
