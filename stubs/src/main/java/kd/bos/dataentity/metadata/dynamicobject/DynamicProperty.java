// Stand-in for the host platform's DynamicProperty: a field with its stored kind.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private String name;
    private String alias;
    /** text, decimal, integer, long, boolean, date, combo, object (any value). */
    private String kind;

    public DynamicProperty() {
        this(null, "object");
    }

    public DynamicProperty(String name, String kind) {
        this.name = name;
        this.kind = kind;
        this.alias = name == null ? null : "f" + name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** This property's value on a record. */
    public Object getValue(Object dataEntity) {
        return ((kd.bos.dataentity.entity.DynamicObject) dataEntity).get(name);
    }

    public String getKind() {
        return kind;
    }

    protected void setKind(String kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return name;
    }
}
