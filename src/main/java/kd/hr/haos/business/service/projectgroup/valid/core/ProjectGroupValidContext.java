/*
 * Checks one project team record against two rules, a parent that is neither itself nor a
 * descendant and an effective date not before the stored version's, and collects one message bean
 * per failed rule. Descendants come from ProjectGroupServiceHelper, the stored date from a direct
 * query of the project team entity.
 */
package kd.hr.haos.business.service.projectgroup.valid.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.service.projectgroup.bean.CalibratorBean;
import kd.hr.haos.business.servicehelper.ProjectGroupServiceHelper;
import kd.hr.haos.common.constants.projectgroup.ProjectGroupMDConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 项目团队保存、变更的校验规则，每条未通过的规则返回一个结果
 */
public class ProjectGroupValidContext implements ProjectGroupMDConstants {

    private final DynamicObject team;

    /**
     * 规则对各操作一致
     */
    public ProjectGroupValidContext(DynamicObject team, String operateKey) {
        this.team = team;
    }

    public List<CalibratorBean> valid() {
        // Capacity two matches the two rules; an empty list means the record passed.
        List<CalibratorBean> result = new ArrayList<>(2);
        long id = team.getLong("id");
        // 1、上级项目团队不能选择自己及下级项目团队（新团队没有下级）
        long parentId = team.getLong("parent.id");
        // Runs only when a parent is set; a new team (id 0) has no descendants, so it fails only
        // by naming itself. For a saved team the subtree is fetched, e.g. team 10 with child 11
        // rejects parent 11.
        if (parentId != 0L && (parentId == id || id != 0L && Arrays.stream(ProjectGroupServiceHelper
                .getSubProjectArray(Collections.singleton(id))).anyMatch(dy -> dy.getLong("id") == parentId))) {
            result.add(new CalibratorBean(ResManager.loadKDString("上级项目团队不能选择自己及下级项目团队，请修改。",
                    "ProjectGroupValidContext_0", "hrmp-haos-opplugin")));
        }
        // 2、生效日期应晚于或等于当前版本生效日期
        DynamicObject stored = id == 0L ? null : new HRBaseServiceHelper(HAOS_PROJECTTEAM).queryOne("bsed",
                new QFilter[]{new QFilter("id", "=", id)});
        // A new team or a missing stored row leaves storedEffDate null, and it is passed on to
        // dayBefore as is.
        Date storedEffDate = stored == null ? null : stored.getDate("bsed");
        if (HRDateTimeUtils.dayBefore(team.getDate("bsed"), storedEffDate)) {
            // The stored date is formatted into the message so the user sees the lower bound.
            result.add(new CalibratorBean(ResManager.loadKDString("生效日期应晚于或等于当前版本生效日期“%s”。",
                    "ProjectGroupValidContext_1", "hrmp-haos-opplugin", HRDateTimeUtils.formatDate(storedEffDate))));
        }
        return result;
    }
}
