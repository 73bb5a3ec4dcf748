/*
 * Deletes staff records only when their enable field holds "10" and reports the rest back to the
 * caller. Records are split into those passed to StaffInfoApplicationImpl.deleteStaffInfo and
 * those left untouched. When any are left, a title with the counts, a message listing their
 * numbers and a showConfirm flag are written as operation variables.
 */
package kd.hr.haos.opplugin.web.staff;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.application.impl.staff.StaffInfoApplicationImpl;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class OrgStaffDeleteOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs event) {
        // The enable field must be loaded because the transaction step filters on it.
        event.getFieldKeys().add("enable");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs event) {
        DynamicObject[] dataEntities = event.getDataEntities();
        // 1.分出看是不是待启用状态的数据
        final List<DynamicObject> needToDeleteData = Lists.newArrayListWithExpectedSize(16);
        final List<DynamicObject> otherData = Lists.newArrayListWithExpectedSize(16);
        for(DynamicObject dataEntity : dataEntities) {
            if("10".equals(dataEntity.getString("enable"))) {
                needToDeleteData.add(dataEntity);
            } else {
                otherData.add(dataEntity);
            }
        }
        // 执行删除操作
        final StaffInfoApplicationImpl staffInfoApplication = new StaffInfoApplicationImpl();
        // This is called even when no record qualifies, with an empty array.
        staffInfoApplication.deleteStaffInfo(needToDeleteData.toArray(new DynamicObject[] {}));
        // 2.拼接删除结果
        assembleDisplayResult(dataEntities, needToDeleteData, otherData);
    }

    /**
     * 拼接删除结果
     */
    private void assembleDisplayResult(final DynamicObject[] dataEntities, final List<DynamicObject> needToDeleteData, final List<DynamicObject> otherData) {
        // 3.判断是否有数据不是待启用状态
        if(!CollectionUtils.isEmpty(otherData)) {
            // 3.1.拼message
            String title = String.format(ResManager.loadKDString("单据总条数：%1$s，删除成功条数：%2$s，删除失败总条数：%3$s。", "OrgStaffDeleteOp_0", "hrmp-haos-opplugin"),
                dataEntities.length, needToDeleteData.size(), otherData.size());
            // Example: 5 records of which 3 are deletable gives counts 5, 3 and 2, and the message
            // lists the 2 rejected numbers joined by commas.
            String numbers = otherData.stream().map(dyn -> dyn.getString("number"))
                .collect(Collectors.joining(","));
            String message = String.format(ResManager.loadKDString("“%s”不为“待启用”，不可删除。", "OrgStaffDeleteOp_1", "hrmp-haos-opplugin"), numbers);
            super.getOption().setVariableValue("message", message);
            super.getOption().setVariableValue("title", title);
            // showConfirm is "true" only when the batch was a single record and that record was
            // rejected; when every record is deleted, no variables are set at all.
            super.getOption().setVariableValue("showConfirm", String.valueOf(needToDeleteData.size() == 0 && otherData.size() == 1));
        }
    }
}
