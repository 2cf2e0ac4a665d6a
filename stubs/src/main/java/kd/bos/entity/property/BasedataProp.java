// Stand-in for the host platform's BasedataProp: a reference to a record of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

public class BasedataProp extends DynamicProperty {

    private String baseEntityId;
    private DynamicObjectType complexType;

    public BasedataProp() {
        setKind("basedata");
    }

    public BasedataProp(String name, String baseEntityId) {
        super(name, "basedata");
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return complexType != null ? complexType.getName() : baseEntityId;
    }

    public DynamicObjectType getComplexType() {
        if (complexType == null) {
            complexType = EntityMetadataCache.getDataEntityType(baseEntityId);
        }
        return complexType;
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }

    // The stand-in shows references by pk and reads a reference's pk through the reference itself,
    // so the display, number and ref-id properties a list column names are not kept.
    public void setDisplayProp(String displayProp) {
    }

    public void setNumberProp(String numberProp) {
    }

    public void setRefIdProp(LongProp refIdProp) {
    }

    public void setRefIdPropName(String refIdPropName) {
    }
}
