package app.tasks;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Helper methods for tasks.
 */
public final class TaskUtils {

    /**
     * Listener that counts down its latch once the task is canceled, fails or succeeds.
     */
    public static final class Waiter implements OnCanceledListener, OnFailureListener, OnSuccessListener {
        /**
         * Count of one: the first outcome of any kind releases waiters, and later countDown calls
         * have no effect.
         */
        public final CountDownLatch latch = new CountDownLatch(1);

        @Override
        public final void onCanceled() {
            this.latch.countDown();
        }

        @Override
        public final void onFailure(Exception e) {
            this.latch.countDown();
        }

        @Override
        public final void onSuccess(Object result) {
            this.latch.countDown();
        }
    }

    /**
     * Returns the result of the given task.
     *
     * @throws ExecutionException if the task was not successful, with the task's exception as cause.
     */
    public static Object await(Task task) throws ExecutionException {
        // Does not block, so call it only after the task has finished, for example once a Waiter's
        // latch is released.
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }

        return task.getResult();
    }

    /**
     * Throws exception if on the main thread.
     */
    public static void checkNotMainThread(String msg) {
        // A thread without a looper gets null here, so it passes the check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(msg);
        }
    }

    /**
     * Executes the given callable on the given executor.
     * @return A task that completes with the callable's result or with the exception it threw.
     */
    public final Task runAsync(Executor executor, Callable callable) {
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        try {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        taskCompletionSource.setResult(callable.call());
                    } catch (Exception e) {
                        taskCompletionSource.setException(e);
                    }
                }
            });
        } catch (Exception e) {
            // Reached when the executor rejects the runnable, so the failure arrives through the
            // task instead of being thrown to the caller.
            taskCompletionSource.setException(e);
        }
        return taskCompletionSource.getTask();
    }

}
