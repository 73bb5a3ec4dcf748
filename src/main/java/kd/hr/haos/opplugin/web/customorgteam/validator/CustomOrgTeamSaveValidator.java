/*
 * Checks a batch of custom organization team records before they are saved. A first pass over the
 * entities collects their ids, parent ids, structure project ids and names, plus the widest
 * effective date span. These feed bulk repository lookups for parent structures, same-name
 * children of each parent, structure projects, number prefixes and numbers already in use. A
 * second pass then checks each entity in array order against those results and adds error
 * messages. It also records the ids that passed, so a later entity in the same batch may name an
 * earlier one as its parent.
 */
package kd.hr.haos.opplugin.web.customorgteam.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamRepository;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamStructRepository;
import kd.hr.haos.business.domain.repository.customstruct.CustomStructProjectRepository;
import kd.hr.haos.business.domain.repository.customstruct.NumberPrefixRepository;
import kd.hr.haos.common.constants.MultiLangEnum;
import kd.hr.hbp.business.domain.service.impl.newhismodel.HisEffDateCommonService;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 自定义组织保存校验器
 */
public class CustomOrgTeamSaveValidator extends HRDataBaseValidator {

	private static Log LOGGER = LogFactory.getLog(CustomOrgTeamSaveValidator.class);

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		// An empty or null batch returns before any repository is queried.
		if (dataEntities == null || dataEntities.length == 0) {
			return;
		}
		int length = dataEntities.length;
		LOGGER.info("validate start length:{}", length);

		// 要查询的组织团队id
		List<Long> orgTeamIds = new ArrayList<>(length);
		// 要查询的上级组织团队id
		List<Long> parentIds = new ArrayList<>(length);
		// 要查询的组织团队id对应的结构方案
		List<Long> structProjectIds = new ArrayList<>(length);
		// 要查询的组织团队名称
		List<String> names = new ArrayList<>(length);
		// Both bounds stay null until the first entity sets them. Together they limit the window
		// used by the same-name child query.
		Date earliestEffectDate = null;
		Date latestEffectDate = null;

