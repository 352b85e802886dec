/*
 * Stands in for a Counter by forwarding increments to a central HTTP service instead of counting
 * locally. incrementAndGet(KeyGenerator) queues a GET to the configured central increment URL on a
 * private thread pool and returns at once; every other counting operation throws
 * UnsupportedOperationException, and getClientOriginal delegates to the wrapped counter. The
 * LifeCycle destroy hook drains the pool, so requests already queued can still be sent during
 * shutdown.
 */
package com.zennerix.activitiesprod.api.material.remote.commons.cache;

import com.zennerix.activitiesprod.api.material.remote.configure.ApiProperties;
import com.zennerix.warcar.cache.Counter;
import com.zennerix.warcar.cache.DefaultValTrackable;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.ValueOutOfLimitException;
import com.zennerix.warcar.utils.LifeCycle;
import com.zennerix.warcar.utils.NamedThreadFactory;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.web.client.RestTemplate;

public class CounterProxy extends LifeCycle implements Counter {
    private static final Logger LOGGER = LoggerFactory.getLogger(CounterProxy.class);

    /**
     * Checked non-null at construction but read only by getClientOriginal; counting never touches
     * it.
     */
    private final Counter counter;
    private final ApiProperties properties;
    /**
     * Fifty fixed threads fed by an unbounded queue: when all threads are busy, further increments
     * wait in memory instead of being rejected, and idle threads are kept because core and maximum
     * sizes match.
     */
    private final ExecutorService pool = new ThreadPoolExecutor(50, 50, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new NamedThreadFactory("remote-request"));
    /**
     * Only a connect timeout of 3000 ms is set on this builder.
     */
    private final RestTemplate restTemplate = new RestTemplateBuilder().setConnectTimeout(3000).build();

    public CounterProxy(Counter counter, ApiProperties properties) {
        Preconditions.checkNotNull(counter);
        this.counter = counter;
        this.properties = properties;
    }

    @Override
    protected void doInit() {
    }

    /**
     * shutdown stops new tasks but lets queued ones run; the wait then blocks for up to 30
     * seconds, and if they have not finished a warning is logged and destroy returns anyway. An
     * interrupt during the wait is logged and not rethrown.
     */
    @Override
    protected void doDestroy() {
        pool.shutdown();
        try {
            if (!pool.awaitTermination(30, TimeUnit.SECONDS) && LOGGER.isWarnEnabled()) {
                LOGGER.warn("awaitTermination has time out!");
            }
        } catch (InterruptedException e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("awaitTermination: ", e);
            }
        }
    }

    /**
     * Returns 0L immediately, not the counter value: the remote result is fetched on a pool thread
     * and discarded, and a failure of that request stays on the pool thread instead of reaching
     * the caller. After doDestroy has shut the pool down, execute rejects the task with
     * RejectedExecutionException.
     */
    @Override
    public Long incrementAndGet(KeyGenerator keyGenerator) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // generateKey runs on the pool thread after incrementAndGet has returned; with
                // central URL U and key k1 the task requests U?key=k1.
                String url = properties.getCentralIncrUrl() + "?key=" + keyGenerator.generateKey();
                restTemplate.getForObject(url, Long.class);
            }
        });
        return 0L;
    }

    /**
     * This and each later counting overload, including get, set, hash and bounded decrement
     * operations, throws UnsupportedOperationException.
     */
    @Override
    public Long incrementAndGet(KeyGenerator keyGenerator, int expireTimeInSecond) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long incrementByAndGet(KeyGenerator keyGenerator, long inc) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long incrementByAndGet(KeyGenerator keyGenerator, long inc, int expireTimeInSecond) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long get(KeyGenerator keyGenerator) {
        throw new UnsupportedOperationException();
    }


    @Override
    public Long decrementAndGet(KeyGenerator keyGenerator) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long decrementAndGet(KeyGenerator keyGenerator, int expireTimeInSecond) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long decrementByAndGet(KeyGenerator keyGenerator, long dec) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long decrementByAndGet(KeyGenerator keyGenerator, long dec, int expireTimeInSecond) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long hincrementAndGet(KeyGenerator keyGenerator, String field) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long hincrementAndGet(KeyGenerator keyGenerator, String field, int expireTimeInSecond) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long hincrementByAndGet(KeyGenerator keyGenerator, String field, long inc) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long hincrementByAndGet(KeyGenerator keyGenerator, String field, long inc, int expireTimeInSecond) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long hget(KeyGenerator keyGenerator, String field) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, Long> hgetall(KeyGenerator keyGenerator) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(KeyGenerator keyGenerator, long value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long decrementAndGet(KeyGenerator keyGenerator, DefaultValTrackable defaultValTrackable, long min, int expireTimeInSecond) throws IllegalStateException, ValueOutOfLimitException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getClientOriginal() {
        return counter.getClientOriginal();
    }
}
