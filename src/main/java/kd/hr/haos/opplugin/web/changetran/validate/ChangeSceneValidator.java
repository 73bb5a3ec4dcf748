/*
 * Rejects save or enable of records whose name matches another enabled record of the same
 * otclassify category. validate runs the check only for the save and enable operation keys.
 * nameValidate takes one category id from the first entity and collects the names of the whole
 * batch. It then queries enabled rows that match those names and that category, and maps each row
 * by name. An entity fails when its name maps to a row with a different id.
 */
package kd.hr.haos.opplugin.web.changetran.validate;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class ChangeSceneValidator extends AbstractValidator {
    private static final String OT_CLASSIFY_ID = "otclassify.id";
    private static final String SYSTEM_TYPE = "hrmp-haos-opplugin";

    @Override
    public void validate() {
        //根据operateKey做不同的校验
        String operate = this.getOperateKey();
        // Any other operation key passes without errors.
        if (HRStringUtils.equals("save", operate) ||
                HRStringUtils.equals("enable", operate)) {
            this.nameValidate(operate);
        }
    }

    // 根据 name和 otclassify 过滤出数据库中已存在的数据
    private DynamicObjectCollection queryByNameAndOtClassify(final List<String> nameList, final Long otClassifyId) {
        // Only enabled rows count as conflicts, so a disabled row with the same name blocks
        // nothing; id and name are the only fields the later map and id comparison read.
        QFilter changeSceneFilter = new QFilter("enable", "=", "1")
                .and(new QFilter("name", "in", nameList))
                .and(new QFilter(OT_CLASSIFY_ID, "=", otClassifyId));
        return QueryServiceHelper.query(this.entityKey, "id,name", new QFilter[]{changeSceneFilter});
    }


    /**
     * Only the first entity is read, so every entity in the batch is checked against that one
     * category. For enable the value comes from the stored row with that id, and 0L is returned
     * when no such row exists.
     */
    private Long getOtClassifyId(final String operate) {
        if  (HRStringUtils.equals("enable", operate)) {
            DynamicObject dobject = QueryServiceHelper.queryOne(this.entityKey, "id,otclassify.id",
                    new QFilter[]{new QFilter("id", "=", dataEntities[0].getDataEntity().getLong("id"))});
            return dobject == null ? 0L : dobject.getLong(OT_CLASSIFY_ID);
        } else {
            return dataEntities[0].getDataEntity().getLong(OT_CLASSIFY_ID);
        }
    }

    private void nameValidate(final String operate) {
        Long otClassifyId = getOtClassifyId(operate);
        // Each entity contributes its name to the IN list, duplicates included.
        List<String> nameList = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getDataEntity().getString("name")).collect(Collectors.toList());
        DynamicObjectCollection doColl = queryByNameAndOtClassify(nameList, otClassifyId);
        // With no matching rows no entity can conflict, so the per-entity loop is skipped.
        if (CollectionUtils.isEmpty(doColl)) {
            return;
        }

        // When several stored rows share a name, the merge function keeps the first, so only that
        // row's id is compared.
        Map<String, DynamicObject> dynamicObjectMap = doColl.stream().collect(Collectors.toMap(item -> item.getString("name"), item -> item, (v1, v2) -> v1));
        String errorMsg = HRStringUtils.equals("enable", operate) ?
                ResManager.loadKDString("存在相同名称的数据，不能启用。", "OrgBaseDataCheckValidator_1", SYSTEM_TYPE) :
                ResManager.loadKDString("“名称”已存在，请修改。", "OrgBaseDataCheckValidator_0", SYSTEM_TYPE);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dObj = dataEntity.getDataEntity();
            // 启用操作时，已启用的数据跳过
            if (HRStringUtils.equals("enable", operate)) {
                // During enable, entities already enabled are skipped and get no error.
                if (HRStringUtils.equals(dObj.getString("enable"), "1")) {
                    continue;
                }
            }
            DynamicObject dynamicObject = dynamicObjectMap.get(dObj.getString("name"));
            // The id comparison lets a record match its own stored row: an entity with id 5 named
            // A passes against a stored row with id 5 named A, but fails against a row with id 7
            // named A.
            if (dynamicObject != null && dObj.getLong("id") != dynamicObject.getLong("id")) {
                this.addErrorMessage(dataEntity, errorMsg);
            }
        }
    }
}
