/*
 * Saves staff case records: new records get an id before validation, and calls flagged as RPC get
 * their enable and status fields set inside the transaction.
 */
package kd.hr.haos.opplugin.web.staff;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.haos.business.util.ConcurrentIdCreator;
import kd.hr.haos.opplugin.web.staff.validate.StaffCaseSaveValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class StaffCaseSaveOp extends HRDataBaseOp {

    /**
     * Supplies ids for records that arrive with id 0.
     */
    private ConcurrentIdCreator idCreator = new ConcurrentIdCreator();

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        final DynamicObject[] dataEntities = e.getDataEntities();
        for(DynamicObject dataEntity : dataEntities) {
            long id = dataEntity.getLong("id");

            // Ids are assigned before StaffCaseSaveValidator is added, so the validator already
            // sees each record's final id.
            if(id == 0) {
                dataEntity.set("id", idCreator.getId());
            }
        }
        e.addValidator(new StaffCaseSaveValidator());
    }
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Only the presence of the fromRPC variable is checked, not its value.
        if(super.getOption().containsVariable("fromRPC")) {
            for(DynamicObject dyn : e.getDataEntities()) {
                dyn.set("enable", "1");
                dyn.set("status", "C");
            }
        }
    }
}
