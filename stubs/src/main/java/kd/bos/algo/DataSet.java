// Stand-in for the host platform's DataSet: rows read one by one, with grouping and sums.
package kd.bos.algo;

import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataSet implements Iterator<Row>, AutoCloseable {

    private final DynamicObjectCollection rows;
    private int next;

    public DataSet(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    DynamicObjectCollection rows() {
        return rows;
    }

    public GroupbyDataSet groupBy(String... groupFields) {
        return new GroupbyDataSet(this, groupFields);
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        DynamicObject row = rows.get(next++);
        return new Row(row);
    }

    @Override
    public void close() {
        next = rows.size();
    }
}
