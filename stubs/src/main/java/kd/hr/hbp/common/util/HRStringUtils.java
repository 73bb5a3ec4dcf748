// Stand-in for the HR base layer's string helpers: the host's.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.utils.StringUtils;

public class HRStringUtils extends StringUtils {
}
