// Stand-in for the host platform's parameter service: answers from the pseudo-entity
// standin_param (app, org, key, value); an empty app or org answers for any.
package kd.bos.servicehelper.parameter;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class SystemParamServiceHelper {
    /** The value of an app parameter for an org, or null when none is set. */
    public static Object getAppParameter(String appId, long orgId, String key) {
        List<DynamicObject> rows = Store.answering("standin_param", Map.of("app", appId, "org", orgId));
        return rows.stream().filter(row -> key.equals(row.getString("key"))).map(row -> row.get("value"))
                .findFirst().orElse(null);
    }
}
