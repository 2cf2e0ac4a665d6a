// Stand-in for the host platform's ExtendedDataEntitySet: the bills of a conversion, by entity.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExtendedDataEntitySet {

    private final Map<String, List<ExtendedDataEntity>> byEntity = new LinkedHashMap<>();

    public void add(String entityKey, ExtendedDataEntity entity) {
        byEntity.computeIfAbsent(entityKey, k -> new ArrayList<>()).add(entity);
    }

    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        return byEntity.getOrDefault(entityKey, List.of()).toArray(new ExtendedDataEntity[0]);
    }
}
