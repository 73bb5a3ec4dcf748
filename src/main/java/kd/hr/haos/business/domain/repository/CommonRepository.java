/*
 * Thin static wrappers over HRBaseServiceHelper for querying and saving rows of any entity the
 * caller names; the sorted variant reuses the plain query and then sorts the result in memory.
 */
package kd.hr.haos.business.domain.repository;

import java.util.Arrays;
import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用数据查询、保存
 */
public class CommonRepository {

    /**
     * Returns the rows matching all filters, with only the listed properties selected.
     */
    public static DynamicObject[] queryDynamicObjects(String entity, String selectProperties, QFilter[] filters) {
        return new HRBaseServiceHelper(entity).query(selectProperties, filters);
    }

    /**
     * 按 orderBy 字段升序返回
     */
    public static DynamicObject[] queryDynamicObjects(String entity, String selectProperties, String orderBy, QFilter[] filters) {
        DynamicObject[] dys = queryDynamicObjects(entity, selectProperties, filters);
        // Sorts in memory by the long value of orderBy, so that field must be among
        // selectProperties; e.g. values 30, 10, 20 come back as 10, 20, 30.
        Arrays.sort(dys, Comparator.comparingLong(dy -> dy.getLong(orderBy)));
        return dys;
    }

    /**
     * 第一条符合条件的数据，没有时返回null
     */
    public static DynamicObject queryDynamicObject(String entity, String selectProperties, QFilter[] filters) {
        return new HRBaseServiceHelper(entity).queryOne(selectProperties, filters);
    }

    /**
     * Saves a single row by wrapping it in a one-element array.
     */
    public static void saveDynamicObject(String entity, DynamicObject dy) {
        new HRBaseServiceHelper(entity).save(new DynamicObject[]{dy});
    }
}
