package com.zennerix.warcar.utils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the maker's warcar utils: init/destroy run doInit/doDestroy once each.
 */
public abstract class LifeCycle {

    private final AtomicBoolean started = new AtomicBoolean();

    public void init() {
        if (started.compareAndSet(false, true)) {
            doInit();
        }
    }

    public void destroy() {
        if (started.compareAndSet(true, false)) {
            doDestroy();
        }
    }

    protected abstract void doInit();

    protected abstract void doDestroy();
}
