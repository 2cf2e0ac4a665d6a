// Stand-in for the host platform's ListField: a column of a list, with the row property it shows.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ListField {

    private final String key;
    private DynamicProperty fieldProp;

    public ListField(String key, DynamicProperty fieldProp) {
        this.key = key;
        this.fieldProp = fieldProp;
    }

    public String getKey() {
        return key;
    }

    /** The row property the column shows (named as the row holds it), or null for a column of no field. */
    public DynamicProperty getFieldProp() {
        return fieldProp;
    }

    public void setFieldProp(DynamicProperty fieldProp) {
        this.fieldProp = fieldProp;
    }
}
