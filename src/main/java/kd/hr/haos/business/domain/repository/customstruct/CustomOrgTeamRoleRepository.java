/*
 * Counts custom roles per org team and supplies the per-team counter that the member repository in
 * the same package also uses.
 */
package kd.hr.haos.business.domain.repository.customstruct;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 自定义组织团队下的角色
 */
public class CustomOrgTeamRoleRepository {

    private static final CustomOrgTeamRoleRepository REPOSITORY = new CustomOrgTeamRoleRepository();

    public static CustomOrgTeamRoleRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 组织下的角色个数，没有角色的组织不在结果中
     */
    public Map<Long, Integer> countByOrgTeamIds(List<Long> orgTeamIds) {
        // Unlike the member count, no version or status filter is applied, so every role row of
        // the teams counts.
        DynamicObject[] roles = new HRBaseServiceHelper("haos_customorole")
                .query("orgteam", new QFilter[]{new QFilter("orgteam", "in", orgTeamIds)});
        return countByOrgTeam(roles);
    }

    /**
     * Package-private so the member repository can reuse it; each row adds one to the bucket of
     * its orgteam.id, e.g. rows for teams 5, 5 and 9 give {5=2, 9=1}.
     */
    static Map<Long, Integer> countByOrgTeam(DynamicObject[] dys) {
        return Arrays.stream(dys).collect(Collectors.groupingBy(dy -> dy.getLong("orgteam.id"),
                Collectors.summingInt(dy -> 1)));
    }
}
