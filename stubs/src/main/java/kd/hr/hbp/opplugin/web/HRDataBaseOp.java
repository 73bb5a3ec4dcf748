// Stand-in for the HR base layer's op plug-in base: the host calls its events in order.
package kd.hr.hbp.opplugin.web;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public class HRDataBaseOp {
    private OperateOption option;

    public void onPreparePropertys(PreparePropertysEventArgs event) {
    }

    public void onAddValidators(AddValidatorsEventArgs event) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs event) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs event) {
    }

    public OperateOption getOption() {
        return option;
    }

    /** Called by the host before the events. */
    public void setOption(OperateOption option) {
        this.option = option;
    }
}
