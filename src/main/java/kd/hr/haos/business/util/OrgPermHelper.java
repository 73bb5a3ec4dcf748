/*
 * Asks the platform permission service for the organizations where the current user holds a given
 * permission item on the structure org detail form of the homs app.
 */
package kd.hr.haos.business.util;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 行政组织权限
 */
public class OrgPermHelper {

    /**
     * 当前用户可新增行政组织的HR权限组织
     */
    public static HasPermOrgResult getHRPermOrg() {
        // The permission item id is passed as given; the user comes from the request context of
        // the calling thread.
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "homs",
                "haos_structorgdetail", "47156aff000000ac");
    }
}
