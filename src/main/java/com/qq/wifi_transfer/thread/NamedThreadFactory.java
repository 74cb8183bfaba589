/*
 * Thread factory that names threads prefix-thread-N, with N counting up from 1 for each factory.
 * It places them in the security manager's thread group or else the creator's group, and makes
 * them non-daemon threads at normal priority.
 */
package com.qq.wifi_transfer.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCounter = new AtomicInteger(1);
    private final ThreadGroup group;
    private final String namePrefix;

    public NamedThreadFactory(String threadName) {
        SecurityManager s = System.getSecurityManager();
        this.group = s != null ? s.getThreadGroup()
                : Thread.currentThread().getThreadGroup();
        this.namePrefix = threadName + "-thread-";
    }

    @Override
    public final Thread newThread(Runnable r) {
        // A stack size of 0 leaves the choice to the VM.
        Thread t = new Thread(this.group, r, this.namePrefix + this.threadCounter.getAndIncrement(), 0L);

        // 设置为不是守护线程
        if (t.isDaemon()) {
            t.setDaemon(false);
        }

        // 设置线程优先级
        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }

        return t;
    }
}
