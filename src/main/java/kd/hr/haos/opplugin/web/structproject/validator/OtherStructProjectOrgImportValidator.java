/*
 * Checks each imported row of an administrative-organization sheet against one structure project
 * and attaches fatal error messages to failing rows. validate first gathers ids, parent ids and
 * virtual-org numbers from all rows, then runs a handful of batch queries: stored orgs, their
 * membership in the project's current-version structure, in-transit change bills, the enable flags
 * of managing orgs, and the user's permitted orgs. It then loops over the rows once, checking each
 * against these lookups. Only the cycle check in isCircle queries the structure again, once per
 * ancestor level. Permission helpers return an empty Optional for unrestricted access and a list
 * otherwise.
 */
package kd.hr.haos.opplugin.web.structproject.validator;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.haos.business.servicehelper.SystemParamHelper;
import kd.hr.haos.business.util.HAOSPermUtils;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.haos.business.util.PatternUtil;
import kd.hr.haos.common.constants.MultiLangEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.QueryEntityServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description: 行政组织引用、维护导入校验提示语
 */
public class OtherStructProjectOrgImportValidator extends AbstractValidator {

    /**
     * The structure project every query is scoped to; its id, root org, managing org, creator,
     * enable value and virtual-org switch drive the checks.
     */
    private DynamicObject structProjectDy;

    public OtherStructProjectOrgImportValidator(DynamicObject structProjectDy) {
        this.structProjectDy = structProjectDy;
    }

    /**
     * Checks do not stop at the first failure, so one row can collect several fatal messages. For
     * an existing org, the row's virtual flag may also be overwritten with the stored value.
     */
    @Override
    public void validate() {
        // 1. 初始化
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Used only for virtual rows, to check the managing org entered on the row.
        HasPermOrgResult permOrg = OrgPermHelper.getHRPermOrg();
        long structProjectId = structProjectDy.getLong("id");
        long rootOrgId = structProjectDy.getLong("rootorg.id");
        boolean isIncludeVirtualOrg = this.structProjectDy.getBoolean("isincludevirtualorg");
        // An empty Optional means no restriction, and the permission checks below are skipped. A
        // present list, even an empty one, limits which orgs and parents may be used.
        Optional<List<Long>> structProjectPermOrgOpt = getPermOrgResultWithSub();
        Optional<List<Long>> adminOrgPermOrgOpt = getPermAdminOrg(1010L);
        // 2. 数据预处理，便于批量查询数据库
        Set<Long> pkIdSet = Sets.newHashSetWithExpectedSize(dataEntities.length);
        Set<Long> parentIdSet = Sets.newHashSetWithExpectedSize(dataEntities.length);
        Set<String> numberSet = Sets.newHashSetWithExpectedSize(dataEntities.length);
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            pkIdSet.add(dataEntity.getLong("id"));
            parentIdSet.add(dataEntity.getLong("parentorg.id"));
            // Only virtual rows' numbers are looked up in in-transit bills, since only new virtual
            // orgs are checked against them.
            if (dataEntity.getBoolean("isvirtualorg")) {
                numberSet.add(dataEntity.getString("number"));
            }
        }
        // 3. 批量查询组织id、父组织id
        Map<String, String> inTransitBillMap = queryBillOrg(numberSet);
        // Each result row gives the stored virtual flag and managing org of an org named on a
        // sheet row. Only orgs with data status 1 or marked virtual count as existing.
        DynamicObject[] orgDetailResult = queryExistOrgId("isvirtualorg,org.id", pkIdSet);
        DynamicObject[] parentIdsResult = queryExistOrgId("id", parentIdSet);
        Map<Long, Boolean> virtualOrgDbMap = Maps.newHashMapWithExpectedSize(orgDetailResult.length);
        Stream.of(orgDetailResult).forEach(org -> virtualOrgDbMap.put(org.getLong("id"), org.getBoolean("isvirtualorg")));
        // 已经存在的组织id、父组织id
        Set<Long> existDbIds = virtualOrgDbMap.keySet();
        Set<Long> existDbParentIds = Stream.of(parentIdsResult).map(org -> org.getLong("id")).collect(Collectors.toSet());

