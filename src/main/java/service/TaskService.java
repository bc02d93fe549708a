package service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that hands every start intent, as a task, to its runner thread; the runner
 * stops the service (stopSelfResult) once it is idle.
 */
public abstract class TaskService extends Service {

    private AbstractTaskRunner runner;

    protected abstract AbstractTaskRunner createTaskRunner();

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, so it exists before the first onStartCommand.
        runner = createTaskRunner();
        runner.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        runner.addTask(runner.createTask(intent, startId));
        // After the process is killed, the service is not recreated unless start intents are still
        // waiting for delivery.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown only wakes the runner and sets stopped. A task already running is not
        // interrupted.
        runner.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
