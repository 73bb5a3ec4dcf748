/*
 * Rejects edits of person-in-role records in org teams outside the current user's organization
 * permission. The permission form id is derived from the entity type name and passed to
 * StructProjectPermUitl. A null result or an all-organizations grant lets everything pass.
 * Otherwise the structure project of the first record's org team is looked up, its permitted org
 * team ids are taken, and each record whose org team is not in that set gets a fatal error.
 */
package kd.hr.haos.opplugin.web.custroleemp;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.StructProjectPermUitl;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamStructRepository;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class CustRoleEmpPermValid extends HRDataBaseValidator {

    private static Log LOGGER = LogFactory.getLog(CustRoleEmpPermValid.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        DynamicObject dy = dataEntities[0].getDataEntity();

      // 组织权限基础资料
        String formId = dy.getDataEntityType().getName().replace("haos_cusempposorgrel_", "haos_cusadminorgteam_");
        AuthorizedOrgTeamResult authorizedOrgResult = StructProjectPermUitl.getPermOrgResult(formId);
        // A null result is treated like full permission, so validation passes.
        if (authorizedOrgResult == null || authorizedOrgResult.isHasAllOrgPerm()) {
            LOGGER.info("isHasAllOrgPerm");
            return;
        }

        // Only the first record's org team decides the structure project for the whole batch.
        long orgId = dy.getLong("orgteam.id");

        DynamicObject[] customOrgTeamStructs = CustomOrgTeamStructRepository.getRepository()
                .queryCurDyByOrgTeamBoIds(Collections.singletonList(orgId), "structproject.id");
        // If the org team has no current structure row, every record passes.
        if (customOrgTeamStructs == null || customOrgTeamStructs.length == 0) {
            LOGGER.info("customOrgTeamStructs is null");
            return;
        }

        long structProjectId = customOrgTeamStructs[0].getLong("structproject.id");

        Map<Long, List<Long>> hasPermOrgTeamMap = authorizedOrgResult.getHasPermOrgTeamMap();
        Set<Long> hasPermOrgIdSet = null;
        // The set stays null when the map is empty, the project id is not positive, or the project
        // has no permitted ids; in that case every record fails below.
        if (hasPermOrgTeamMap != null && !hasPermOrgTeamMap.isEmpty() && structProjectId > 0) {
            List<Long> hasPermOrgIds = hasPermOrgTeamMap.get(structProjectId);
            if (!CollectionUtils.isEmpty(hasPermOrgIds)) {
                hasPermOrgIdSet = new HashSet<>(hasPermOrgIds);
            }
        }
        LOGGER.info("structProjectId:{},hasPermOrgIdSet:{}", structProjectId,
                hasPermOrgIdSet != null ? hasPermOrgIdSet.size() : 0);

        String errorMsg = ResManager.loadKDString("无该组织权限。", "CustRoleEmpPermValid_0", "hrmp-haos-opplugin");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            if (hasPermOrgIdSet != null && hasPermOrgIdSet.contains(dynamicObject.getLong("orgteam.id"))) {
                continue;
            }
            // The error is fatal, so any record without permission stops the operation.
            this.addFatalErrorMessage(dataEntity, errorMsg);
        }
    }

}