        // 4. 批量查询组织在组织架构中是否存在
        Set<Long> existOrgTeamIds = queryExistOrgTeamId(structProjectId, existDbIds);
        Set<Long> existParentOrgTeamIds = queryExistOrgTeamId(structProjectId, existDbParentIds);

        // 5. 批量查询组织体系管理组织
        // The stored orgs' managing orgs, and those entered on the rows, which the row loop checks.
        Set<Long> orgIdSet = Stream.concat(Stream.of(orgDetailResult).map(org -> org.getLong("org.id")),
                Stream.of(dataEntities).map(row -> row.getDataEntity().getLong("org.id"))).collect(Collectors.toSet());
        // 查询组织其是否启用
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("bos_org");
        // Matching rows give the enable value of each managing org. A managing org missing here
        // gets no entry, so the disabled check below cannot fire for it.
        DynamicObject[] orgEnableResult = orgHelper.queryOriginalArray("id,enable", new QFilter[]{new QFilter("id", "in", orgIdSet)});
        Map<Long, String> orgEnableMap = Maps.newHashMapWithExpectedSize(orgEnableResult.length);
        Stream.of(orgEnableResult).forEach(orgEnable -> orgEnableMap.put(orgEnable.getLong("id"), orgEnable.getString("enable")));

        // 6. 开始遍历校验
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            long orgId = dataEntity.getLong("id");
            boolean orgIdExist = existDbIds.contains(orgId);
            boolean orgTeamIdExist = existOrgTeamIds.contains(orgId);
            boolean isVirtualOrg = dataEntity.getBoolean("isvirtualorg");
            // A virtual row whose id is not stored is treated as a new org, and the
            // mandatory-field and in-transit checks apply only to it.
            boolean isNewVirtualOrg = !orgIdExist && isVirtualOrg;

