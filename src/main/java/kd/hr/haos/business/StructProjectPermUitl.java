/*
 * Asks the HRCS business-data permission service, through the HRM remote-call helper, which
 * organizations the current user may use on a given form, split by structure scheme.
 */
package kd.hr.haos.business;

import kd.bos.context.RequestContext;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;

/**
 * 结构方案下的组织权限
 */
public class StructProjectPermUitl {

    /**
     * 当前用户在该表单上，按结构方案划分的有权组织
     */
    public static AuthorizedOrgTeamResult getPermOrgResult(String formId) {
        // The user id comes from the request context of the calling thread; the third argument is
        // passed through as given.
        return (AuthorizedOrgTeamResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getUserOrgTeams", new Object[]{RequestContext.get().getCurrUserId(), formId, "47150e89000000ac"});
    }
}
