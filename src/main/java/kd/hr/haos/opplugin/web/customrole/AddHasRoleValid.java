/*
 * Rejects added-role records whose person already holds the same role in the same org team. It
 * loads all current, valid relation rows for the batch's roles in one query, reduces each row and
 * each record to a person_team_role key, and reports any record whose key is already held.
 */
package kd.hr.haos.opplugin.web.customrole;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.repository.CommonRepository;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 加开角色：人员在该组织下已担任该角色时不能重复加开
 */
public class AddHasRoleValid extends HRDataBaseValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Gathering the role ids first keeps this to one query for the whole batch.
        Set<Long> roleIds = Arrays.stream(dataEntities)
                .map(dataEntity -> dataEntity.getDataEntity().getLong("customorole.id"))
                .collect(Collectors.toSet());
        QFilter filter = new QFilter("customorole.id", "in", roleIds).and(QFilterHelper.createValidHisCurrentDataFilter());
        DynamicObject[] rels = CommonRepository.queryDynamicObjects("haos_cusempposorgrel",
                "depemp.id,outperson.id,orgteam.id,customorole.id", new QFilter[]{filter});
        // Records are compared with stored rows only, not with each other in the batch.
        Set<String> heldKeys = Arrays.stream(rels).map(rel -> holderKey(rel)).collect(Collectors.toSet());
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            // A hit adds an error on that record alone; other records pass or fail on their own.
            if (heldKeys.contains(holderKey(dy))) {
                String as = ResManager.loadKDString("担任", "CustomRoleNameValid_6", "hrmp-haos-opplugin");
                // The quoted text is the person's name, the word for holding, and the role name.
                this.addErrorMessage(dataEntity, String.format(
                        ResManager.loadKDString("“%s”已存在，请修改。", "CustomRoleNameValid_3", "hrmp-haos-opplugin"),
                        dy.getString("name") + as + dy.getString("customorole.name")));
            }
        }
    }

    /**
     * 人员（员工任职或外部人员）_组织_角色
     */
    private String holderKey(DynamicObject dy) {
        // datasource true means an employee, read from depemp, otherwise an outside person; the
        // prefix keeps equal ids of the two kinds apart, e.g. depemp5_12_30 versus
        // outperson5_12_30.
        String person = dy.getBoolean("datasource") ? "depemp" + dy.getLong("depemp.id") : "outperson" + dy.getLong("outperson.id");
        return person + "_" + dy.getLong("orgteam.id") + "_" + dy.getLong("customorole.id");
    }
}
