/*
 * Blocks deletion of custom org teams that still have enabled child teams, roles, or members. For
 * all ids in the batch it fetches enabled children grouped by parent id, role counts, and member
 * counts, each in one call. Each entity is then checked against these three results independently,
 * so one entity can receive up to three errors.
 */
package kd.hr.haos.opplugin.web.customorgteam.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamEmpRepository;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamRepository;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamRoleRepository;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class CustomOrgTeamDeleteValidator extends HRDataBaseValidator {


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
        // Per the call above, the keys are ids of parents with at least one enabled child, and
        // only the presence of a key is tested.
        Set<Long> existsEnabledChildOrgTeamIds = enabledChildOrgTeamMap.keySet();

        // 删除组织要清空组织下的角色和成员。
        // 组织下的角色个数
        CustomOrgTeamRoleRepository customOrgTeamRoleRepository = CustomOrgTeamRoleRepository.getRepository();
        // Maps a team id to its role count; a team missing from the map is treated as having none.
        Map<Long, Integer> orgTeamRoleCountMap = customOrgTeamRoleRepository.countByOrgTeamIds(orgTeamIds);
        // 组织下的成员个数
        CustomOrgTeamEmpRepository customOrgTeamEmpRepository = CustomOrgTeamEmpRepository.getRepository();
        Map<Long, Integer> orgTeamEmpCountMap = customOrgTeamEmpRepository.countByOrgTeamIds(orgTeamIds);


        // Unlike disable, an enabled child blocks its parent even when that child is in the same
        // delete batch.
        Arrays.stream(dataEntities).forEach(dataEntity -> {

            DynamicObject orgTeam = dataEntity.getDataEntity();
            long orgTeamId = orgTeam.getLong("id");

            // 1.校验是否存在启用的下级组织--不允许删除
            if (existsEnabledChildOrgTeamIds.contains(orgTeamId)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("该组织有已启用的下级组织，不可删除。", "CustomOrgTeamDeleteValidator_0", "hrmp-haos-opplugin"));
            }

            // 2、判断组织下是否有角色
            Integer orgTeamRoleCount = orgTeamRoleCountMap.get(orgTeamId);
            // A null count for an absent team passes the check, the same as zero.
            if (orgTeamRoleCount != null && orgTeamRoleCount > 0) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("该组织下有角色，请先将角色移除。", "CustomOrgTeamDeleteValidator_1", "hrmp-haos-opplugin"));
            }

            // 3、判断组织下是否有成员
            Integer orgTeamEmpCount = orgTeamEmpCountMap.get(orgTeamId);
            if (orgTeamEmpCount != null && orgTeamEmpCount > 0) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("该组织下有成员，请先将成员移除。", "CustomOrgTeamDeleteValidator_2", "hrmp-haos-opplugin"));
            }


        });

    }
}
