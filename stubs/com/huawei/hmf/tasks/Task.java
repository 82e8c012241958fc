/*
 * Stand-in for the tasks library's Task: the one-shot outcome of an asynchronous call.
 */
package com.huawei.hmf.tasks;

public class Task<T> {
    private boolean complete;

    private Exception exception;

    synchronized void complete(Exception error) {
        if (!complete) {
            complete = true;
            exception = error;
        }
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }
}
