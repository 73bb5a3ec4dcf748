/*
 * Validates a batch of imported rows that link people to custom roles within org teams, and
 * records a per-row error instead of throwing. Every row first gets a date check. The first row's
 * datasource flag then picks one path for the whole batch: internal staff records (depemp) or
 * external persons. Both paths check that each row's role belongs to the row's org team and
 * collect the referenced ids. They then query haos_cusempposorgrel with QFilterHelper's
 * valid-history-current filter and index the results by a concatenated person, org and role key. A
 * row is a duplicate when its key hits a stored record with a different id.
 */
package kd.hr.haos.opplugin.web.custroleemp;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.repository.CommonRepository;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.haos.opplugin.web.custroleemp.util.CustRoleEmpHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * hr-haos-opplugin
 * 业务组织-人员任职组织关系导入多行校验器
 */
public class ImportPersonValid extends HRDataBaseValidator {
    private static Log LOGGER = LogFactory.getLog(CustRoleEmpRelValid.class);

    /**
     * Fields read from existing relation records on the internal path; depemp.employee.id,
     * orgteam.id and customorole.id build the duplicate-lookup key in validate.
     */
    private static final String SELPROP = "depemp.id,depemp.employee.id,orgteam.id,customorole.id,name";

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // A null or empty batch returns without running any check.
        if (dataEntities != null && dataEntities.length != 0) {
            checkDateValue(dataEntities);
            // Only the first row's datasource flag is read, so the batch is handled as all
            // internal staff (true) or all external persons (false).
            if (dataEntities[0].getDataEntity().getBoolean("datasource")) {
                // Loaded once for the batch, so the per-row role and org check needs no query of
                // its own.
                Map<Long, Long> roleOrgMap = findRoleOrgMap(dataEntities);
                Set<Long> employIds = new HashSet<>(dataEntities.length);
                Set<Long> orgTeamIds = new HashSet<>(dataEntities.length);
                Set<Long> roleIds = new HashSet<>(dataEntities.length);
                // Stays null until some row's depemp object lacks a businessstatus property. It is
                // then filled once for the whole batch and reused by later rows.
                Set<Long> effectDepempSet = null;
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject dy = dataEntity.getDataEntity();
                    Long orgTeamId = dy.getLong("orgteam.id");
                    Long roleId = dy.getLong("customorole.id");
                    Long roleOrgTeamId = roleOrgMap.get(roleId);
                    // A role missing from the map fails the same way as a role mapped to a
                    // different org team.
                    if (roleOrgTeamId == null || !roleOrgTeamId.equals(orgTeamId)) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("角色不在该组织下。", "ImportPersonValid_2",
                            "hrmp-haos-opplugin"));
                    }
                    // If the loaded depemp object carries businessstatus, the value is read in
                    // place; otherwise the status comes from the lookup in getEffectDepemp.
                    boolean isHasBusinessStatus =
                        dy.getDynamicObject("depemp").getDynamicObjectType().getProperties().containsKey("businessstatus");
                    if (!isHasBusinessStatus) {
                        if (effectDepempSet == null) {
                            effectDepempSet = getEffectDepemp(dataEntities);
                        }
                        // 缓存过滤业务状态为生效的人员
                        if (!effectDepempSet.contains(dy.getLong("depemp.id"))) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("该人员业务状态已经失效。", "ImportPersonValid_3",
                                "hrmp-haos-opplugin"));
                        }
                    } else if (!"1".equals(dy.getString("depemp.businessstatus"))) {
                        this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("该人员业务状态已经失效。", "ImportPersonValid_3", "hrmp-haos-opplugin"));
                    }
                    // Ids are gathered even for rows that already failed, so those rows are still
                    // checked for duplicates.
                    Long employId = dy.getLong("depemp.id");
                    this.addId(employIds, employId);
                    this.addId(orgTeamIds, orgTeamId);
                    this.addId(roleIds, roleId);
                }
                // employIds is empty only when every row's depemp id is null or 0; in that case no
                // duplicate check runs.
                if (!CollectionUtils.isEmpty(employIds)) {
                    QFilter filter = new QFilter("customorole.id", "in", roleIds)
                        .and(new QFilter("orgteam.id", "in", orgTeamIds))
                        .and(new QFilter("depemp.id", "in", employIds))
                        .and(QFilterHelper.createValidHisCurrentDataFilter());
                    DynamicObject[] empRoleDys = CommonRepository.queryDynamicObjects("haos_cusempposorgrel",
                        SELPROP, new QFilter[] {filter});
                    // With no existing relation, no row can be a duplicate.
                    if (empRoleDys == null || empRoleDys.length == 0) {
                        return;
                    }
                    // The key is a plain concatenation: employee 100, org team 200 and role 300
                    // give "100200300". checkSameData builds the same key from each row. When two
                    // records share a key, the later one is kept.
                    Map<String, DynamicObject> empDyMap = Arrays.stream(empRoleDys)
                        .collect(Collectors.toMap(
                            dy -> dy.getString("depemp.employee.id") + dy.getString("orgteam.id")
                                + dy.getString("customorole.id"),
                            dy -> dy, (oldVal, newVal) -> newVal));
                    checkSameData(dataEntities, empDyMap);
                }
            } else {
                this.checkOutPerson(dataEntities);
            }
        }

    }

    /**
     * Returns the ids of the batch's depemp records whose businessstatus is "1" in hrpi_depemp;
     * any id absent from the result is treated as no longer effective. An empty result gives an
     * empty set, never null, so the caller's contains check needs no null test.
     */
    private Set<Long> getEffectDepemp(ExtendedDataEntity[] dataEntities) {
        Set<Long> depempIds = Arrays.stream(dataEntities)
            .map(dataEntity -> dataEntity.getDataEntity().getLong("depemp.id"))
            .collect(Collectors.toSet());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_depemp");
        QFilter[] filters = {new QFilter("id", "in", depempIds), new QFilter("businessstatus", "=", "1")};
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(filters);
        if (dys != null && dys.length != 0) {
            return Arrays.stream(dys).map(val -> val.getLong("id")).collect(Collectors.toSet());
        } else {
            return new HashSet<>(0);
        }
    }

    /**
     * Maps each effective depemp id (businessstatus "1") to its employee id as a string. Depemps
     * that are not effective are absent, so looking them up in checkSameData gives null.
     */
    private Map<Long, String> getEmployee(ExtendedDataEntity[] dataEntities) {
        Set<Long> depempIds = Arrays.stream(dataEntities)
            .map(dataEntity -> dataEntity.getDataEntity().getLong("depemp.id"))
            .collect(Collectors.toSet());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_depemp");
        QFilter[] filters = {new QFilter("id", "in", depempIds), new QFilter("businessstatus", "=", "1")};
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(filters);
        if (dys != null && dys.length != 0) {
            return Arrays.stream(dys).collect(Collectors.toMap(val -> val.getLong("id"), val -> val.getString("employee.id")));
        } else {
            return new HashMap<>(0);
        }
    }

    /**
     * Flags rows whose start date is strictly after sysenddate. Equal dates pass, and a row
     * missing either date is not checked. Runs on both paths before any other check.
     */
    private void checkDateValue(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            Date startDate = dy.getDate("startdate");
            Date endDate = dy.getDate("sysenddate");
            if (startDate != null && endDate != null && startDate.after(endDate)) {
                String errorMsg =
                    ResManager.loadKDString("任职结束日期应晚于任职开始日期。", "CustRoleEmpRelValid_0", "hrmp-haos-opplugin");
                this.addErrorMessage(dataEntity, errorMsg);
            }
        }
    }

    /**
     * External-person path. It checks role and org, resolves each row's external person, and
     * reports rows that repeat a current relation for the same person, org team and role. The
     * update operation takes the row's outperson id directly; other operations require
     * outpernumber and resolve it through haos_outperson.
     */
    private void checkOutPerson(ExtendedDataEntity[] dataEntities) {
        Set<String> numbers = new HashSet<>(dataEntities.length);
        Set<Long> orgTeamIds = new HashSet<>(dataEntities.length);
        Set<Long> roleIds = new HashSet<>(dataEntities.length);
        Map<Long, Long> roleOrgMap = findRoleOrgMap(dataEntities);
        Set<Long> outPersonIds = new HashSet<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            if ("import_updperson".equals(this.getOperateKey())) {
                // 如果是人员更新，不需要校验外部人员信息是否存在
                outPersonIds.add(dy.getLong("outperson.id"));
            } else {
                String number = dy.getString("outpernumber");
                if (HRStringUtils.isEmpty(number)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("人员ID不能为空。", "ImportPersonValid_0",
                        "hrmp-haos-opplugin"));
                    // A row without a number is skipped entirely, so it gets no role and org check
                    // and adds nothing to the duplicate query.
                    continue;
                }
                numbers.add(number);
            }
            Long orgTeamId = dy.getLong("orgteam.id");
            Long roleId = dy.getLong("customorole.id");
            Long roleOrgTeamId = roleOrgMap.get(roleId);
            // Only rows whose role sits in their org add ids, so rows that failed here drop out of
            // the duplicate query filter.
            if (roleOrgTeamId != null && roleOrgTeamId.equals(orgTeamId)) {
                this.addId(orgTeamIds, orgTeamId);
                this.addId(roleIds, roleId);
            } else {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("角色不在该组织下。", "ImportPersonValid_2",
                    "hrmp-haos-opplugin"));
            }
        }
        // numbers is filled only off the update path. There the persons found by number replace
        // outPersonIds.
        if (!CollectionUtils.isEmpty(numbers)) {
            // Only enabled persons with status C are matched. If none match, the method returns
            // and no duplicate is reported.
            QFilter outFilter = new QFilter("number", "in", numbers).and(new QFilter("enable", "=", "1"))
                .and(new QFilter("status", "=", "C"));
            DynamicObject[] outPersonDys = CommonRepository.queryDynamicObjects("haos_outperson",
                "name,phone", new QFilter[] {outFilter});
            if (outPersonDys == null || outPersonDys.length == 0) {
                return;
            }
            outPersonIds = Arrays.stream(outPersonDys).map(val -> val.getLong("id")).collect(Collectors.toSet());
        }
        QFilter filter = new QFilter("customorole.id", "in", roleIds)
            .and(new QFilter("orgteam.id", "in", orgTeamIds))
            .and(new QFilter("outperson.id", "in", outPersonIds))
            .and(QFilterHelper.createValidHisCurrentDataFilter());
        DynamicObject[] empRoleDys =
            CommonRepository.queryDynamicObjects("haos_cusempposorgrel", "outperson,customorole,orgteam",
                new QFilter[] {filter});
        if (empRoleDys == null || empRoleDys.length == 0) {
            return;
        }
        // Same concatenated key as the internal path, but led by the person's number: number P01,
        // org team 200 and role 300 give "P01200300".
        Map<String, DynamicObject> empDyMap = Arrays.stream(empRoleDys)
            .collect(Collectors.toMap(
                dy -> dy.getString("outperson.number") + dy.getString("orgteam.id") + dy.getString("customorole.id"),
                dy -> dy, (oldVal, newVal) -> newVal));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String number = dy.getString("outpernumber");
            if (HRStringUtils.isEmpty(number)) {
                number = dy.getString("outperson.number");
            }
            // Uses the row's outpernumber to match outperson.number on existing records. On the
            // update path this number may be empty, and the row's outperson gives it.
            String key = number + dy.getString("orgteam.id") + dy.getString("customorole.id");
            // A match with the same id is the row's own stored relation, as happens on update, and
            // is not reported.
            if (empDyMap.get(key) != null && empDyMap.get(key).getLong("id") != dy.getLong("id")) {
                String roleName = dy.getString("customorole.name");
                String as = ResManager.loadKDString("担任", "CustomRoleNameValid_6", "hrmp-haos-opplugin");
                // The message names the person by number, followed by "担任" and the role name.
                String errorMsg = String.format(
                    ResManager.loadKDString("“%s”已存在，请修改。", "CustomRoleNameValid_3", "hrmp-haos-opplugin"),
                    (number + as + roleName));
                this.addErrorMessage(dataEntity, errorMsg);
            }
        }
    }

    /**
     * 校验导入的员工在同一组织下是否已担任相同角色
     */
    private void checkSameData(ExtendedDataEntity[] dataEntities, Map<String, DynamicObject> empDyMap) {
        // Filled lazily, and only once, the first time a row's depemp object lacks an employee
        // property.
        Map<Long, String> employeeMap = null;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            boolean isHasEmployee =
                dy.getDynamicObject("depemp").getDynamicObjectType().getProperties().containsKey("employee");
            String employeeId;
            if (!isHasEmployee) {
                if (employeeMap == null) {
                    employeeMap = getEmployee(dataEntities);
                }
                // 缓存过滤业务状态为生效的人员
                employeeId = employeeMap.get(dy.getLong("depemp.id"));
            } else {
                employeeId = dy.getString("depemp.employee.id");
            }
            // If employeeId is null because the depemp is not effective, string concatenation
            // writes "null" into the key, and the lookup proceeds as for any other row.
            String key = employeeId + dy.getString("orgteam.id") + dy.getString("customorole.id");
            if (empDyMap.get(key) != null && empDyMap.get(key).getLong("id") != dy.getLong("id")) {
                String roleName = dy.getString("customorole.name");
                String as = ResManager.loadKDString("担任", "CustomRoleNameValid_6", "hrmp-haos-opplugin");
                String errorMsg = String.format(
                    ResManager.loadKDString("“%s”已存在，请修改。", "CustomRoleNameValid_3", "hrmp-haos-opplugin"),
                    (dy.get("depemp.person.name") + as + roleName));
                this.addErrorMessage(dataEntity, errorMsg);
            }
        }
    }

    /**
     * Collects the distinct role ids of all rows and asks CustRoleEmpHelper for a map keyed by
     * role id. Both paths compare the map's value with each row's orgteam.id.
     */
    private Map<Long, Long> findRoleOrgMap(ExtendedDataEntity[] dataEntities) {
        Set<Long> roleIds = new HashSet<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            roleIds.add(dy.getLong("customorole.id"));
        }
        return CustRoleEmpHelper.findRoleOrgMap(roleIds);
    }

    /**
     * Skips null and 0 ids, so neither ever enters an in-filter.
     */
    private void addId(Set<Long> idSet, Long id) {
        if (id != null && id != 0) {
            idSet.add(id);
        }
    }

}
