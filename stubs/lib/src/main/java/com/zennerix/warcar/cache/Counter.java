package com.zennerix.warcar.cache;

import java.util.Map;

/**
 * Stand-in for the maker's warcar cache library: counters kept in Redis.
 */
public interface Counter {

    Long incrementAndGet(KeyGenerator keyGenerator);

    Long incrementAndGet(KeyGenerator keyGenerator, int expireTimeInSecond);

    Long incrementByAndGet(KeyGenerator keyGenerator, long inc);

    Long incrementByAndGet(KeyGenerator keyGenerator, long inc, int expireTimeInSecond);

    Long get(KeyGenerator keyGenerator);

    Long decrementAndGet(KeyGenerator keyGenerator);

    Long decrementAndGet(KeyGenerator keyGenerator, int expireTimeInSecond);

    Long decrementByAndGet(KeyGenerator keyGenerator, long dec);

    Long decrementByAndGet(KeyGenerator keyGenerator, long dec, int expireTimeInSecond);

    Long hincrementAndGet(KeyGenerator keyGenerator, String field);

    Long hincrementAndGet(KeyGenerator keyGenerator, String field, int expireTimeInSecond);

    Long hincrementByAndGet(KeyGenerator keyGenerator, String field, long inc);

    Long hincrementByAndGet(KeyGenerator keyGenerator, String field, long inc, int expireTimeInSecond);

    Long hget(KeyGenerator keyGenerator, String field);

    Map<String, Long> hgetall(KeyGenerator keyGenerator);

    void set(KeyGenerator keyGenerator, long value);

    /** decrements a counter that starts from the tracked default, never below min */
    Long decrementAndGet(KeyGenerator keyGenerator, DefaultValTrackable defaultValTrackable, long min, int expireTimeInSecond)
            throws IllegalStateException, ValueOutOfLimitException;

    Object getClientOriginal();
}
