// Stand-in for the host platform's ExtendedDataEntity: a bill as handed to a validator.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

    private final DynamicObject dataEntity;
    private final int dataEntityIndex;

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
