/*
 * Deletes staffing records one at a time, each from the entity its own type names, so an array
 * mixing several staffing entities is handled in one call.
 */
package kd.hr.haos.business.application.impl.staff;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编制信息
 */
public class StaffInfoApplicationImpl {

    /**
     * 按id删除编制数据，各自从所属实体中删除
     */
    public void deleteStaffInfo(DynamicObject[] staffs) {
        for (DynamicObject staff : staffs) {
            // Each record gets its own helper and delete call; an empty array deletes nothing.
            new HRBaseServiceHelper(staff.getDataEntityType().getName())
                    .deleteByFilter(new QFilter[]{new QFilter("id", "=", staff.getLong("id"))});
        }
    }
}
