// Stand-in for the host platform's CRCondition: the condition the form fca_condition returns as JSON.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;

/**
 * JSON form: {"expression": "amount > 100", "exprTran": "...", "filterCondition": {"filterRow":
 * [{"fieldName": "company.number", "compareType": "=", "value": "ORG1"}]}}.
 */
public class CRCondition extends CRFormula {

    private FilterCondition filterCondition;

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }

    /** The grid rows on fields of the entity, then the expression, joined with AND; "" when both are empty. */
    public String buildFullFormula(MainEntityType entityType) {
        List<String> parts = new ArrayList<>();
        if (filterCondition != null) {
            for (SimpleFilterRow row : filterCondition.getFilterRow()) {
                if (entityType.getProperty(row.getFieldName()) != null) {
                    String value = row.getValue() == null ? "" : row.getValue();
                    parts.add(row.getFieldName() + " " + row.getCompareType() + " "
                            + (value.matches("-?\\d+(\\.\\d+)?") ? value : "'" + value.replace("'", "\\'") + "'"));
                }
            }
        }
        if (getExpression() != null && !getExpression().trim().isEmpty()) {
            parts.add("(" + getExpression().trim() + ")");
        }
        return String.join(" AND ", parts);
    }
}