		for (int i = 0; i < length; i++) {
			ExtendedDataEntity extendedDataEntity = dataEntities[i];
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			// 获取要保存的组织团队id
			orgTeamIds.add(dataEntity.getLong("id"));
			// 获取要保存的组织团队上级组织
			parentIds.add(dataEntity.getLong("parent.id"));
			// 要查询的组织团队id对应的结构方案
			structProjectIds.add(dataEntity.getLong("structproject.id"));
			// 获取要保存的组织团队名称
			names.add(dataEntity.getString("name"));
			// 组织团队生效日期
			Date effectStartDate = dataEntity.getDate("bsed");
			Date effectEndDate = dataEntity.getDate("bsled");
			// A record with no end date is treated as ending at the far date from getDate2999.
			// Such a record pushes latestEffectDate out to that date.
			if (effectEndDate == null) {
				effectEndDate = HisEffDateCommonService.getInstance().getDate2999(null);
			}
			// The first entity seeds both bounds, and later ones can only widen them. For example,
			// a start one day earlier than the current earliest replaces it, while a later start
			// leaves it unchanged.
			if (i == 0) {
				earliestEffectDate = effectStartDate;
				latestEffectDate = effectEndDate;
			} else {
				if (HRDateTimeUtils.dayBefore(effectStartDate, earliestEffectDate)) {
					earliestEffectDate = effectStartDate;
				}
				if (HRDateTimeUtils.dayAfter(effectEndDate, latestEffectDate)) {
					latestEffectDate = effectEndDate;
				}
			}
		}
		CustomOrgTeamStructRepository customOrgTeamStructRepository = CustomOrgTeamStructRepository.getRepository();
		Map<Long, DynamicObject> parentOrgTeamStructMap = customOrgTeamStructRepository
				.queryByOrgTeamIds(String.join(",", "orgteam.id", "structproject.id", "enable"), parentIds);
		CustomOrgTeamRepository customOrgTeamRepository = CustomOrgTeamRepository.getRepository();
		// 查询引入组织重名子组织团队信息
		Map<Long, List<DynamicObject>> repeatNameChildOrgTeamMap = customOrgTeamRepository
				.queryEffectingRepeatNameChildOrgTeams(parentIds, orgTeamIds, names, earliestEffectDate,
						latestEffectDate);
		CustomStructProjectRepository customStructProjectRepository = CustomStructProjectRepository.getRepository();
		// 组织团队id对应的组织团队结构方案
		Map<Long, DynamicObject> structProjectMap = customStructProjectRepository.queryByStructProjectIds(structProjectIds, "otclassify");
		// Classification ids are read from every loaded structure project and may repeat. They key
		// the prefix lookup below.
		List<Long> otClassIds = structProjectMap.values().stream().map(dy -> dy.getLong("otclassify.id")).collect(Collectors.toList());
		NumberPrefixRepository numberPrefixRepository = NumberPrefixRepository.getRepository();
		// 查询前缀
		Map<Long, String> prefixNumberMap = numberPrefixRepository.getNumberPrefixByIds(otClassIds);
		List<String> realNumbers = new ArrayList<>(length);
		Map<Long, String> idAndRealNumberMap = new HashMap<>(length);
		// The stored number is the classification prefix and the entered number joined by "_". For
		// example, prefix "A" and number "001" give "A_001". The result is kept both as a list for
		// the bulk existence query and per entity id for the second pass.
		Arrays.stream(dataEntities).forEach(extendedDataEntity -> {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			long structProjectId = dataEntity.getLong("structproject.id");
			DynamicObject structProject = structProjectMap.get(structProjectId);
			long otClassifyId = structProject.getLong("otclassify.id");
			String numberPrefix = prefixNumberMap.get(otClassifyId);
			String number =  String.join("_", numberPrefix, dataEntity.getString("number"));
			realNumbers.add(number);
			idAndRealNumberMap.put(dataEntity.getLong("id"), number);
		});
		// Any returned number marks every entity whose prefixed number equals it. The batch ids
		// are passed along with the numbers.
		Set<String> existRepeatNumbers = customOrgTeamRepository.existRepeatNumbers(realNumbers, orgTeamIds);
		// 根节点id
		Set<Long> rootOrgTeamIds = customOrgTeamStructRepository.filterRootOrgTeamIds(orgTeamIds);
		// 通过校验的组织id
		Set<Long> passOrgTeamIds = new HashSet<>(length);
		// key parent.id_name
		Map<String, List<ExtendedDataEntity>> nameDys = Arrays.stream(dataEntities)
				.collect(Collectors.groupingBy(val -> val.getDataEntity().getString("parent.id") + "_" + val.getDataEntity().getString("name")));
		// Entities are checked in array order, and passOrgTeamIds only grows. A child listed
		// before its parent in the batch therefore cannot rely on that parent having passed.
		Arrays.stream(dataEntities).forEach(extendedDataEntity -> {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			Long id = dataEntity.getLong("id");
			String realNumber = idAndRealNumberMap.get(id);
			// A duplicate number adds an error but does not stop the checks below, so one entity
			// can collect several messages.
			if (existRepeatNumbers.contains(realNumber)) {
				addErrorMessage(extendedDataEntity,
						ResManager.loadKDString("编码已存在，请修改。", "CustomOrgTeamSaveValidator_0",
								"hrmp-haos-opplugin"));
			}
			DynamicObject parent = dataEntity.getDynamicObject("parent");
			Date effStartDate = dataEntity.getDate("bsed");
			if (!HRObjectUtils.isEmpty(parent)) {
				// 如果是根节点，并且上级组织改变，异常
				if (rootOrgTeamIds.contains(id)) {
					addErrorMessage(extendedDataEntity, ResManager.loadKDString("根节点不允许变更上级组织。",
							"CustomOrgTeamSaveValidator_3", "hrmp-haos-opplugin"));
				} else {
					// 上级id
					long parentId = parent.getLong("id");
					// 校验上级组织团队id对应组织团队结构数据的结构方案与子级一致性
					DynamicObject parentOrgTeamStruct = parentOrgTeamStructMap.get(parentId);
					// When the parent has a structure record, that record must share the entity's
					// structure project and have enable equal to "1". Each failure returns from
					// the lambda, which skips the name and date checks and keeps the id out of
					// passOrgTeamIds.
					if (!HRObjectUtils.isEmpty(parentOrgTeamStruct)) {
						long parentStructProjectId = parentOrgTeamStruct.getLong("structproject.id");
						long structProjectId = dataEntity.getLong("structproject.id");
						if (parentStructProjectId != structProjectId) {
							addErrorMessage(extendedDataEntity, ResManager.loadKDString(
									"只可填写当前架构方案下的组织作为上级组织。",
									"CustomOrgTeamSaveValidator_5", "hrmp-haos-opplugin"));
							return;
						}
						String enable = parentOrgTeamStruct.getString("enable");
						if (!HRStringUtils.equals(enable, "1")) {
							addErrorMessage(extendedDataEntity, ResManager.loadKDString(
									"“上级组织”未启用。",
									"CustomOrgTeamSaveValidator_6", "hrmp-haos-opplugin"));
							return;
						}
					} else {
						// 上级id是否通过校验
						// 如果上级组织没在本次一起导入，也没上级结构，说明在系统中没有对应的组织结构
						if (!passOrgTeamIds.contains(parentId)) {
							addErrorMessage(extendedDataEntity, ResManager.loadKDString(
									"“上级组织”不存在。",
									"CustomOrgTeamSaveValidator_7", "hrmp-haos-opplugin"));
							return;
						}
					}
					String name = dataEntity.getString("name");
					// 同一上级组织下名称相同的组织也属于重复的情况, 因此需要同时判定上级组织id和名称
					if ("ot_his_newsave".equals(this.getOperateKey())) {
						String key = dataEntity.getString("parent.id") + "_" + name;
						List<ExtendedDataEntity> sameNameDys = nameDys.get(key);
						// The first entity of a group is kept, and each later one gets errors.
						// Messages are built from every other member of the group, including the
						// first.
						if(sameNameDys.size() > 1 && sameNameDys.get(0) != extendedDataEntity){
							// 当前的DY不是第一个, 属于重复的DY
							Set<String> errorMessages = new HashSet<>(sameNameDys.size());
							for(ExtendedDataEntity extendDE : sameNameDys){
								if(extendDE == extendedDataEntity){
									continue;
								}
								Date childEffStartDate = extendDE.getDataEntity().getDate("bsed");
								// Another batch entity has no stored end yet, so its clash period
								// runs from its start to the system maximum date. Messages that
								// come out identical collapse in the Set, such as two other
								// entities with the same start.
								Date childEffEndDate = HRDateTimeUtils.getSysMaxDate();
								errorMessages.add(String.format(ResManager.loadKDString("“%1$s-%2$s”期间，“%3$s”下已存在%4$s名称为“%5$s”的组织，请修改。", "CustomOrgTeamSaveValidator_1", "hrmp-haos-opplugin"),
										HRDateTimeUtils.formatDate(childEffStartDate), HRDateTimeUtils.formatDate(childEffEndDate), parent.getString("name"),
										MultiLangEnum.CHINES_SIMP.getName(),dataEntity.getString("name")));
							}
							errorMessages.forEach(message -> addErrorMessage(extendedDataEntity, message));
						}
					}

					/*
					 * 名称重复校验是按照父级组织-生效期间来校验。 当引入数据父组织不为空时，如果有：
					 *
					 * 1.新-生效期间与对应名称的重复子组织记录版本重合 提示
					 */
					List<DynamicObject> repeatNameChildOrgTeams = repeatNameChildOrgTeamMap.get(parentId);
					// The list for a parent can hold children with other names, so each child's
					// name is compared again before its period is checked.
					if (!CollectionUtils.isEmpty(repeatNameChildOrgTeams)) {
						// 返回的错误信息
						Set<String> errorMessages = new HashSet<>(repeatNameChildOrgTeams.size());
						for (DynamicObject repeatNameChildOrgTeam : repeatNameChildOrgTeams) {
							Date childEffStartDate = repeatNameChildOrgTeam.getDate("bsed");
							Date childEffEndDate = repeatNameChildOrgTeam.getDate("bsled");
							String childOrgTeamName = repeatNameChildOrgTeam.getString("name");
							// A clash is reported unless the entity's start falls on a day after
							// the child's end. A start on the child's last day still clashes. The
							// child's start is not compared.
							if (HRStringUtils.equals(name, childOrgTeamName)
									&& !HRDateTimeUtils.dayAfter(effStartDate, childEffEndDate)) {
								errorMessages.add(String.format(
										ResManager.loadKDString("“%1$s-%2$s”期间，“%3$s”下已存在%4$s名称为“%5$s”的组织，请修改。",
												"CustomOrgTeamSaveValidator_1", "hrmp-haos-opplugin"),
										HRDateTimeUtils.formatDate(childEffStartDate),
										HRDateTimeUtils.formatDate(childEffEndDate), parent.getString("name"),
										MultiLangEnum.CHINES_SIMP.getName(), dataEntity.getString("name")));
							}
						}
						errorMessages.forEach(message -> addErrorMessage(extendedDataEntity, message));
					}

				}
			} else {
				// An entity without a parent is allowed only if it is a root. The importtype
				// option "new" changes the message to say the parent was not matched in the
				// system.
				if (!rootOrgTeamIds.contains(id)) {
					String importType = getOption().getVariableValue("importtype", "");
					// 新版时, 上级组织未在系统中匹配到
					if (HRStringUtils.equals(importType, "new")) {
						addErrorMessage(extendedDataEntity, ResManager.loadKDString(
								"“上级组织”未在系统中匹配到。",
								"CustomOrgTeamSaveValidator_8", "hrmp-haos-opplugin"));
					} else {
						addErrorMessage(extendedDataEntity, ResManager.loadKDString(
								"“上级组织”不能为空。",
								"CustomOrgTeamSaveValidator_2", "hrmp-haos-opplugin"));
					}
				}
			}
			// An effective start on a later day than today is rejected. Any entity that reaches
			// this point gets this check, including roots and entities that already have other
			// errors.
			if (HRDateTimeUtils.dayAfter(effStartDate, new Date())) {
				addErrorMessage(extendedDataEntity, ResManager.loadKDString("生效时间应早于或等于当前时间。",
						"CustomOrgTeamSaveValidator_4", "hrmp-haos-opplugin"));
			}
			// 校验通过
			if (!this.getFalseDataEntities().contains(extendedDataEntity)) {
				passOrgTeamIds.add(id);
			}
		});
		LOGGER.info("validate end length:{}", length);
	}
}