            // 父组织
            DynamicObject parentOrgDy = dataEntity.getDynamicObject("parentorg");
            String inputNumber = dataEntity.getString("number");
            // 如果是非虚拟
            if (!isVirtualOrg) {
                // 行政组织编码必填，
                if (HRStringUtils.isEmpty(inputNumber)) {
                    String errorMsg = ResManager.loadKDString("有必填项未填写：行政组织编码。", "OtherStructOrgImportValidator_0", "hrmp-haos-opplugin");
                    this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                } else {
                    // 如果非虚拟组织体系中不存在，且上级组织为空时报错
                    if (!existOrgTeamIds.contains(orgId) && HRObjectUtils.isEmpty(parentOrgDy)) {
                        String errorMsg = ResManager.loadKDString("有必填项未填写：上级组织。", "OtherStructOrgImportValidator_18", "hrmp-haos-opplugin");
                        this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                    }
                    //只能使用有权限的组织
                    if(adminOrgPermOrgOpt.isPresent() && !adminOrgPermOrgOpt.get().contains(orgId)){
                        String errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("“%s”不在用户权限范围内，请修改。", "OtherStructOrgImportValidator_19", "hrmp-haos-opplugin"), inputNumber);
                        this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                    }
                }
            }
            // 如果要校验虚拟组织
            if (isIncludeVirtualOrg) {
                // 只有新增才进行如下校验
                if (isNewVirtualOrg) {
                    if (HRStringUtils.isEmpty(inputNumber)) {
                        // 虚拟组织，组织编码必填
                        String errorMsg = ResManager.loadKDString("如果您需要新增虚拟组织，请填写“行政组织编码”。", "OtherStructOrgImportValidator_1", "hrmp-haos-opplugin");
                        this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                    }
                    String name = dataEntity.getString("name");
                    if (HRStringUtils.isEmpty(name)) {
                        // 虚拟组织，组织名称必填
                        String errorMsg = ResManager.loadKDString("如果您需要新增虚拟组织，请填写“行政组织名称”。", "OtherStructOrgImportValidator_2", "hrmp-haos-opplugin");
                        this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                    }
                    // 父组织
                    if (HRObjectUtils.isEmpty(parentOrgDy)) {
                        // 虚拟组织，上级组织必填
                        String errorMsg = ResManager.loadKDString("如果您需要新增虚拟组织，请填写“上级组织”。", "OtherStructOrgImportValidator_17", "hrmp-haos-opplugin");
                        this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                    }
                }
                // 不存在，并且不是虚拟组织要提示
                if (!orgIdExist && !isVirtualOrg && HRStringUtils.isNotEmpty(inputNumber)) {
                    String errorMsg = ResManager.loadKDString("行政组织不存在，若您需新增虚拟组织，则需填写“是否虚拟组织”为“是”。",
                            "OtherStructOrgImportValidator_4", "hrmp-haos-opplugin");
                    this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                }
                // 如果是虚拟组织,但又已存在，且在组织架构中不存在，则提示
                if (isVirtualOrg && orgIdExist && !orgTeamIdExist && HRStringUtils.isNotEmpty(inputNumber)) {
                    String errorMsg = ResManager.loadKDString("有相同行政组织编码存在，请修改。",
                            "OtherStructOrgImportValidator_5", "hrmp-haos-opplugin");
                    this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                }
                // 是虚拟编码，且已经在调整单据中存在（在途），不允许新增
                String inTransitBillNo = inTransitBillMap.get(inputNumber);
                if (isNewVirtualOrg && Objects.nonNull(inTransitBillNo) && HRStringUtils.isNotEmpty(inputNumber)) {
                    String errMsg = String.format(Locale.ROOT,
                            ResManager.loadKDString("组织编码已存在在途组织调整单据“%s”中，请修改。", "OtherStructOrgImportValidator_6", "hrmp-haos-opplugin"), inTransitBillNo);
                    this.addFatalErrorMessage(extendedDataEntity, errMsg);
                }
                // 虚拟组织的多语言校验
                if (isVirtualOrg) {
                    ILocaleString nameLocaleString = dataEntity.getLocaleString("name");
                    nameLocaleString.forEach((code, localeName) -> {
                        // Every language entry of the name is checked except the one with code
                        // GLang. A true result from PatternUtil.valideName is what raises the
                        // error.
                        if (PatternUtil.valideName(localeName) && !HRStringUtils.equals(code, "GLang")) {
                            String errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("行政组织“%s”名称不允许有特殊的分隔符（!_\\），请修改。", "OtherStructOrgImportValidator_7", "hrmp-haos-opplugin"), MultiLangEnum.getName(code));
                            this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                        }
                    });
                    DynamicObject orgDy = dataEntity.getDynamicObject("org");
                    if (Objects.nonNull(orgDy)) {
                        // The row's managing org must be in the user's HR permission orgs unless
                        // the user has all-org permission. Only a permitted managing org is then
                        // checked for being disabled.
                        if (permOrg.hasAllOrgPerm() || permOrg.getHasPermOrgs().contains(orgDy.getLong("id"))) {
                            // Only the stored enable value "0" raises the disabled message.
                            if (HRStringUtils.equals(orgEnableMap.get(orgDy.getLong("id")), "0")) {
                                String errorMsg = ResManager.loadKDString("组织体系管理组织被禁用。", "OtherStructOrgImportValidator_9", "hrmp-haos-opplugin");
                                this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                            }
                        } else {
                            String errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("您无权限在组织体系管理组织“%s”下新增组织。", "OtherStructOrgImportValidator_8", "hrmp-haos-opplugin"), orgDy.getString("name"));
                            this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                        }
                    }
                }
            } else {
                // 不维护虚拟组织时，必须存在
                if (!orgIdExist) {
                    String errorMsg = ResManager.loadKDString("行政组织不存在，请修改。",
                            "OtherStructOrgImportValidator_10", "hrmp-haos-opplugin");
                    this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                }
            }
            // This check runs whether or not virtual orgs are included.
            if (orgIdExist) {
                // 如果已存在，判断设置的虚拟值如果是非法的 ，报错
                Boolean isVirtualOrgDb = virtualOrgDbMap.get(orgId);
                // A stored non-virtual org cannot be switched to virtual. In every other case the
                // stored flag replaces the input, so a stored virtual org stays virtual even if
                // the row says otherwise.
                if (Objects.nonNull(isVirtualOrgDb)) {
                    if (!isVirtualOrgDb && isVirtualOrg) {
                        String errorMsg = ResManager.loadKDString("不能将已有行政组织设置为虚拟组织。",
                                "OtherStructOrgImportValidator_11", "hrmp-haos-opplugin");
                        this.addFatalErrorMessage(extendedDataEntity, errorMsg);
                    } else {
                        // 以系统中的数据为准
                        dataEntity.set("isvirtualorg", isVirtualOrgDb);
                    }
                }
            }
            // 根组织不允许设置上级组织
            if (Objects.equals(rootOrgId, orgId) && Objects.nonNull(parentOrgDy)) {
                String errorMsg = ResManager.loadKDString("根组织不允许调整上级。。",
                        "OtherStructOrgImportValidator_12", "hrmp-haos-opplugin");
                this.addFatalErrorMessage(extendedDataEntity, errorMsg);
            }
            // 如果本地存在该组织，并且当前用户无权限维护，则本次导入不允许导入报错
            if (existOrgTeamIds.contains(orgId) && structProjectPermOrgOpt.isPresent() && !structProjectPermOrgOpt.get().contains(orgId)) {
                String errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("您无权限维护“%1$s”架构的行政组织“%2$s”，请修改。", "OtherStructOrgImportValidator_13", "hrmp-haos-opplugin"),
                        structProjectDy.getString("name"), inputNumber);
                this.addFatalErrorMessage(extendedDataEntity, errorMsg);
            }
            // 如果上级组织不为空，且在组织架构中不存在，则报错
            if (Objects.nonNull(parentOrgDy) && !existParentOrgTeamIds.contains(parentOrgDy.getLong("id"))) {
                List<String> fields = Lists.newArrayListWithCapacity(2);
                fields.add(parentOrgDy.getString("number"));
                fields.add(parentOrgDy.getString("name"));
                // Empty parts are dropped before joining: number "A01" with name "Sales" gives
                // "A01/Sales", and "A01" with an empty name gives "A01".
                String joinFields = fields.stream().filter(HRStringUtils::isNotEmpty).collect(Collectors.joining("/"));
                String errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("上级组织“%s”不存在，请修改。"
                        , "OtherStructOrgImportValidator_14", "hrmp-haos-opplugin"), joinFields);
                this.addFatalErrorMessage(extendedDataEntity, errorMsg);
            }
            //只能使用有权限的上级组织
            if(Objects.nonNull(parentOrgDy) && existDbParentIds.contains(parentOrgDy.getLong("id"))
                    && structProjectPermOrgOpt.isPresent() && !structProjectPermOrgOpt.get().contains(parentOrgDy.getLong("id"))){
                String errorMsg = ResManager.loadKDString("上级组织不在用户权限范围内，请修改。"
                        , "OtherStructOrgImportValidator_15", "hrmp-haos-opplugin");
                this.addFatalErrorMessage(extendedDataEntity, errorMsg);
            }
            // 上级组织不能为自身或者是自身的下级组织
            if (isCircle(dataEntity, parentOrgDy)) {
                String errorMsg = ResManager.loadKDString("不能设置自己或自己的下级组织为上级组织，请修改。"
                        , "OtherStructOrgImportValidator_16", "hrmp-haos-opplugin");
                this.addFatalErrorMessage(extendedDataEntity, errorMsg);
            }
        }
    }

    /**
     * Returns an empty map at once for an empty set, which also avoids building an IN clause with
     * no values.
     */
    private Map<String, String> queryBillOrg(Set<String> numbers) {
        // The map keeps the order of the query rows; the expected size only sets the initial
        // capacity.
        Map<String, String> result = Maps.newLinkedHashMapWithExpectedSize(8 * 2);
        if (numbers.isEmpty()) {
            return result;
        }
        // 每个编码一个参数占位符
        String placeholders = String.join(",", Collections.nCopies(numbers.size(), "?"));
        String sql = "select  o.fbillno,e.fnumber  from  t_homs_orgchgbill o join t_homs_orgchgbillentry e on o.fid = e.fid " +
                "where o.fbillstatus in('B','D')  and e.fchangesceneid in(1010,1030) and e.fnumber in(" + placeholders + ")";
        // try-with-resources closes the DataSet even if reading a row throws.
        try (DataSet dataSet = DB.queryDataSet("queryBillOrg", DBRoute.of("hr"), sql, numbers.toArray())) {
            dataSet.forEach(row -> result.put(row.getString("fnumber"), row.getString("fbillno")));
        }
        return result;
    }

    /***
     * 获取当前用户对结构项目有权限的组织
     * @return 如果允许创建者拥有权限且当前用户为结构项目的创建者，或用户拥有所有组织权限，返回Optional.empty()，代表拥有所有权限；
     * 结构项目状态为"10"时返回空列表，其余情况返回有授权的组织
     */
    private Optional<List<Long>> getPermOrgResultWithSub() {
        // The rules are checked in order: creator permission first, then the project's enable
        // value, then the permission service.
        long userId = RequestContext.get().getCurrUserId();
        long structProjectOrgId = this.structProjectDy.getLong("org.id");
        long structProjectId = this.structProjectDy.getLong("id");
        long structProjectCreatorId = this.structProjectDy.getLong("creator.id");

        // The creator gets unrestricted access only when the managing org's system parameter
        // allows it.
        boolean creatorHasPermission = SystemParamHelper.getCreatorHasPermission(structProjectOrgId);
        if (creatorHasPermission && Objects.equals(userId, structProjectCreatorId)) {
            return Optional.empty();
        }
        String structProjectEnable = this.structProjectDy.getString("enable");
        // When the enable value is "10", an empty list is returned, so every existing org and
        // parent fails the permission checks.
        if (HRStringUtils.equals(structProjectEnable, "10")) {
            return Optional.of(new ArrayList<>(0));
        }
        return getPermAdminOrg(structProjectId);
    }

    /***
     * 获取用户的权限组织（管理）
     * @param structProjectId 结构项目id
     * @return 返回具有权限的组织，如果拥有所有权限则返回Optional.empty()，其余情况返回有授权的组织
     */
    private Optional<List<Long>> getPermAdminOrg(long structProjectId) {
        long userId = RequestContext.get().getCurrUserId();
        String permEntityId = "haos_structorgdetail";
        // The entity number is resolved through QueryEntityServiceHelper before being passed to
        // the permission service.
        permEntityId = QueryEntityServiceHelper.getDataEntityNumber(permEntityId);
        String propKey = "boid";
        // The project id is passed to the service as a custom parameter keyed by boid, so the
        // returned orgs are scoped to that project.
        Map<String, Object> map = HAOSPermUtils.getStructProjectCustomInParam(propKey, structProjectId);
        final AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService(
                "hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgs",
                new Object[]{userId, "217WYC/L9U7E",  permEntityId, "47150e89000000ac", propKey, map});
        // All-org permission maps to an empty Optional, the same no-restriction meaning used by
        // getPermOrgResultWithSub.
        if (result.isHasAllOrgPerm()) {
            return Optional.empty();
        }
        // ofNullable turns a null org list into an empty Optional, which callers also treat as no
        // restriction.
        return Optional.ofNullable(result.getHasPermOrgs());
    }

    /**
     * 验证是否成环
     */
    private boolean isCircle(DynamicObject orgDy, DynamicObject parentOrgDy) {
        // A missing parent means nothing to check, so no cycle.
        if (Objects.isNull(orgDy) || Objects.isNull(parentOrgDy)) {
            return false;
        }
        long orgId = orgDy.getLong("id");
        long parentOrgId = parentOrgDy.getLong("id");
        // Choosing the org itself as parent is a cycle of length one.
        if (Objects.equals(orgId, parentOrgId)) {
            return true;
        }
        // If the org has no structure row in this project, it is new and cannot have descendants,
        // so no cycle is possible.
        DynamicObject result = getParentOrgDy(orgId);
        if (Objects.isNull(result)) {
            return false;
        }
        // Keeping the current parent changes nothing, so the walk up is skipped.
        if (result.getLong("parentorgteam.id") == parentOrgId) {
            return false;
        }
        // Walks up from the new parent through current-version parents. Example: org 5 with new
        // parent 9, where 9's parent is 7 and 7's parent is 5: the loop moves to 7, then to 5,
        // which equals orgId, so it returns true.
        do {
            DynamicObject circleResult = getParentOrgDy(parentOrgId);
            if (Objects.isNull(circleResult)) {
                return false;
            }
            parentOrgId = circleResult.getLong("parentorgteam.id");
            // A parent id of 0 means the top of the tree was reached without meeting the org.
            if (parentOrgId == 0) {
                return false;
            }
        } while (orgId != parentOrgId);
        return true;
    }

    /**
     * Returns the org's current-version structure row in this project, holding only its parent id,
     * or null when there is none.
     */
    private DynamicObject getParentOrgDy(long orgId) {
        HRBaseServiceHelper structHelper = new HRBaseServiceHelper("haos_adminorgstructure");
        return structHelper.queryOne("parentorgteam.id",
                new QFilter[]{new QFilter("iscurrentversion", "=", "1"), new QFilter("structproject", "=", this.structProjectDy.getLong("id")),
                new QFilter("orgteam", "=", orgId)});
    }

    /**
     * Rows whose orgteam reference is null are filtered out, so the result holds only ids present
     * in this project's current version.
     */
    private Set<Long> queryExistOrgTeamId(long structProjectId, Set<Long> orgTeamIds) {
        HRBaseServiceHelper structHelper = new HRBaseServiceHelper("haos_adminorgstructure");
        // 只查询当前结构项目中当前版本的组织
        DynamicObject[] structOrgResult = structHelper.query("orgteam.id",
                new QFilter[]{new QFilter("iscurrentversion", "=", "1"), new QFilter("structproject", "=", structProjectId), new QFilter("orgteam", "in", orgTeamIds)});
        return Stream.of(structOrgResult).map(structDy -> structDy.getDynamicObject("orgteam")).filter(Objects::nonNull).map(structDy -> structDy.getLong("id")).collect(Collectors.toSet());
    }

    // 数据库中存在的组织（数据状态为1或虚拟组织）
    private DynamicObject[] queryExistOrgId(String selectProperties, Set<Long> pkIdSet) {
        HRBaseServiceHelper orgDetailHelper = new HRBaseServiceHelper("haos_structorgdetail");
        QFilter filter = new QFilter("id", "in", pkIdSet).and(new QFilter("datastatus", "=", "1").or(new QFilter("isvirtualorg", "=", Boolean.TRUE)));
        return orgDetailHelper.query(selectProperties, new QFilter[]{filter});
    }
}
