// Stand-in for the host platform's EntityMetadataCache: entity types read from metadata/<id>.json.
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityId) {
        return standin.Metadata.type(entityId);
    }
}
