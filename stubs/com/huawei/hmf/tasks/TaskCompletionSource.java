/*
 * Stand-in for the tasks library's TaskCompletionSource: completes its Task once.
 */
package com.huawei.hmf.tasks;

public class TaskCompletionSource<T> {
    private final Task<T> task = new Task<T>();

    public Task<T> getTask() {
        return task;
    }

    /**
     * The result is dropped in this stub, unlike the library, which keeps it for getResult.
     */
    public void setResult(T result) {
        task.complete(null);
    }

    public void setException(Exception exception) {
        task.complete(exception);
    }
}
