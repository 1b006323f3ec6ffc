/*
 * Runs tasks on an executor that each subclass must assign in its constructor, and tracks which
 * tags are running in a synchronized set.
 */
package com.obtatec.gsp.service;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * 在子类的线程池里执行任务。任务执行期间它的taskTag在mTaskSet里，执行完后移除。
 */
public abstract class GnBaseService {
    ExecutorService mExecutorService;
    final Set<String> mTaskSet = Collections.synchronizedSet(new HashSet<String>());

    /**
     * 提交任务。同名的任务不去重，都会执行。
     */
    public void add(final GnCommand command, final String taskTag) {
        // The tag is added before execute, so isExist is already true when add returns. The set
        // keeps one entry per tag, so when two same-tag tasks overlap, the first to finish removes
        // it.
        mTaskSet.add(taskTag);
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } finally {
                    // In finally, so the tag is removed even when the task throws.
                    mTaskSet.remove(taskTag);
                }
            }
        });
    }

    /**
     * taskTag的任务是否还在执行
     */
    public boolean isExist(String taskTag) {
        return mTaskSet.contains(taskTag);
    }

    public void removeAll() {
        // Clears only the tags; tasks already queued or running still execute.
        mTaskSet.clear();
    }
}
