/*
 * Registers AddHasRoleValid for this operation, and after the transaction turns the saved records
 * into history rows through CustRoleEmpRepository.getCustRoleTargetData. Those rows are then saved
 * with the entity key "haos_customorole". Finally an operation log entry is written under
 * "haos_addhasrole", labelled with the multilingual "save" text.
 */
package kd.hr.haos.opplugin.web.customrole;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.haos.business.domain.repository.custroleemp.CustRoleEmpRepository;
import kd.hr.haos.business.util.OperateLogUtil;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * hr-haos-opplugin
 * 加开该角色数据保存，添加人员关系信息到历史表
 *
 */
public class AddHasRoleSaveOp extends HRDataBaseOp {
    private static Log LOGGER = LogFactory.getLog(AddHasRoleSaveOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new AddHasRoleValid());
    }


    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // With no records there is nothing to sync, so the operation log entry is skipped as well.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        List<DynamicObject> hisAddData = CustRoleEmpRepository.getInstance()
                .getCustRoleTargetData(dataEntities);

        // save or add
        CustRoleEmpRepository.getInstance()
                .saveOrEditHisData(hisAddData.toArray(new DynamicObject[0]), "haos_customorole");

        // 记录操作日志
        MultiLangEnumBridge langEnumBridge =
                new MultiLangEnumBridge("保存", "AddHasRoleSaveOp_0", "hrmp-haos-opplugin");
        String operationKey = args.getOperationKey();
        // The log entry is tied to whatever operation key triggered this plugin, so one plugin can
        // log several operation keys under the same entity.
        OperateLogUtil.addOperateLog(operationKey,
                "haos_addhasrole", langEnumBridge);
    }

}
