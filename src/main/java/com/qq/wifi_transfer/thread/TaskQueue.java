/*
 * Keeps one lazily created ThreadPoolExecutor per kind of work (short operations, long operations,
 * file transfers, protocol transfers and callbacks), each reached through a synchronized static
 * getter. Callers submit Runnables with execute. shutdownAll stops every pool created so far and
 * clears its static field, so a later getter call builds a fresh pool. The transfer and protocol
 * pools each have a single thread, so their tasks run one at a time in submission order.
 */
package com.qq.wifi_transfer.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

/**
 * 这个类维护一些公用线程池
 * TaskQueue 支持多个线程池
 */
public final class TaskQueue {

    // 异步操作队列，最大8个线程/ short workers
    private static TaskQueue shortOperationQueue;
    // 长时间操作队列，最大8个线程/ long works
    private static TaskQueue longOperationQueue;
    // 缩略图队列/ thumbnail queue
    private static TaskQueue thumbnailQueue;
    // 文件传输队列/ transfer file queue
    private static TaskQueue transferFilesQueue;
    // 协议传输队列/ proto transfer queue
    private static TaskQueue protoTransferQueue;
    // 回调队列/ callback queue
    private static TaskQueue callbackQueue;

    /**
     * Public so callers can reach the pool directly; shutdownAll sets it to null.
     */
    public ThreadPoolExecutor executor = null;

    /**
     * 初始化线程池
     * 
     * 超过核心线程数的空闲线程在120秒后结束
     * 
     * @param prefix 线程名称前缀
     * @param initialWorkersNum 核心线程数
     * @param max 最大的线程数
     */
    private TaskQueue(String prefix, int initialWorkersNum, int max) {
        // The LinkedBlockingQueue has no capacity limit, so once the core threads are busy, new
        // tasks wait in the queue instead of starting more threads. The 120-second idle timeout
        // applies only to threads above the core count.
        executor = new ThreadPoolExecutor(initialWorkersNum, max, 120L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(prefix));
    }

    private TaskQueue(String prefix) {
        // Only the short-operation getter uses this two-core default.
        this(prefix, 2, 8);
    }

    /**
     * Short worker
     */
    public static synchronized TaskQueue getShortOperationQueue() {
        if (shortOperationQueue == null) {
            shortOperationQueue = new TaskQueue("ShortOperationQueue");
        }
        return shortOperationQueue;
    }

    /**
     * 长操作工作队列
     */
    public static synchronized TaskQueue getLongOperationQueue() {
        if (longOperationQueue == null) {
            // Starts with 4 core threads, twice as many as the short queue.
            longOperationQueue = new TaskQueue("LongOperationQueue", 4, 8);
        }
        return longOperationQueue;
    }

    /**
     * 文件传输队列
     */
    public static synchronized TaskQueue getTransferFilesQueue() {
        if (transferFilesQueue == null) {
            // With one core thread and a maximum of one, file transfers never overlap.
            transferFilesQueue = new TaskQueue("TransferFilesQueue", 1, 1);
        }
        return transferFilesQueue;
    }

    /**
     * 协议传输队列
     */
    public static synchronized TaskQueue getProtoTransferQueue() {
        if (protoTransferQueue == null) {
            protoTransferQueue = new TaskQueue("ProtoTransferQueue", 1, 1);
        }
        return protoTransferQueue;
    }

    /**
     * 回调队列
     */
    public static synchronized TaskQueue getCallbackQueue() {
        if (callbackQueue == null) {
            callbackQueue = new TaskQueue("CallabckQueue", 2, 2);
        }
        return callbackQueue;
    }

    /**
     * Synchronizing on the queue serializes submissions to this pool; the tasks still run on the
     * pool's own threads.
     */
    public final synchronized void execute(Runnable r) {
        this.executor.execute(r);
    }

    /*
     * 关闭所有已创建的队列
     */
    public static synchronized void shutdownAll() {
        // shutdown stops new submissions, then shutdownNow interrupts running tasks and drops
        // queued ones without running them, since its returned list is ignored.
        if (shortOperationQueue != null) {
            LoggerFactory.getLogger("TaskQueue").debug("ShortOperationQueue shutdown");
            shortOperationQueue.executor.shutdown();
            shortOperationQueue.executor.shutdownNow();
            // Clearing both references lets getShortOperationQueue build a new pool on its next
            // call; the same pattern repeats for each queue below.
            shortOperationQueue.executor = null;
            shortOperationQueue = null;
        }
        if (longOperationQueue != null) {
            LoggerFactory.getLogger("TaskQueue").debug("LongOperationQueue shutdown");
            longOperationQueue.executor.shutdown();
            longOperationQueue.executor.shutdownNow();
            longOperationQueue.executor = null;
            longOperationQueue = null;
        }
        if (thumbnailQueue != null) {
            LoggerFactory.getLogger("TaskQueue").debug("ThumbnailQueue shutdown");
            thumbnailQueue.executor.shutdown();
            thumbnailQueue.executor.shutdownNow();
            thumbnailQueue.executor = null;
            thumbnailQueue = null;
        }
        if (transferFilesQueue != null) {
            LoggerFactory.getLogger("TaskQueue").debug("TransferFilesQueue shutdown");
            transferFilesQueue.executor.shutdown();
            transferFilesQueue.executor.shutdownNow();
            transferFilesQueue.executor = null;
            transferFilesQueue = null;
        }
        if (protoTransferQueue != null) {
            LoggerFactory.getLogger("TaskQueue").debug("ProtoTransferQueue shutdown");
            protoTransferQueue.executor.shutdown();
            protoTransferQueue.executor.shutdownNow();
            protoTransferQueue.executor = null;
            protoTransferQueue = null;
        }
        if (callbackQueue != null) {
            LoggerFactory.getLogger("TaskQueue").debug("CallbackQueue shutdown");
            callbackQueue.executor.shutdown();
            callbackQueue.executor.shutdownNow();
            callbackQueue.executor = null;
            callbackQueue = null;
        }
    }

}
