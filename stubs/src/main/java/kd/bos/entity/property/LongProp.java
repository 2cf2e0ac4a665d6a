// Stand-in for the host platform's LongProp: a long field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LongProp extends DynamicProperty {

    public LongProp() {
        setKind("long");
    }
}
