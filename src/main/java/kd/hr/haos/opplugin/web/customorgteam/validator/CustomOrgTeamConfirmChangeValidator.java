/*
 * Checks a confirmed change of custom org teams against two rules. The new parent must not be the
 * team itself or one of its descendants. The new effective date must not fall before the stored
 * version's date. Stored bsed values are loaded per id, and queryRelationInfo builds each team's
 * descendant ids from structlongnumber prefixes. Each entity is then checked against both rules,
 * and errors are added per entity without stopping the loop.
 */
package kd.hr.haos.opplugin.web.customorgteam.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamRepository;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class CustomOrgTeamConfirmChangeValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }

        // 所有组织
        List<Long> ids = Arrays.stream(dataEntities)
                .map(data -> data.getDataEntity().getLong("id"))
                .collect(Collectors.toList());

        // 组织对应的原生效日期
        CustomOrgTeamRepository customOrgTeamRepository = CustomOrgTeamRepository.getRepository();
        // Holds the stored bsed per team id, which is the effective date of the current version
        // before this change.
        Map<Long, DynamicObject> orgTeamMap = customOrgTeamRepository.queryByIds(ids, "bsed");

        // 组织及其下级组织
        Map<Long, List<Long>> childMap = queryRelationInfo(dataEntities);

        Arrays.stream(dataEntities).forEach(extendedDataEntity -> {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            long id = dataEntity.getLong("id");
            // 1）上级组织不能选自己及下级组织
            DynamicObject parent = dataEntity.getDynamicObject("parent");
            // A missing parent maps to 0L.
            long parentId = HRObjectUtils.isEmpty(parent) ? 0L : parent.getLong("id");

            List<Long> childOrgTeamIds = childMap.get(id);
            // parentId == id catches a team set as its own parent directly.
            if (childOrgTeamIds.contains(parentId) || parentId == id) {
                this.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("上级组织不能选择自己及下级组织作为上级，请修改。", "CustomOrgTeamConfirmChangeValidator_0", "hrmp-haos-opplugin"));
            }

            // 生效日期应晚于或等于当前版本生效日期。
            DynamicObject orgTeam = orgTeamMap.get(id);
            Date oldEffStartDate = orgTeam.getDate("bsed");
            Date newEffStartDate = dataEntity.getDate("bsed");
            // The new date is truncated to the day before the comparison, so time of day is
            // ignored. A new date on the same day as the stored one passes, and one day earlier
            // fails.
            if (HRDateTimeUtils.dayBefore(HRDateTimeUtils.truncateDate(newEffStartDate), oldEffStartDate)) {
                this.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("生效日期应晚于或等于当前版本生效日期“%s”。", "CustomOrgTeamConfirmChangeValidator_1", "hrmp-haos-opplugin",
                                HRDateTimeUtils.formatDate(oldEffStartDate)));
            }

        });

    }

    /**
     * Builds a map from each entity's id to the ids of loaded teams whose structlongnumber starts
     * with the entity's own structlongnumber. Only the batch teams and their parents are loaded,
     * so those are the only candidates. For example, with the entity at 01.02, a loaded row at
     * 01.02.05 is listed and a row at 01.03 is not.
     */
    private Map<Long, List<Long>> queryRelationInfo(ExtendedDataEntity[] dataEntities) {
        List<Long> ids = new ArrayList<>(dataEntities.length * 2);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            // 统计组织及其上级组织
            ids.add(dynamicObject.getLong("id"));
            // The proposed parent is loaded so its structlongnumber can be prefix-tested against
            // the entity's.
            ids.add(dynamicObject.getLong("parent.id"));
        }
        // 查询相关组织的longNumber和parent关系
        Map<Long, DynamicObject> dys = CustomOrgTeamRepository.getRepository()
                .queryByIds(ids, "structlongnumber,parent");
        // 根据longNumber获取组织及其所有下级组织id
        if (dys != null && dys.size() > 0) {
            // Each entity gets its own list, and the entity's own prefix comes from the entity,
            // not from the loaded row.
            Map<Long, List<Long>> childMap = new HashMap<>(dataEntities.length * 2);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject dynamicObject = dataEntity.getDataEntity();
                Long id = dynamicObject.getLong("id");
                String longNum = dynamicObject.getString("structlongnumber");
                List<Long> childs = dys.values().stream()
                        .filter(val -> val.getString("structlongnumber").startsWith(longNum))
                        .map(val -> val.getLong("id"))
                        .collect(Collectors.toList());

                childMap.put(id, childs);
            }
            return childMap;
        }
        // An empty map is returned when the repository returns nothing.
        return Collections.emptyMap();
    }
}
