// Stand-in for the host platform's algo Row: one row of a DataSet.
package kd.bos.algo;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {

    private final DynamicObject values;

    Row(DynamicObject values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public BigDecimal getBigDecimal(String field) {
        Object v = values.get(field);
        return v == null ? null : values.getBigDecimal(field);
    }
}
