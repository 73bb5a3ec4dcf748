/*
 * Hands out new long primary keys from the platform's ID generator; the instance holds no state.
 */
package kd.hr.haos.business.util;

import kd.bos.id.ID;

/**
 * 主键生成，取平台的全局id
 */
public class ConcurrentIdCreator {

    public long getId() {
        return ID.genLongId();
    }
}
