/*
 * Decides which custom org teams in a batch may be disabled. A team must not be a root and must
 * have no roles and no members. It must also have no enabled child, unless every enabled child
 * passed its own disable check earlier in this batch. Enabled children by parent, role counts,
 * member counts and root ids are all loaded before the loop. The loop then walks entities from the
 * highest level value down and records passing ids in disabledOrgTeamIds. A parent's check reads
 * that set, so the processing order decides the result.
 */
package kd.hr.haos.opplugin.web.customorgteam.validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamEmpRepository;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamRepository;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamRoleRepository;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamStructRepository;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class CustomOrgTeamDisableValidator extends HRDataBaseValidator {


    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // 所有组织id
        List<Long> orgTeamIds = Arrays.stream(dataEntities)
                .map(dataEntity -> dataEntity.getDataEntity().getLong("id"))
                .collect(Collectors.toList());

        // 启用的下级组织，按上级组织id分组
        Map<Long, List<DynamicObject>> enabledChildOrgTeamMap = CustomOrgTeamRepository.getRepository()
                .queryByParentIds(orgTeamIds, null, "name", true);



        // 停用组织要清空组织下的角色和成员。
        // 组织下的角色个数
        CustomOrgTeamRoleRepository customOrgTeamRoleRepository = CustomOrgTeamRoleRepository.getRepository();
        Map<Long, Integer> orgTeamRoleCountMap = customOrgTeamRoleRepository.countByOrgTeamIds(orgTeamIds);
        // 组织下的成员个数
        CustomOrgTeamEmpRepository customOrgTeamEmpRepository = CustomOrgTeamEmpRepository.getRepository();
        Map<Long, Integer> orgTeamEmpCountMap = customOrgTeamEmpRepository.countByOrgTeamIds(orgTeamIds);

        // 校验子组织是否已全部停用

        /*批量停用可能需要校验多层下级组织。
        1）收集批量停用的组织
        2）自底向上校验,存在问题的组织直接跳过来保证不影响其他组织的停用*/
        /*
          | - 父组织
          ---- | - 子组织
          -------- | - 孙组织
          -------- | - 孙组织
          ---- | - 子组织
          -------- | - 孙组织

          自底向上的校验顺序是：
          1. 孙组织  | - 孙组织
          1. 孙组织  | - 孙组织
          1. 孙组织  | - 孙组织
          2. 子组织  | - 子组织
          2. 子组织  | - 子组织
          3. 父组织  | - 父组织
         */

        // 用来收集被停用的组织
        Set<Long> disabledOrgTeamIds = new HashSet<>(dataEntities.length);
        // 数据层级从低到高进行处理
        List<ExtendedDataEntity> sortedDataEntities = Arrays.stream(dataEntities)
                .sorted((o1, o2) -> o2.getDataEntity().getInt("level") - o1.getDataEntity().getInt("level"))
                .collect(Collectors.toList());

        // 停用根节点则需要进行提醒 提示话术 “根节点不可停用。”
        // 查询根节点
        CustomOrgTeamStructRepository customOrgTeamStructRepository = CustomOrgTeamStructRepository.getRepository();
        // Holds the ids in this batch that are root teams.
        Set<Long> rootOrgTeamIds = customOrgTeamStructRepository.filterRootOrgTeamIds(orgTeamIds);
        // The list is sorted by descending level, so levels 1, 3, 2 are visited as 3, 2, 1.
        // Following the diagram above, children are decided before their parents.
        sortedDataEntities.forEach(dataEntity -> {
            DynamicObject orgTeam = dataEntity.getDataEntity();
            // Each failing check sets this flag to false without returning, so all errors for one
            // team are reported.
            boolean validateResult = true;
            long orgTeamId = orgTeam.getLong("id");

            // 0、校验是否是根节点
            if (rootOrgTeamIds.contains(orgTeamId)) {
                // A root never enters disabledOrgTeamIds.
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("根节点不可停用。", "CustomOrgTeamDisableValidator_3", "hrmp-haos-opplugin"));
                // 根节点不计入可停用的组织
                validateResult = false;
            }

            // 校验是否存在启用的下级组织--不允许停用
            List<DynamicObject> enabledChildOrgTeams = enabledChildOrgTeamMap.get(orgTeamId);
            // A team with no enabled children passes this check.
            if (!CollectionUtils.isEmpty(enabledChildOrgTeams)) {
                Set<Long> existsEnabledChildOrgTeamIds = enabledChildOrgTeams.stream()
                        .map(dy -> dy.getLong("id"))
                        .collect(Collectors.toSet());
                // 如果子组织全都被包含在批量停用的操作中，则当前组织可以满足停用条件
                if (!disabledOrgTeamIds.containsAll(existsEnabledChildOrgTeamIds)) {
                    // The parent passes only if every enabled child id is already in the set. Take
                    // enabled children 11 and 12 disabled in the same batch: if both pass, the
                    // parent passes; if 12 has members, 12 is not added and the parent gets this
                    // error.
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("该组织有已启用的下级组织，不可停用。", "CustomOrgTeamDisableValidator_0", "hrmp-haos-opplugin"));
                    validateResult = false;
                }
            }

            // 2、判断组织下是否有角色
            Integer orgTeamRoleCount = orgTeamRoleCountMap.get(orgTeamId);
            // A null count for a team missing from the map passes, the same as zero.
            if (orgTeamRoleCount != null && orgTeamRoleCount > 0) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("该组织下有角色，请先将角色移除。", "CustomOrgTeamDisableValidator_1", "hrmp-haos-opplugin"));
                validateResult = false;
            }

            // 3、判断组织下是否有成员
            Integer orgTeamEmpCount = orgTeamEmpCountMap.get(orgTeamId);
            if (orgTeamEmpCount != null && orgTeamEmpCount > 0) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("该组织下有成员，请先将成员移除。", "CustomOrgTeamDisableValidator_2", "hrmp-haos-opplugin"));
                validateResult = false;
            }

            // 校验成功，当前组织在本次批量停用操作中被认定为可被停用
            if (validateResult) {
                // The id is recorded only after all checks, so ancestors visited later can rely on
                // it, and a failing team also blocks every ancestor above it that depends on it.
                disabledOrgTeamIds.add(orgTeamId);
            }
        });

    }

}
