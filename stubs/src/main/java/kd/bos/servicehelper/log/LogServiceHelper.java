// Stand-in for the host platform's operation log: each entry is kept as a row of the
// pseudo-entity standin_oplog (user, bizobj, opkey, opname, time).
package kd.bos.servicehelper.log;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class LogServiceHelper {
    public static void addLog(long userId, String bizObjId, String opKey, String opName) {
        DynamicObject entry = new DynamicObject("standin_oplog");
        entry.set("id", 0L);
        entry.set("user", userId);
        entry.set("bizobj", bizObjId);
        entry.set("opkey", opKey);
        entry.set("opname", opName);
        entry.set("time", new Date());
        Store.save("standin_oplog", entry);
    }
}
