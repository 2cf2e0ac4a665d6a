// Replacement for the base library's TmcViewInputHelper: F7 filters, status-driven visibility and entry filling on a form.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class TmcViewInputHelper {

    /**
     * Sets an entry-row value without raising property-changed events.
     */
    public static void setValWithoutDataChanged(IDataModel model, String field, Object value, int row) {
        model.beginInit();
        model.setValue(field, value, row);
        model.endInit();
    }

    /** Adds the filter the function builds (null: none) to the field's F7 list each time it opens. */
    public static void addF7Filter(IFormView view, String field, Function<BeforeF7SelectEvent, QFilter> filter) {
        BasedataEdit edit = view.getControl(field);
        edit.addBeforeF7SelectListener(evt -> {
            QFilter q = filter.apply(evt);
            if (q != null) {
                ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(q);
            }
        });
    }

    /** Shows the controls only while the status field holds one of the statuses. */
    public static void registerShowingStatus(IFormView view, IDataModel model, String[] keys, String statusField, String[] statuses) {
        view.setVisible(Arrays.asList(statuses).contains(String.valueOf(model.getValue(statusField))), keys);
    }

    /** Disables the controls while the status field holds one of the statuses. */
    public static void registerDisableStatus(IFormView view, IDataModel model, String[] keys, String statusField, String[] statuses) {
        view.setEnable(!Arrays.asList(statuses).contains(String.valueOf(model.getValue(statusField))), keys);
    }

    public static void registerDisableStatus(IFormView view, String[] keys) {
        view.setEnable(false, keys);
    }

    public static void registerVisibleStatus(IFormView view, String[] keys, boolean visible) {
        view.setVisible(visible, keys);
    }

    /** Appends one entry row per map, fields set by value (basedata by pk, 0 for none) without change events. */
    public static void batchFillEntity(String entryKey, AbstractFormDataModel model, List<Map<String, Object>> rows) {
        Set<String> fields = new LinkedHashSet<>();
        rows.forEach(r -> fields.addAll(r.keySet()));
        TableValueSetter setter = new TableValueSetter();
        fields.forEach(setter::addField);
        for (Map<String, Object> row : rows) {
            List<Object> values = new ArrayList<>();
            fields.forEach(f -> values.add(row.get(f)));
            setter.addRow(values.toArray());
        }
        model.beginInit();
        model.batchCreateNewEntryRow(entryKey, setter);
        model.endInit();
    }
}
