/*
 * Checks every detail line of every record and reports a record whose posting starts after it
 * ends.
 */
package kd.hr.haos.opplugin.web.custroleemp;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 任职经历明细：任职开始日期不能晚于结束日期
 */
public class CustRoleEmpRelValid extends HRDataBaseValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            for (DynamicObject entry : dataEntity.getDataEntity().getDynamicObjectCollection("entryentity")) {
                Date startDate = entry.getDate("enstartdate");
                Date endDate = entry.getDate("ensysenddate");
                // Lines missing either date are not checked, and equal dates pass because after is
                // strict.
                if (startDate != null && endDate != null && startDate.after(endDate)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("任职结束日期应晚于任职开始日期。",
                            "CustRoleEmpRelValid_0", "hrmp-haos-opplugin"));
                    // One message per record is enough, so its remaining lines are skipped.
                    break;
                }
            }
        }
    }
}
