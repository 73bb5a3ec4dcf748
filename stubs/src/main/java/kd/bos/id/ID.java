// Stand-in for the host platform's id generator: one sequence for the whole run.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {
    private static final AtomicLong NEXT = new AtomicLong(100001L);

    public static long genLongId() {
        return NEXT.getAndIncrement();
    }
}
