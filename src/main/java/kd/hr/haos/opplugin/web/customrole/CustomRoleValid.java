/*
 * Validates custom-role records for two operation keys; any other key passes untouched. On "save"
 * each role must have an owning organization that is enabled. Unless the import type variable is
 * "new", the current user must also hold the fixed "homs" permission item on this entity. On
 * "tblremove" a role is blocked while any current, valid person relation in "haos_cusempposorgrel"
 * still points to it.
 */
package kd.hr.haos.opplugin.web.customrole;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.haos.business.domain.repository.CommonRepository;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class CustomRoleValid extends HRDataBaseValidator {

    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
            return;
        }
        String operateKey = this.getOperateKey();
        switch (operateKey) {
            case "save":
                checkDataStatus(dataEntities);

                Map<String, String> variables = getOption().getVariables();
                //非新增导入时校验新增权限
                if (variables != null && !"new".equals(variables.get("importtype"))) {
                    boolean addPermission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                            "homs", this.getEntityKey(), "47156aff000000ac");
                    if (!addPermission) {
                        String message = ResManager.loadKDString("无新增“权限，请联系管理员。",
                                "CustomRoleNameValid_7", "hrmp-haos-opplugin");
                        for (ExtendedDataEntity dataEntity : dataEntities) {
                            // Permission is per user, not per record, so a failed check marks
                            // every record in the batch with a fatal error.
                            this.addFatalErrorMessage(dataEntity, message);
                        }
                    }
                }
                break;

            case "tblremove":
                //删除校验
                Set<Long> custRoleIds = new HashSet<>(dataEntities.length);
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject dy = dataEntity.getDataEntity();
                    Long id = dy.getLong("id");
                    custRoleIds.add(id);
                }
                QFilter filter = new QFilter("customorole", "in", custRoleIds);
                // Only current, valid history relations count, so roles whose people were all
                // removed in the past can still be deleted.
                filter.and(QFilterHelper.createValidHisCurrentDataFilter());
                DynamicObject[] custRoleRels = CommonRepository.queryDynamicObjects("haos_cusempposorgrel","customorole.id",new QFilter[]{filter});

                // A role with several people yields several rows, so the merge function keeps the
                // last one; only whether a role id is present matters later.
                Map<Long, DynamicObject> roleIdCusRoleMap = Arrays.stream(custRoleRels)
                        .collect(Collectors.toMap(dy -> dy.getLong("customorole.id"),
                                dy -> dy, (oldValue, newValue) -> newValue));
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject dy = dataEntity.getDataEntity();
                    Long id = dy.getLong("id");
                    if (roleIdCusRoleMap.get(id) != null) {
                        String orgName = dy.getString("orgteam.name");
                        String roleName = dy.getString("name");
                        // The placeholder is filled with "<organization name>-<role name>", so the
                        // user can tell which role in the batch is blocked.
                        String errorMsg = String.format(
                                ResManager.loadKDString("“%s”下还有任职人员，请先移除角色下的人员。", "CustomRoleNameValid_1", "hrmp-haos-opplugin"),orgName + "-" + roleName);
                        // This is a normal (non-fatal) error attached to one record; the other
                        // roles in the batch are still checked.
                        this.addErrorMessage(dataEntity,errorMsg);
                    }
                }
                break;
            default:
                break;
        }
    }

    //检查是否停用的组织
    private void checkDataStatus(ExtendedDataEntity[] dataEntities) {
        // Each record is checked on its own: a missing organization gives the "required" message,
        // and a present one must be enabled.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            DynamicObject orgDy = dynamicObject.getDynamicObject("orgteam");
            if (orgDy == null) {
                String errorMsg = ResManager.loadKDString("必须填写“所属组织”。", "CustomRoleValid_0", "hrmp-haos-opplugin");
                this.addErrorMessage(dataEntity, errorMsg);
            } else if (!"1".equals(orgDy.getString("enable"))) {
                String errorMsg = String.format(ResManager.loadKDString("“%s”组织已经停用。", "CustomRoleValid_1", "hrmp-haos-opplugin"),
                        orgDy.getString("name"));
                this.addErrorMessage(dataEntity, errorMsg);
            }
        }
    }

}
