/*
 * Lists the field keys of an entity's header or of one entry, read from cached entity metadata.
 * Both public methods go through fieldKeys, which drops every property whose name is an entity of
 * the main type, so entry collections never appear among the fields.
 */
package kd.tmc.fca.common.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

/**
 * 实体字段标识
 */
public class EntityPropertyHelper {

    /**
     * The header field keys of the entity, its entries left out.
     */
    public static Collection<String> getPropertys(String entityId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        return fieldKeys(type, type);
    }

    /**
     * The field keys of the named entry, without the entry prefix.
     */
    public static Collection<String> getEntryPropertys(String entityId, String entryName) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        // entryName must name an entity of the main type; otherwise get returns null and fieldKeys
        // fails on the null type.
        return fieldKeys(type, type.getAllEntities().get(entryName));
    }

    private static List<String> fieldKeys(MainEntityType mainType, EntityType type) {
        List<String> keys = new ArrayList<>();
        for (IDataEntityProperty property : type.getProperties()) {
            // Checks against the main type's map, so one filter serves both the header and an
            // entry.
            if (!mainType.getAllEntities().containsKey(property.getName())) {
                keys.add(property.getName());
            }
        }
        return keys;
    }
}
