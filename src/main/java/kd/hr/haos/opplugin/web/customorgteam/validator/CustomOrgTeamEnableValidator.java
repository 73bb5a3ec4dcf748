/*
 * Allows enabling a custom org team only when it has no parent, its parent is stored as enabled,
 * or its parent passed earlier in this batch. Entities are sorted by ascending level so parents
 * are checked before children. enabledOrgTeamIds is shared across iterations and collects the
 * passing ids for the children's checks.
 */
package kd.hr.haos.opplugin.web.customorgteam.validator;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class CustomOrgTeamEnableValidator extends HRDataBaseValidator {


    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }

        /*1、避免重复查询上级组织的数据
         * 2.批量启用可能需要校验多层上级组织。
           1）收集启用的组织
           2）自顶向下校验，如果出现上级组织未启用的情况，则上级组织无法完成启用，各个层级的组织 都不允许完成启用。
         */
        /*  | - 父组织
           ---- | - 子组织
           -------- | - 孙组织
           -------- | - 孙组织
           ---- | - 子组织
           -------- | - 孙组织

           自顶向下的校验顺序是：
           1. 父组织  | - 父组织
           2. 子组织  | - 子组织
           2. 子组织  | - 子组织
           3. 孙组织  | - 孙组织
           3. 孙组织  | - 孙组织
           3. 孙组织  | - 孙组织
          */

        // 用来收集被启用的组织
        Set<Long> enabledOrgTeamIds = new HashSet<>(dataEntities.length);

        // 数据层级从高到底进行处理
        List<ExtendedDataEntity> sortedDataEntities = Arrays.stream(dataEntities)
                .sorted(Comparator.comparingInt(o -> o.getDataEntity().getInt("level")))
                .collect(Collectors.toList());

        // Entities are visited in ascending level order, so levels 3, 1, 2 become 1, 2, 3.
        sortedDataEntities.forEach(dataEntity -> {
            DynamicObject orgTeam = dataEntity.getDataEntity();

            // 本组织上级组织
            DynamicObject parentOrgTeam = orgTeam.getDynamicObject("parent");
            // 校验父组织是否启用
            if (HRObjectUtils.isEmpty(parentOrgTeam)) {
                // 无上级组织，可以启用，跳出当前循环，进入下一组织的启用流程
                enabledOrgTeamIds.add(orgTeam.getLong("id"));
                // The return only ends this lambda call, so the loop goes on to the next entity.
                return;
            }

            // 服务端拿到的上级组织的启用状态，本次批量操作过程中启用的上级组织的启用状态不是最新的，需要额外处理
            String parentEnable = parentOrgTeam.getString("enable");
            // The stored enable value does not reflect this batch. A parent that is stored
            // disabled but passed earlier in this batch is therefore accepted through the set, and
            // a parent that failed was never added, so its children fail too.
            long parentOrgTeamId = parentOrgTeam.getLong("id");
            // 上级组织本次批量操作中，已被判定为通过校验的，直接认定为可以完成启用。
            if (enabledOrgTeamIds.contains(parentOrgTeamId) || HRStringUtils.equals(parentEnable, "1")) {
                // 可以启用
                enabledOrgTeamIds.add(orgTeam.getLong("id"));
                return;
            }
            // 以上条件都不满足，认定为不可启用,阻断当前组织的启用
            this.addErrorMessage(dataEntity,
                    ResManager.loadKDString("请先将上级组织启用。", "CustomOrgTeamEnableValidator_0", "hrmp-haos-opplugin"));
        });
    }
}
