// Stand-in for the HR base layer's call into other HR micro-services. Only the HR data permission
// service is served: it answers from the pseudo-entity standin_orgperm (user, entity, permitem,
// structproject, org, allorgs); an empty field in a row answers for any value.
package kd.hr.hbp.business.servicehelper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import standin.Store;

public class HRMServiceHelper {
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        if (!"IHRCSBizDataPermissionService".equals(serviceName)) {
            throw new IllegalArgumentException("service not served by the stand-in: " + serviceName);
        }
        switch (methodName) {
            case "getUserAdminOrgs": {
                // params: user, app, entity, permission item, property key, custom parameter
                Object structProject = ((Map<?, ?>) params[5]).get("structproject");
                List<DynamicObject> rows = Store.answering("standin_orgperm", Map.of("user", params[0],
                        "entity", params[2], "permitem", params[3], "structproject", structProject));
                return new AuthorizedOrgResult(Store.grantsAllOrgs(rows), Store.grantedOrgs(rows));
            }
            case "getUserOrgTeams": {
                // params: user, form, permission item
                List<DynamicObject> rows = Store.answering("standin_orgperm",
                        Map.of("user", params[0], "entity", params[1], "permitem", params[2]));
                Map<Long, List<DynamicObject>> byProject = rows.stream()
                        .collect(Collectors.groupingBy(row -> row.getLong("structproject")));
                return new AuthorizedOrgTeamResult(Store.grantsAllOrgs(rows),
                        byProject.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> Store.grantedOrgs(entry.getValue()))));
            }
            default:
                throw new IllegalArgumentException("method not served by the stand-in: " + methodName);
        }
    }
}
