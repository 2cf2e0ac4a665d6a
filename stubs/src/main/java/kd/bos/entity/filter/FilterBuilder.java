// Stand-in for the host platform's FilterBuilder: turns the rows of a filter grid into a filter script and its text.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public class FilterBuilder {

    private static final List<String> COMPARE_TYPES = List.of("=", "<>", ">", ">=", "<", "<=");

    private final MainEntityType entityType;
    private final FilterCondition filterCondition;

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition) {
        this.entityType = entityType;
        this.filterCondition = filterCondition;
    }

    /**
     * {script, text}: the rows joined with AND (text values quoted), and the same rows as read (the
     * stand-in has no field captions). A row on a field the entity lacks, with an unknown operator or
     * with a value its field cannot hold fails.
     */
    public String[] buildFilterScript() {
        List<String> script = new ArrayList<>();
        List<String> text = new ArrayList<>();
        for (SimpleFilterRow row : filterCondition.getFilterRow()) {
            DynamicProperty field = entityType.getProperty(row.getFieldName());
            if (field == null) {
                throw new IllegalArgumentException(row.getFieldName() + " is not a field of " + entityType.getName());
            }
            String value = row.getValue() == null ? "" : row.getValue();
            if (!COMPARE_TYPES.contains(row.getCompareType())) {
                throw new IllegalArgumentException("unknown operator " + row.getCompareType());
            }
            boolean number = List.of("decimal", "integer", "long").contains(field.getKind());
            if (number && !value.matches("-?\\d+(\\.\\d+)?")) {
                throw new IllegalArgumentException(row.getFieldName() + ": " + value + " is not a number");
            }
            script.add(row.getFieldName() + " " + row.getCompareType() + " " + (number ? value : "'" + value.replace("'", "\\'") + "'"));
            text.add(row.getFieldName() + " " + row.getCompareType() + " " + value);
        }
        return new String[] {String.join(" AND ", script), String.join(" AND ", text)};
    }
}
