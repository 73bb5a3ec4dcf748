// Stand-in for the host platform's permission service: answers from the pseudo-entities
// standin_funcperm (user, app, entity, permitem) and standin_orgperm (user, entity, permitem,
// structproject, org, allorgs); an empty field in a row answers for any value.
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import standin.Store;

public class PermissionServiceHelper {
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return !Store.answering("standin_funcperm",
                Map.of("user", userId, "app", appId, "entity", entityNum, "permitem", permItemId)).isEmpty();
    }

    /** The orgs in which the user holds the permission item on the entity. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        List<DynamicObject> rows = Store.answering("standin_orgperm",
                Map.of("user", userId, "entity", entityNum, "permitem", permItemId));
        return new HasPermOrgResult(Store.grantsAllOrgs(rows),
                Store.grantedOrgs(rows));
    }
}
