// Stand-in for the HR base layer's data helper of one entity: reads and writes the stand-in store.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        DynamicObject dynamicObject = new DynamicObject(entityName);
        dynamicObject.set("id", 0L);
        return dynamicObject;
    }

    /** Whole rows come back; the select list is not needed to read them. */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return Store.query(entityName, filters);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = query(selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    /** Saves each row: id 0 gets a new id, a stored id is replaced. */
    public void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            Store.save(entityName, row);
        }
    }

    public void deleteByFilter(QFilter[] filters) {
        Store.delete(entityName, filters);
    }
}
