// Stand-in for the host platform's DynamicObjectType: a named set of properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private String name;
    private final Map<String, IDataEntityProperty> byName = new LinkedHashMap<>();
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public void addProperty(IDataEntityProperty property) {
        if (byName.put(property.getName(), property) == null) {
            properties.add(property);
        } else {
            properties.replaceAll(p -> p.getName().equals(property.getName()) ? property : p);
        }
    }

    /** The property of that name, or, for a dotted path, the property it ends on; null if none. */
    public DynamicProperty getProperty(String name) {
        IDataEntityProperty p = byName.get(name);
        if (p == null && name != null && name.contains(".")) {
            int dot = name.indexOf('.');
            IDataEntityProperty head = byName.get(name.substring(0, dot));
            DynamicObjectType next = head == null ? null : standin.Metadata.targetType(head);
            return next == null ? null : next.getProperty(name.substring(dot + 1));
        }
        return (DynamicProperty) p;
    }

    public boolean hasProperty(String name) {
        return byName.containsKey(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
