/*
 * Blocks changes to disabled custom org teams: each entity whose enable field equals "0" gets an
 * error, and any other value passes.
 */
package kd.hr.haos.opplugin.web.customorgteam.validator;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 组织变更校验器
 */
public class CustomOrgTeamChangeValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // A null or empty batch has nothing to check.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }

        Arrays.stream(dataEntities).forEach(extendedDataEntity -> {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            // 校验组织的启用状态
            String enable = dataEntity.getString("enable");
            if (HRStringUtils.equals(enable, "0")) {
                this.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("组织已停用，不能进行变更。", "CustomOrgTeamChangeValidator_0", "hrmp-haos-opplugin"));
            }
        });
    }
}
