/* Stands in for HMS Core's com.huawei.hmf.tasks.Task (with its OnCompleteListener): the result of
 * work run off the main thread; listeners hear of it on the main thread. */
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A concrete final class in this stub; HMS Core's Task is abstract, and work is started through
 * its Tasks.call instead.
 */
public final class Task<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public static <T> Task<T> call(Callable<T> work) {
        Task<T> task = new Task<>();
        new Thread(() -> {
            T r = null;
            Exception e = null;
            try {
                r = work.call();
            } catch (Exception x) {
                e = x;
            }
            T value = r;
            Exception error = e;
            MAIN.post(() -> task.finish(value, error));
        }).start();
        return task;
    }

    private synchronized void finish(T value, Exception error) {
        result = value;
        exception = error;
        complete = true;
        for (OnCompleteListener<T> l : listeners) l.onComplete(this);
    }

    public synchronized Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) MAIN.post(() -> listener.onComplete(this));
        else listeners.add(listener);
        return this;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }
}
