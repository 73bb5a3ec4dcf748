/*
 * Static queries over the project team, member and cooperation entities. Team lookups by id,
 * number or subtree all end in one private query that appends the enabled condition and fixes the
 * selected fields; member and cooperation lookups use the current-valid filter. The subtree walk
 * queries children level by level until no new ids turn up.
 */
package kd.hr.haos.business.servicehelper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.haos.common.constants.projectgroup.ProjectGroupMDConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 项目团队数据查询
 */
public class ProjectGroupServiceHelper implements ProjectGroupMDConstants {

    /**
     * 存在当前有效成员的项目团队id
     */
    public static Set<Long> checkProjectGroupMembersById(List<Long> teamIds) {
        QFilter filter = new QFilter("projectteam", "in", teamIds).and(QFilterHelper.createValidHisCurrentDataFilter());
        // A set removes repeats, so a team with several members appears once; teams without
        // current members are absent.
        return Arrays.stream(new HRBaseServiceHelper(HAOS_PROJTEAMMEMBER).query("projectteam", new QFilter[]{filter}))
                .map(dy -> dy.getLong("projectteam.id"))
                .collect(Collectors.toSet());
    }

    /**
     * Disabled or unknown ids are dropped from the result.
     */
    public static DynamicObject[] getEnableProTeamDynArrById(List<Long> ids) {
        return queryEnableProTeams(new QFilter("id", "in", ids));
    }

    public static DynamicObject[] getEnableProTeamDynArrByNumber(List<String> numbers) {
        return queryEnableProTeams(new QFilter("number", "in", numbers));
    }

    /**
     * 项目团队当前有效、已启用的协作关系
     */
    public static DynamicObject[] getCurEnableProTeamCoopArr(List<Long> teamIds) {
        // Three conditions together: the listed teams, enabled, and the current valid version.
        QFilter filter = new QFilter("projectteam", "in", teamIds)
                .and(new QFilter("enable", "=", "1"))
                .and(QFilterHelper.createValidHisCurrentDataFilter());
        return new HRBaseServiceHelper(HAOS_PROJTEAMCOOP).query("projectteam,bsed", new QFilter[]{filter});
    }

    /**
     * 项目团队id -> 协作关系中最晚的生效日期
     */
    public static Map<Long, Date> getProTeamOrgIdEffDateMap(DynamicObject[] coopRows) {
        // Rows without bsed are skipped; when a team has several rows the merge keeps the later
        // date, e.g. day 3 and day 8 give day 8.
        return Arrays.stream(coopRows).filter(dy -> dy.getDate("bsed") != null)
                .collect(Collectors.toMap(dy -> dy.getLong("projectteam.id"), dy -> dy.getDate("bsed"),
                        (first, second) -> first.after(second) ? first : second));
    }

    /**
     * 项目团队及其所有下级项目团队（已启用）
     */
    public static DynamicObject[] getSubProjectArray(Set<Long> teamIds) {
        // allIds gathers every id seen so far, starting with the given teams; parentIds holds only
        // the ids found on the last level.
        Set<Long> allIds = new HashSet<>(teamIds);
        Set<Long> parentIds = new HashSet<>(teamIds);
        while (!parentIds.isEmpty()) {
            // The child query has no enabled filter, so the walk passes through disabled teams to
            // reach their descendants; the final query drops disabled ones.
            DynamicObject[] children = new HRBaseServiceHelper(HAOS_PROJECTTEAM).query("id",
                    new QFilter[]{new QFilter("parent", "in", parentIds)});
            // allIds::add is false for an id already seen, so a cycle ends the walk; e.g. 1 -> 2
            // -> 1 stops after the second level.
            parentIds = Arrays.stream(children).map(dy -> dy.getLong("id")).filter(allIds::add).collect(Collectors.toSet());
        }
        // The starting teams are included too, when enabled.
        return queryEnableProTeams(new QFilter("id", "in", allIds));
    }

    /**
     * 日期的当天零点，null仍为null
     */
    public static Date formatDateYYYYMMDD(Date date) {
        return HRDateTimeUtils.truncateDate(date);
    }

    private static DynamicObject[] queryEnableProTeams(QFilter filter) {
        // The enabled condition is appended to the passed filter, and every team query here
        // selects the same fields.
        return new HRBaseServiceHelper(HAOS_PROJECTTEAM).query("id,number,name,parent,bsed,enable",
                new QFilter[]{filter.and(new QFilter("enable", "=", "1"))});
    }
}
