/*
 * Reads current, valid rows of the custom org team structure entity by org team id, returned as an
 * array, as a map keyed by team, or reduced to the ids of teams that have no parent team. The map
 * and root methods both build on the array query.
 */
package kd.hr.haos.business.domain.repository.customstruct;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 自定义组织团队结构（当前有效版本）
 */
public class CustomOrgTeamStructRepository {

    private static final CustomOrgTeamStructRepository REPOSITORY = new CustomOrgTeamStructRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_customotstruct");

    public static CustomOrgTeamStructRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * Combines the team filter with the current-version, valid-status filter, so historic or
     * discarded structure rows are never returned.
     */
    public DynamicObject[] queryCurDyByOrgTeamBoIds(List<Long> orgTeamIds, String selectProperties) {
        QFilter filter = new QFilter("orgteam", "in", orgTeamIds).and(QFilterHelper.createValidHisCurrentDataFilter());
        return helper.query(selectProperties, new QFilter[]{filter});
    }

    public Map<Long, DynamicObject> queryByOrgTeamIds(String selectProperties, List<Long> orgTeamIds) {
        // Expects one current row per team; a second current row for the same team makes toMap
        // throw IllegalStateException.
        return Arrays.stream(queryCurDyByOrgTeamBoIds(orgTeamIds, selectProperties))
                .collect(Collectors.toMap(dy -> dy.getLong("orgteam.id"), Function.identity()));
    }

    /**
     * 没有上级组织的（根节点）组织id
     */
    public Set<Long> filterRootOrgTeamIds(List<Long> orgTeamIds) {
        // A parentorgteam.id of 0 means no parent, which marks a root; e.g. rows (team 3, parent
        // 0) and (team 4, parent 3) yield {3}. Teams with no current structure row are left out.
        return Arrays.stream(queryCurDyByOrgTeamBoIds(orgTeamIds, "orgteam,parentorgteam"))
                .filter(dy -> dy.getLong("parentorgteam.id") == 0L)
                .map(dy -> dy.getLong("orgteam.id"))
                .collect(Collectors.toSet());
    }
}
