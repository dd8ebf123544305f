/*
 * Holds one shared cached thread pool that starts threads as work arrives.
 */
package com.quavator.dongponews.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池: 上传、下载在此执行
 */
public class ThreadManager {
    public static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();
}
