/*
 * Queries the custom org team entity for lookups by id, children of given parents, and names or
 * numbers already used by other teams. All methods share one helper bound to that entity, and the
 * parent-based queries return rows grouped by parent id.
 */
package kd.hr.haos.business.domain.repository.customstruct;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 自定义组织团队
 */
public class CustomOrgTeamRepository {

    private static final CustomOrgTeamRepository REPOSITORY = new CustomOrgTeamRepository();

    /**
     * Bound to one entity and reused by every query in this repository.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_customorgteam");

    public static CustomOrgTeamRepository getRepository() {
        return REPOSITORY;
    }

    public Map<Long, DynamicObject> queryByIds(List<Long> ids, String selectProperties) {
        DynamicObject[] dys = helper.query(selectProperties, new QFilter[]{new QFilter("id", "in", ids)});
        // Ids with no row are absent from the map; a repeated id would make toMap throw
        // IllegalStateException.
        return Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
    }

    /**
     * 上级组织下的组织，按上级组织id分组
     */
    public Map<Long, List<DynamicObject>> queryByParentIds(List<Long> parentIds, QFilter filter, String selectProperties,
            boolean onlyEnabled) {
        QFilter parentFilter = new QFilter("parent", "in", parentIds);
        if (filter != null) {
            // The return value of and() is not kept, so parentFilter is relied on to be extended
            // in place; the same holds for the enabled condition below.
            parentFilter.and(filter);
        }
        if (onlyEnabled) {
            parentFilter.and(new QFilter("enable", "=", "1"));
        }
        return groupByParent(helper.query(selectProperties, new QFilter[]{parentFilter}));
    }

    /**
     * 上级组织下同名、生效期间与startDate-endDate重叠的其他组织，按上级组织id分组
     */
    public Map<Long, List<DynamicObject>> queryEffectingRepeatNameChildOrgTeams(List<Long> parentIds, List<Long> orgTeamIds,
            List<String> names, Date startDate, Date endDate) {
        // Overlap test: another team's period overlaps startDate to endDate when it starts on or
        // before endDate and ends on or after startDate, a null bsled meaning no end; e.g. a team
        // effective from day 10 with no end overlaps the range day 5 to day 12. The or() binds
        // only to the bsled clause.
        QFilter filter = new QFilter("parent", "in", parentIds)
                .and(new QFilter("name", "in", names))
                .and(new QFilter("id", "not in", orgTeamIds))
                .and(new QFilter("bsed", "<=", endDate))
                .and(new QFilter("bsled", ">=", startDate).or(new QFilter("bsled", "=", null)));
        // Only the fields the duplicate check needs are selected; parent is read as parent.id when
        // grouping.
        return groupByParent(helper.query("parent,name,bsed,bsled", new QFilter[]{filter}));
    }

    /**
     * 已被其他组织使用的编码
     */
    public Set<String> existRepeatNumbers(List<String> numbers, List<Long> orgTeamIds) {
        // Excluding the given ids lets teams being edited keep their own numbers.
        QFilter filter = new QFilter("number", "in", numbers).and(new QFilter("id", "not in", orgTeamIds));
        // Returns the clashing numbers themselves without repeats; an empty set means every number
        // is free.
        return Arrays.stream(helper.query("number", new QFilter[]{filter}))
                .map(dy -> dy.getString("number"))
                .collect(Collectors.toSet());
    }

    private Map<Long, List<DynamicObject>> groupByParent(DynamicObject[] dys) {
        // groupingBy keeps the query order inside each list; a parent with no matching rows gets
        // no key.
        return Arrays.stream(dys).collect(Collectors.groupingBy(dy -> dy.getLong("parent.id")));
    }
}
