/*
 * Counts the current, valid member relations of custom org teams by querying the
 * person-position-org relation entity and grouping the rows with the role repository's shared
 * counter.
 */
package kd.hr.haos.business.domain.repository.customstruct;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 自定义组织团队下的成员（人员任职关系）
 */
public class CustomOrgTeamEmpRepository {

    /**
     * One shared instance; the class holds no state.
     */
    private static final CustomOrgTeamEmpRepository REPOSITORY = new CustomOrgTeamEmpRepository();

    public static CustomOrgTeamEmpRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 组织下当前有效的成员个数，没有成员的组织不在结果中
     */
    public Map<Long, Integer> countByOrgTeamIds(List<Long> orgTeamIds) {
        QFilter filter = new QFilter("orgteam", "in", orgTeamIds).and(QFilterHelper.createValidHisCurrentDataFilter());
        // Only the orgteam reference is selected, which is all the counter reads.
        DynamicObject[] emps = new HRBaseServiceHelper("haos_cusempposorgrel").query("orgteam", new QFilter[]{filter});
        // Reuses the package-private counter of the role repository, so member and role counts are
        // grouped the same way, by orgteam.id.
        return CustomOrgTeamRoleRepository.countByOrgTeam(emps);
    }
}
