// Stand-in for the HR base layer's object helpers: the host's.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.utils.ObjectUtils;

public class HRObjectUtils extends ObjectUtils {
}
