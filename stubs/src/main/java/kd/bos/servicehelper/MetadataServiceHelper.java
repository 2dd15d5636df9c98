// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.entity.MainEntityType;
import standin.Metadata;

public class MetadataServiceHelper {
    /** The entity of that number, or null. */
    public static MainEntityType getDataEntityType(String number) {
        return Metadata.get(number);
    }

    /**
     * Deploys an entity from a schema of the same form as the schema files: it is known from now on and listed
     * in bos_entityobject.
     */
    public static MainEntityType deployEntity(Map<String, Object> schema) {
        return Metadata.register(schema);
    }
}
