package util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task on a background thread and waits for it.
 */
public final class TaskExecutor {

    /**
     * The pool starts threads as needed and reuses idle ones. Daemon threads keep it from holding
     * the process open.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "TaskExecutor");
        thread.setDaemon(true);
        return thread;
    });

    /** The task's value; its failure is thrown again. */
    public static <T> T execute(Callable<T> task) throws Exception {
        try {
            // This blocks the calling thread until the task ends; an interrupt while waiting is
            // thrown as InterruptedException.
            return EXECUTOR.submit(task).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            // A cause that is not an Exception, such as an Error, is rethrown still wrapped.
            throw e;
        }
    }
}
