// Stand-in for the host platform's QFilter: a condition on a field path, joined with and/or.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

import standin.Values;

public class QFilter implements Serializable {

    private final String property;
    private final String cp;
    private final Object value;
    /** Filters joined to this one, in order: {"and"|"or", QFilter}; evaluated left to right. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The field paths this filter and its joined filters read. */
    public void collectProperties(Set<String> into) {
        into.add(property);
        nests.forEach(n -> ((QFilter) n[1]).collectProperties(into));
    }

    /** Whether a record matches, given the values each path reaches on it (any of them may match). */
    public boolean test(Function<String, List<Object>> valuesOf) {
        // The platform turns filters into SQL run by the database; this stub evaluates them in
        // memory against the values the caller passes in.
        boolean result = matches(valuesOf.apply(property));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(valuesOf);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean matches(List<Object> found) {
        switch (cp) {
            case "is null":
                return found.isEmpty() || found.stream().anyMatch(v -> v == null || "".equals(v));
            case "is not null":
                return found.stream().anyMatch(v -> v != null && !"".equals(v));
            case "=":
                return found.stream().anyMatch(v -> Values.same(v, value));
            case "!=": case "<>":
                return found.stream().anyMatch(v -> !Values.same(v, value));
            case "in":
                return found.stream().anyMatch(v -> Values.asList(value).stream().anyMatch(x -> Values.same(v, x)));
            case "not in":
                return found.stream().anyMatch(v -> Values.asList(value).stream().noneMatch(x -> Values.same(v, x)));
            case ">": case ">=": case "<": case "<=":
                return found.stream().anyMatch(v -> order(Values.compare(v instanceof kd.bos.dataentity.entity.DynamicObject ? Values.pk(v) : v, value)));
            case "like":
                Pattern p = Pattern.compile(Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
                return found.stream().anyMatch(v -> v != null && p.matcher(v.toString()).matches());
            default:
                throw new IllegalArgumentException("compare operator " + cp + " is not supported");
        }
    }

    private boolean order(Integer c) {
        if (c == null) {
            return false;
        }
        switch (cp) {
            case ">": return c > 0;
            case ">=": return c >= 0;
            case "<": return c < 0;
            default: return c <= 0;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + value);
        nests.forEach(n -> sb.append(' ').append(n[0]).append(' ').append(n[1]));
        return sb.toString();
    }
}
