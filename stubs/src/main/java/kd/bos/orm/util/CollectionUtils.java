// Stand-in for the host platform's ORM collection helpers: the same as the entity layer's.
package kd.bos.orm.util;

public class CollectionUtils extends kd.bos.entity.plugin.support.util.CollectionUtils {
}
