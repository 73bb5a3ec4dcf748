/*
 * Validates a batch disable of project teams before it runs. It first rejects the whole batch if
 * the member check returns any team id. It then reads which requested teams are still enabled,
 * their latest cooperation effective dates and their current records, and parses the requested
 * effective date from the operation variable "bsed". The per-entity check marks teams that are no
 * longer enabled as fatal errors, and it rejects any disable date earlier than the later of the
 * team's own start date and its cooperation date.
 */
package kd.hr.haos.opplugin.web.projectgroup.validate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.hr.haos.business.servicehelper.ProjectGroupServiceHelper;
import kd.hr.haos.common.constants.projectgroup.ProjectGroupMDConstants;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @Description 项目团队主数据禁用：
 * 1、需要判断该项目团队内是否存在在职的人员。
 * 2、最早生效日期与当前日期判断：禁用生效日期>=当前生效日期。
 */
public class ProjTeamDisableValidator extends HRDataBaseValidator implements ProjectGroupMDConstants {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        List<Long> idList = new ArrayList<>(16);
        Arrays.stream(dataEntities).forEach(dyn -> {
            Long id = dyn.getDataEntity().getLong("id");
            idList.add(id);
        });

        // All ids are checked at once, and a non-empty result throws instead of adding per-entity
        // messages, so one team with members stops the whole batch.
        Set<Long> containPerson = ProjectGroupServiceHelper.checkProjectGroupMembersById(idList);

        // 如果存在在职人员，则该项目团队不能被禁用。
        String message = ResManager.loadKDString("存在在职人员，不能禁用。",
                "ProjTeamDisableValidator_1", "hrmp-haos-opplugin");
        if (!ObjectUtils.isEmpty(containPerson)) {
            throw new KDBizException(message);
        }

        // An empty result means none of the requested teams is enabled; every entity gets the same
        // message and the date checks are skipped.
        DynamicObject[] proTeamDynArr = ProjectGroupServiceHelper.getEnableProTeamDynArrById(idList);
        if (ObjectUtils.isEmpty(proTeamDynArr)) {
            String projNotExitTip = ResManager.loadKDString("该项目团队已被禁用，不能重复禁用。",
                    "ProjTeamDisableValidator_0",
                    "hrmp-haos-opplugin");
            Arrays.stream(dataEntities).forEach(dyn -> this.addErrorMessage(dyn, projNotExitTip));
            return;
        } else {
            // These are the ids of requested teams that are still enabled; ids missing from this
            // set are reported as already disabled in the check method.
            Set<Long> enableIdSet = Arrays.stream(proTeamDynArr).map(dyn -> dyn.getLong("id")).collect(Collectors.toSet());
            //最新的项目团队与组织的协作关系对应的生效日期
            DynamicObject[] proTeamCoopRelArr = ProjectGroupServiceHelper.getCurEnableProTeamCoopArr(new ArrayList<>(enableIdSet));
            Map<Long, Date> proTeamCoopDateMap = ProjectGroupServiceHelper.getProTeamOrgIdEffDateMap(proTeamCoopRelArr);

            // The helper may return more records than the ids it is given, so only records whose
            // id was in the request are kept, keyed by id, and each check reads its own team's
            // record.
            DynamicObject[] curAndSubProTeamDynArr = ProjectGroupServiceHelper.getSubProjectArray(enableIdSet);
            Map<Long, DynamicObject> curEnableProTeamDynMap = new HashMap<>(16);
            for(DynamicObject dyn : curAndSubProTeamDynArr) {
                Long proTeamId = dyn.getLong("id");
                if (idList.contains(proTeamId)) {
                    curEnableProTeamDynMap.put(proTeamId, dyn);
                }
            }

            Map<String, String> variables = super.getOption().getVariables();
            // The variable holds the requested effective date as milliseconds; if it is absent or
            // not numeric, Long.parseLong throws NumberFormatException.
            String effDateStr = variables.get("bsed");
            Date effDate = new Date(Long.parseLong(effDateStr));
            // The requested date goes through the same formatDateYYYYMMDD helper as the stored
            // dates, so both sides of the comparison are converted the same way.
            Date effectDate = ProjectGroupServiceHelper.formatDateYYYYMMDD(effDate);

            this.checkDisProTeamEffDateAndDisStatus(dataEntities, enableIdSet, proTeamCoopDateMap, curEnableProTeamDynMap, effectDate);
        }
    }

    /**
     * 校验禁用项目团队的生效日期、禁用状态。
     */
    private void checkDisProTeamEffDateAndDisStatus(ExtendedDataEntity[] dataEntities, Set<Long> enableIdSet,
                                                    Map<Long, Date> proTeamCoopDateMap, Map<Long, DynamicObject> curEnableProTeamDynMap,
                                                    Date effectDate) {
        for(ExtendedDataEntity dataEntity: dataEntities) {
            DynamicObject dyn = dataEntity.getDataEntity();
            Long proTeamId = dyn.getLong("id");
            // This uses addFatalErrorMessage, while the date check below uses addErrorMessage.
            if (!enableIdSet.contains(proTeamId)) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("数据已为禁用状态。", "ProjTeamDisableValidator_2", "hrmp-haos-opplugin"));
            } else {
                DynamicObject project = curEnableProTeamDynMap.get(proTeamId);
                // A team with no record in the map is skipped without any error.
                if (enableIdSet.contains(proTeamId) && project != null) {
                    Date startDate = ProjectGroupServiceHelper.formatDateYYYYMMDD(project.getDate("bsed"));
                    if (startDate != null) {
                        //存在协作关系时，取协作生效日期与项目团队生效日期中较晚者作为当前生效日期
                        if (!ObjectUtils.isEmpty(proTeamCoopDateMap)) {
                            Date coopDate = proTeamCoopDateMap.get(project.getLong("id"));
                            if (coopDate != null) {
                                Date coopRelLastEffDate = ProjectGroupServiceHelper.formatDateYYYYMMDD(coopDate);
                                // Example: the team starts on day 10, its cooperation on day 15,
                                // and the disable is requested for day 12; startDate becomes day
                                // 15, day 12 is before it, and the error cites day 15. A request
                                // for day 15 passes because before() is strict.
                                if (startDate.before(coopRelLastEffDate)) {
                                    startDate = coopRelLastEffDate;
                                }
                            }
                        }
                        if (effectDate.before(startDate)) {
                            String msg = ResManager.loadKDString("%1$s：生效日期应晚于或等于当前生效日期“%2$s”，请修改。",
                                    "ProjTeamDisableValidator_3", "hrmp-haos-opplugin");
                            String errMsg = String.format(Locale.ROOT, msg, project.getString("number"), HRDateTimeUtils.format(startDate, "yyyy-MM-dd"));
                            this.addErrorMessage(dataEntity, errMsg);
                            // Besides the message on the entity, the overall validation result is
                            // marked as failed.
                            super.getValidateResult().setSuccess(false);
                        }
                    }
                }
            }
        }
    }
}
