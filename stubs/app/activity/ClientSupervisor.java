/*
 * Holds a connection map, the application context, a handler on the given looper and a fixed 5000
 * ms bind timeout, each read through a static accessor.
 */
package app.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.stats.ConnectionTracker;

import java.util.HashMap;

/**
 * Stand-in for the Play services client supervisor, which the play-services-basement library
 * keeps package-private: it holds the service connections by key and the handler that times
 * out their binds.
 */
final class ClientSupervisor {
    private final HashMap<ConnectionKey, ConnectionRecord> connectionMap = new HashMap<>();
    private final Context context;
    private final Handler handler;
    private final ConnectionTracker connectionTracker = ConnectionTracker.getInstance();
    private final long bindTimeoutMillis = 5000;

    ClientSupervisor(Context context, Looper looper) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(looper, new SupervisorHandlerCallback(this, null));
    }

    static HashMap<ConnectionKey, ConnectionRecord> getConnectionMap(ClientSupervisor supervisor) {
        return supervisor.connectionMap;
    }

    static Context getContext(ClientSupervisor supervisor) {
        return supervisor.context;
    }

    static Handler getHandler(ClientSupervisor supervisor) {
        return supervisor.handler;
    }

    static ConnectionTracker getConnectionTracker(ClientSupervisor supervisor) {
        return supervisor.connectionTracker;
    }

    static long getBindTimeoutMillis(ClientSupervisor supervisor) {
        return supervisor.bindTimeoutMillis;
    }
}
