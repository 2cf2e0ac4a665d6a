// Replacement for the base library's EntityFieldTreeOption: which fields of an entity a field tree holds.
package kd.tmc.fbp.common.util;

import kd.bos.entity.MainEntityType;

public class EntityFieldTreeOption {

    private MainEntityType entityType;
    private boolean readEntryEntity;
    private ExpressionType exprType;
    private String fieldType;

    public static EntityFieldTreeOption create() {
        return new EntityFieldTreeOption();
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public boolean isReadEntryEntity() {
        return readEntryEntity;
    }

    public void setReadEntryEntity(boolean readEntryEntity) {
        this.readEntryEntity = readEntryEntity;
    }

    public void setExprType(ExpressionType exprType) {
        this.exprType = exprType;
    }

    /** The stored kind of the fields kept (decimal, text, ...); null keeps every kind. */
    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
