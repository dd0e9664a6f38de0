/*
 * Creates threads named from a fixed prefix, an id and a per-factory counter, for example
 * "sync[a][0]" and then "sync[a][1]"; synchronized keeps each index unique.
 */
package com.tellalio.android.argus.check_ins.sync;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;

/**
 * Thread factory that gives created threads readable names
 */
public final class NamedThreadsFactory implements ThreadFactory {
    private final String mId;
    private final String mName;
    private int mIndex = 0;

    public NamedThreadsFactory(String name, String id) {
        mId = id;
        mName = name;
    }

    @Override
    public synchronized Thread newThread(Runnable runnable) {
        return new Thread(runnable, String.format(Locale.US, mName + "[%s][%d]", mId, mIndex++));
    }
}
