// The stand-in host's value conversions, shared by the data model, the store and filters.
package standin;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public final class Values {

    private Values() {
    }

    /** A pk in its stored form: numbers and numeric texts become Long, objects give their pk. */
    public static Object pk(Object value) {
        if (value instanceof DynamicObject) {
            return pk(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("-?\\d+")) {
            return Long.valueOf((String) value);
        }
        return value;
    }

    public static boolean isEmptyPk(Object pk) {
        return pk == null || "".equals(pk) || Long.valueOf(0L).equals(pk(pk));
    }

    public static Object convert(String kind, Object value) {
        if (value == null) {
            return null;
        }
        switch (kind) {
            case "decimal": return toDecimal(value);
            case "integer": return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : toDecimal(value).intValue();
            case "long": return toDecimal(value).longValue();
            case "boolean": return toBoolean(value);
            case "date": return toDate(value);
            case "text": case "combo": return value instanceof String ? value : String.valueOf(value);
            default: return value;
        }
    }

    public static Object defaultOf(String kind) {
        switch (kind) {
            case "decimal": return BigDecimal.ZERO;
            case "integer": return 0;
            case "long": return 0L;
            case "boolean": return Boolean.FALSE;
            case "text": case "combo": return "";
            default: return null;
        }
    }

    public static BigDecimal toDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof DynamicObject) {
            return toDecimal(pk(value));
        }
        String text = value.toString().trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : text.length() == 8 ? "yyyyMMdd" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /** A filter value as a list: a collection, an array or a single value. */
    public static List<Object> asList(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    /** Equality across stored forms: booleans against "1"/"0", numbers against numeric texts, objects by pk. */
    public static boolean same(Object a, Object b) {
        a = a instanceof DynamicObject ? pk(a) : a;
        b = b instanceof DynamicObject ? pk(b) : b;
        if (a == null || b == null) {
            return a == b || "".equals(a) || "".equals(b);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return toBoolean(a) == toBoolean(b);
        }
        Integer c = compare(a, b);
        return c != null ? c == 0 : a.toString().equals(b.toString());
    }

    /** Order of two values of one kind (numbers, dates, texts); null when they cannot be ordered. */
    public static Integer compare(Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        if (isNumeric(a) && isNumeric(b)) {
            return toDecimal(a).compareTo(toDecimal(b));
        }
        if (a instanceof Date || b instanceof Date) {
            return toDate(a).compareTo(toDate(b));
        }
        if (a instanceof Number || b instanceof Number) {
            return null;
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean isNumeric(Object v) {
        return v instanceof Number || v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?");
    }
}
