package service;

import android.content.Context;
import android.content.Intent;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Worker thread of a TaskService: takes the tasks built from the start intents in arrival order
 * and processes them one at a time. waitForNextTask decides when the runner (and its service)
 * stops.
 */
public abstract class AbstractTaskRunner extends Thread {

    /**
     * One start request: its intent and the start id the service must be stopped with.
     */
    public static class Task {
        public final Intent intent;
        public final int startId;

        public Task(Intent intent, int startId) {
            this.intent = intent;
            this.startId = startId;
        }
    }

    protected final Context context;

    /**
     * Concurrent queue: addTask runs on the service's thread, while poll runs on the runner.
     */
    protected final Queue<Task> queue = new ConcurrentLinkedQueue<>();

    /**
     * Volatile so the run loop sees shutdown without taking the lock.
     */
    protected volatile boolean stopped;

    public AbstractTaskRunner(Context context, boolean daemon) {
        super("TaskRunner");
        this.context = context;
        setDaemon(daemon);
    }

    /**
     * Builds the task for a start intent; runs on the caller's thread when the request arrives.
     * A null intent gives a task that does nothing.
     */
    protected Task createTask(Intent intent, int startId) {
        return new Task(intent, startId);
    }

    /**
     * Waits until a task is queued. Returns true when the runner is to end.
     */
    protected boolean waitForNextTask(Task lastTask) {
        synchronized (this) {
            // The loop re-checks after every wake-up. The check runs under the same monitor as
            // notifyAll, so a task added between isEmpty and wait is not missed.
            while (queue.isEmpty() && !stopped) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait. Unless stopped, run polls (possibly null) and
                    // waits again.
                    return stopped;
                }
            }
        }
        return stopped;
    }

    protected abstract void processTask(Task task);

    final void addTask(Task task) {
        // Added before notifying, so the woken thread finds it.
        queue.add(task);
        synchronized (this) {
            notifyAll();
        }
    }

    final void shutdown() {
        // Set before notifying, so a waiting thread sees stopped when it wakes.
        stopped = true;
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public void run() {
        Task last = null;
        while (!stopped) {
            if (waitForNextTask(last)) {
                break;
            }
            // May be null after an interrupt with an empty queue. That round is skipped.
            Task task = queue.poll();
            if (task != null) {
                processTask(task);
                // Passed to waitForNextTask so overrides can decide to stop after a given task.
                last = task;
            }
        }
    }
}
