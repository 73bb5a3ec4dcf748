/*
 * Builds and persists rows of the person-position-org relation entity. It copies person fields and
 * posting fields from added-role records or detail lines into new rows, marks rows current and
 * valid or discarded before saving, and turns a structure scheme into a filter on the teams it
 * currently holds. The copy helpers chain, setCustRelDy calling setCustRelDyName, and both save
 * paths share one per-row save.
 */
package kd.hr.haos.business.domain.repository.custroleemp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员任职组织关系（haos_cusempposorgrel）历史数据
 */
public class CustRoleEmpRepository {

    private static final CustRoleEmpRepository INSTANCE = new CustRoleEmpRepository();

    public static CustRoleEmpRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 每条加开角色数据生成一条人员任职组织关系
     */
    public List<DynamicObject> getCustRoleTargetData(DynamicObject[] dataEntities) {
        // One helper creates every empty target, so each new row starts from the relation entity's
        // defaults.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_cusempposorgrel");
        // One target per source in input order, so the index of a target matches its source.
        List<DynamicObject> targets = new ArrayList<>(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObject target = helper.generateEmptyDynamicObject();
            // Person fields are copied first, then the posting fields, which the source carries
            // under the same names as the target.
            setCustRelDy(dataEntity, target);
            target.set("orgteam", dataEntity.get("orgteam"));
            target.set("customorole", dataEntity.get("customorole"));
            target.set("startdate", dataEntity.get("startdate"));
            target.set("sysenddate", dataEntity.get("sysenddate"));
            targets.add(target);
        }
        return targets;
    }

    /**
     * 人员信息
     */
    public void setCustRelDy(DynamicObject source, DynamicObject target) {
        // Both depemp and outperson are copied whatever datasource says; datasource tells readers
        // which one identifies the person.
        target.set("datasource", source.get("datasource"));
        target.set("depemp", source.get("depemp"));
        target.set("outperson", source.get("outperson"));
        setCustRelDyName(source, target);
    }

    /**
     * Returns the target so calls can be chained.
     */
    public DynamicObject setCustRelDyName(DynamicObject source, DynamicObject target) {
        target.set("name", source.get("name"));
        return target;
    }

    /**
     * 明细行的任职信息
     */
    public DynamicObject setCollDy(DynamicObject target, DynamicObject entry) {
        // Detail lines prefix each field with en, e.g. enorgteam, which maps back to the plain
        // field name on the target.
        target.set("orgteam", entry.get("enorgteam"));
        target.set("customorole", entry.get("encustomorole"));
        target.set("startdate", entry.get("enstartdate"));
        target.set("sysenddate", entry.get("ensysenddate"));
        return target;
    }

    /**
     * 保存为当前有效版本：id为0的新增，其余覆盖原数据
     */
    public void saveOrEditHisData(DynamicObject[] dys, String entityNumber) {
        // Both flags are set before saving, so the saved rows match the current-valid filter of
        // QFilterHelper.
        for (DynamicObject dy : dys) {
            dy.set("iscurrentversion", "1");
            dy.set("datastatus", "1");
        }
        saveInOwnEntity(dys);
    }

    /**
     * 废弃：数据状态置为-1，当前有效过滤条件不再查到
     */
    public void discardBoData(DynamicObject[] dys, String entityNumber) {
        // Only datastatus changes; iscurrentversion is left as it was.
        for (DynamicObject dy : dys) {
            dy.set("datastatus", "-1");
        }
        saveInOwnEntity(dys);
    }

    /**
     * orgTeamProperty 属于该结构方案（当前有效结构）的组织
     */
    public QFilter getFilterByStructProject(long structProjectId, String orgTeamProperty) {
        // Resolves the scheme to its current structure rows first, so the returned filter holds a
        // fixed id list taken at call time; a scheme with no rows gives an in-filter over an empty
        // list.
        QFilter structFilter = new QFilter("structproject", "=", structProjectId)
                .and(QFilterHelper.createValidHisCurrentDataFilter());
        DynamicObject[] structs = new HRBaseServiceHelper("haos_customotstruct")
                .query("orgteam", new QFilter[]{structFilter});
        List<Long> orgTeamIds = Arrays.stream(structs).map(dy -> dy.getLong("orgteam.id")).collect(Collectors.toList());
        return new QFilter(orgTeamProperty, "in", orgTeamIds);
    }

    private void saveInOwnEntity(DynamicObject[] dys) {
        for (DynamicObject dy : dys) {
            // One save call per row, into the entity its own type names, so an array may mix
            // entities.
            new HRBaseServiceHelper(dy.getDataEntityType().getName()).save(new DynamicObject[]{dy});
        }
    }
}
