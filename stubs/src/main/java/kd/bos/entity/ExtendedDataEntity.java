// Stand-in for the host platform's ExtendedDataEntity: a bill as handed to a validator.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

    private final DynamicObject dataEntity;
    private final int dataEntityIndex;
    private final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex) {
        this.dataEntity = dataEntity;
        this.dataEntityIndex = dataEntityIndex;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    /** A value the host attached to this entity (e.g. "ConvertSource": the source rows of a converted bill). */
    public Object getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public Object getBillPkId() {
        return dataEntity.getPkValue();
    }

    /** The value of the entity's bill-number field (billno, or number for basedata). */
    public String getBillNo() {
        String field = dataEntity.getDataEntityType() instanceof MainEntityType
                ? ((MainEntityType) dataEntity.getDataEntityType()).getBillNo() : "billno";
        return dataEntity.containsProperty(field) ? dataEntity.getString(field) : null;
    }
}
