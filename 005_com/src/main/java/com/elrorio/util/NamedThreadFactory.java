/*
 * Thread factory that names each thread by formatting namePattern with a running number, then lets
 * a ThreadMode configure the thread before returning it. daemon and user are shortcuts that pick
 * the mode, and createThread is the hook subclasses override to build the thread.
 */
package com.elrorio.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    public static ThreadFactory daemon(String namePattern) {
        return new NamedThreadFactory(namePattern, ThreadMode.DAEMON);
    }

    public static ThreadFactory user(String namePattern) {
        return new NamedThreadFactory(namePattern, ThreadMode.USER);
    }

    public NamedThreadFactory(String pattern, ThreadMode mode) {
        ArgChecks.checkNotNull((Object) pattern);
        namePattern = pattern;
        counter = new AtomicInteger(0);
        ArgChecks.checkNotNull(mode);
        this.mode = mode;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet from 0 numbers threads from 1 and gives concurrent callers distinct
        // numbers, so "worker-%d" yields worker-1, then worker-2.
        Thread thread = createThread(String.format(namePattern, counter.incrementAndGet()), runnable);
        mode.setup(thread);
        return thread;
    }


    // Protected API -----------------------------------------------------------------------------

    protected Thread createThread(String id, Runnable runnable) {
        return new Thread(runnable, id);
    }


    // fields ------------------------------------------------------------------------------------

    protected final String namePattern;
    protected final ThreadMode mode;
    protected final AtomicInteger counter;
}
