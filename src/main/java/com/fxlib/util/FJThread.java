/*
 * Creates one cached thread pool on the first request and returns that same pool afterwards. The
 * method is synchronized so that concurrent first calls cannot create two.
 */
package com.fxlib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FJThread {

    private static ExecutorService cachedPool;

    public static synchronized ExecutorService getCachedPool() {
        if (cachedPool == null) {
            cachedPool = Executors.newCachedThreadPool();
        }
        return cachedPool;
    }
}
