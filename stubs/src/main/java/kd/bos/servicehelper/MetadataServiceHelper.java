// Stand-in for the host platform's MetadataServiceHelper: entity types read from metadata.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        return standin.Metadata.type(entityName);
    }
}
