/*
 * Reads entity metadata: the runtime entity type, and the design data (design id and inheritance chain) of
 * entities by number.
 */
package kd.hrmp.hric.bussiness.domain.init.impl.middle.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 元数据工具类
 */
public class MetadataUtils {

    public static MainEntityType getMainEntityType(String entityNumber) {
        return MetadataServiceHelper.getDataEntityType(entityNumber);
    }

    /**
     * Design data by entity number; unknown numbers are left out.
     */
    public static Map<String, MainEntityType> getMetadataBoByNumberMap(Collection<String> entityNumbers) {
        return entityNumbers.stream().map(MetadataServiceHelper::getDataEntityType).filter(Objects::nonNull)
                .collect(Collectors.toMap(MainEntityType::getName, type -> type, (v1, v2) -> v1));
    }

    /**
     * Design id to the comma-joined design ids of the entities it inherits from, farthest first.
     */
    public static Map<String, String> getMetadataInheritPath(Map<String, MainEntityType> metadataBoMap) {
        Map<String, String> inheritPath = new HashMap<>();
        for (MainEntityType type : metadataBoMap.values()) {
            inheritPath.put(type.getDEntityId(), type.getInherits().stream().map(MetadataServiceHelper::getDataEntityType)
                    .filter(Objects::nonNull).map(MainEntityType::getDEntityId).collect(Collectors.joining(",")));
        }
        return inheritPath;
    }
}
