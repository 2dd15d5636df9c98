// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

/** Reads and writes the rows of one entity in the host's store; reads are copies that carry every field. */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    /** The row whose id has that text, or null. */
    public DynamicObject queryOne(Object pk) {
        return Store.loadRef(entityName, pk);
    }

    /** The first row passing the filters, or null. */
    public DynamicObject queryOne(QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows passing the filters (the fields named are read with the rest). */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(filters);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** A new row of this entity with its defaults. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(standin.Metadata.get(entityName));
    }

    /** Stores the row (ids assigned where 0) and returns its id. */
    public Object saveOne(DynamicObject row) {
        return Store.save(row);
    }
}
