// Stand-in for the host platform's query service: reads the stand-in store.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class QueryServiceHelper {
    /** Whole rows come back; the select list is not needed to read them. */
    public static DynamicObjectCollection query(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Arrays.asList(Store.query(entityName, filters)));
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = Store.query(entityName, filters);
        return rows.length == 0 ? null : rows[0];
    }
}
