// Stand-in for the host platform's FilterGrid: a grid of filter rows (field, operator, value) on an entity's fields.
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {

    private String entityNumber;
    private List<Map<String, Object>> filterColumns;
    private final FilterGridState state = new FilterGridState();

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
    }

    /** The rows shown; the grid posts back what it shows, or what the user entered after (standin.FormView.setFilter). */
    public void SetValue(FilterCondition filterCondition) {
        state.filterCondition = filterCondition;
    }

    public FilterGridState getFilterGridState() {
        return state;
    }

    public static class FilterGridState {

        private FilterCondition filterCondition = new FilterCondition();

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
