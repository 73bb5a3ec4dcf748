/*
 * Validates saves and change confirmations of a project team. For the change-info, change-parent
 * and save-relation operation keys, it first checks that the team is still enabled. It then checks
 * that every cooperation row has both a type and an organization. Only after that does it run
 * ProjectGroupValidContext on each entity and add each returned message as an error. The first two
 * checks read only the first entity, and any failure returns before the later checks run.
 */
package kd.hr.haos.opplugin.web.projectgroup.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.service.projectgroup.bean.CalibratorBean;
import kd.hr.haos.business.service.projectgroup.valid.core.ProjectGroupValidContext;
import kd.hr.haos.business.servicehelper.ProjectGroupServiceHelper;
import kd.hr.haos.common.constants.projectgroup.ProjectGroupMDConstants;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 项目团队基本信息保存插件校验类<br/>
 * 1、项目团队协作信息 协作类型、协作组织不能为空。<br/>
 */
public class ProjectGroupSaveValidator extends HRDataBaseValidator implements ProjectGroupMDConstants {
    @Override
    public void validate() {
        String operateKey = this.getOperateKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Only the first entity is read for the disable and cooperation checks, so the array must
        // hold at least one entity.
        DynamicObject dataDyn = dataEntities[0].getDataEntity();

        // A non-empty message means the team is disabled, and the same message is added to every
        // entity in the batch.
        String errMsg = this.getProTeamDisErrMsg(operateKey, dataDyn);
        if (!StringUtils.isEmpty(errMsg)) {
            for (ExtendedDataEntity dyn : dataEntities) {
                this.addErrorMessage(dyn, errMsg);
            }
            return;
        }

        // 1、判断协作信息是否完整
        DynamicObjectCollection coopEntries = dataDyn.getDynamicObjectCollection("entryentity");
        for (DynamicObject coopEntry : coopEntries) {
            // The first incomplete row adds a single error on the first entity and ends
            // validation, so later rows and the context validation are not checked.
            if (coopEntry.get("coopreltype") == null || coopEntry.get("cooporgteam") == null) {
                String message = ResManager.loadKDString("协作信息未填写完成，请填写。", "ProjectGroupSaveValidator_1", "hrmp-haos-opplugin");
                this.addErrorMessage(dataEntities[0], message);
                return;
            }
        }

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject targetObject = dataEntity.getDataEntity();
            // Each entity gets its own context built from its data and the operation key; an empty
            // result adds no messages.
            ProjectGroupValidContext projectGroupValidContext = new ProjectGroupValidContext(targetObject, operateKey);
            List<CalibratorBean> result = projectGroupValidContext.valid();
            if (!CollectionUtils.isEmpty(result)) {
                result.forEach(calibratorResult -> {
                    this.addErrorMessage(dataEntity, calibratorResult.getMessage());
                });
            }
        }
    }

    /**
     * 获取项目团队禁用提示。
     */
    private String getProTeamDisErrMsg(String operateKey, DynamicObject dataDyn) {
        String errMsg = null;
        // Change-info and change-parent look the team up by id, and save-relation looks it up by
        // number; any other key leaves the message null, so the check is skipped.
        if (HRStringUtils.equals("donothing_confirmchangeinfo", operateKey) ||
                HRStringUtils.equals("donothing_confirmchangeparent", operateKey)) {
            List<Long> boIdList = new ArrayList<>(2);
            boIdList.add(dataDyn.getLong("id"));
            DynamicObject[] proTeamDynArr = ProjectGroupServiceHelper.getEnableProTeamDynArrById(boIdList);
            // An empty result means no enabled team matched the id.
            if (ObjectUtils.isEmpty(proTeamDynArr)) {
                errMsg = ResManager.loadKDString("不可变更已禁用的项目团队信息。", "ProjectGroupSaveValidator_0", "hrmp-haos-opplugin");
            }
        } else if (HRStringUtils.equals("donothing_save_rel", operateKey)) {
            List<String> numberList = new ArrayList<>(2);
            numberList.add(dataDyn.getString("number"));
            DynamicObject[] proTeamDynArr = ProjectGroupServiceHelper.getEnableProTeamDynArrByNumber(numberList);
            if (ObjectUtils.isEmpty(proTeamDynArr)) {
                errMsg = ResManager.loadKDString("不可变更已禁用的项目团队协作关系。", "ProjectGroupSaveValidator_2", "hrmp-haos-opplugin");
            }
        }
        return errMsg;
    }
}
