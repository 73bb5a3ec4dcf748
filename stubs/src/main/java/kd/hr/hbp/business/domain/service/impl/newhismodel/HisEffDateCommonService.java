// Stand-in for the HR base layer's history effective-date service.
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

public class HisEffDateCommonService {
    private static final HisEffDateCommonService INSTANCE = new HisEffDateCommonService();

    public static HisEffDateCommonService getInstance() {
        return INSTANCE;
    }

    /** The open end of a history period, 2999-12-31; the stand-in keeps one time zone. */
    public Date getDate2999(String timeZoneId) {
        return HRDateTimeUtils.getSysMaxDate();
    }
}
