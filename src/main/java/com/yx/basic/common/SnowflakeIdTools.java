package com.yx.basic.common;

/**
 * Unique, increasing ids: milliseconds since 2020-01-01, then a 12-bit counter within the
 * millisecond.
 */
public class SnowflakeIdTools {
    private static final long EPOCH = 1577836800000L;
    private static final long SEQUENCE_MASK = (1L << 12) - 1;

    private long lastMillis = -1L;
    private long sequence;

    public synchronized long nextId() {
        long now = System.currentTimeMillis();
        if (now < lastMillis) {
            now = lastMillis;
        }
        if (now == lastMillis) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                // this millisecond's ids are used up: take the next millisecond
                now = lastMillis + 1;
            }
        } else {
            sequence = 0;
        }
        lastMillis = now;
        return ((now - EPOCH) << 22) | sequence;
    }
}
