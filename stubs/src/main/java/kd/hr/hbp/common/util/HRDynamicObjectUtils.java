// Stand-in for the HR base layer's DynamicObject helpers.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {
    /** Copies every property of source onto target. */
    public static void copy(DynamicObject source, DynamicObject target) {
        DynamicObject copy = source.copy();
        copy.getDataEntityType().getProperties().forEach(target::set);
    }
}
