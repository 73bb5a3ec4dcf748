/*
 * Rejects a record whose number is already used by another stored row of the same entity. It loads
 * all stored rows carrying any number in the batch in one query, groups their ids by number, and
 * flags a record when any id under its number differs from its own.
 */
package kd.hr.haos.opplugin.web.staff.validate;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 编制方案保存：编码唯一
 */
public class StaffCaseSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // Numbers are gathered from the whole batch so one query serves all records.
        List<String> numbers = Arrays.stream(this.getDataEntities())
                .map(dataEntity -> dataEntity.getDataEntity().getString("number"))
                .collect(Collectors.toList());
        // 编码 -> 已使用该编码的数据id
        Map<String, List<Long>> numberIdsMap = QueryServiceHelper.query(this.getEntityKey(), "id,number",
                        new QFilter[]{new QFilter("number", "in", numbers)}).stream()
                .collect(Collectors.groupingBy(dy -> dy.getString("number"),
                        Collectors.mapping(dy -> dy.getLong("id"), Collectors.toList())));
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            // A number no stored row uses yet gives an empty list and passes.
            List<Long> ids = numberIdsMap.getOrDefault(dy.getString("number"), List.of());
            // A new record has id 0, so any stored id blocks it; an edited record with id 8 passes
            // only when 8 is the sole holder, e.g. [8] passes and [8, 9] fails.
            if (ids.stream().anyMatch(id -> id != dy.getLong("id"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("编码已存在，请修改。",
                        "StaffCaseSaveValidator_0", "hrmp-haos-opplugin"));
            }
        }
    }
}
