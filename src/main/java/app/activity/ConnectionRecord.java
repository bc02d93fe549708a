/*
 * Tracks one bound service for a ConnectionKey and fans its connection callbacks out to every
 * ServiceConnection registered with it. bindService asks the supervisor's tracker to bind and, if
 * the bind is accepted, posts a delayed message 1 carrying this key to the supervisor's handler.
 * onServiceConnected and onServiceDisconnected cancel that message, so it fires only if no
 * callback arrives in time. State moves from 2 to 3 while binding, to 1 once connected, and back
 * to 2 on a refused bind, a disconnect or an unbind. Both callbacks lock the supervisor's
 * connection map, the same lock SupervisorHandlerCallback takes.
 */
package app.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

final class ConnectionRecord implements ServiceConnection, ConnectionTracker {
    private boolean bound;
    private IBinder binder;
    private ComponentName componentName;
    private final ConnectionKey connectionKey;
    /**
     * Registered client connections keyed by the connection the caller supplied; the values are
     * the ones that receive the forwarded callbacks.
     */
    private final Map connections;
    final ClientSupervisor owner;
    private int state;

    public ConnectionRecord(ClientSupervisor owner, ConnectionKey connectionKey) {
        this.owner = owner;
        this.connectionKey = connectionKey;
        connections = new HashMap();
        // Starts at 2, the same value used after an unbind or a disconnect.
        state = 2;
    }

    public final int getState() {
        return state;
    }

    public final ComponentName getComponentName() {
        return componentName;
    }

    public final IBinder getBinder() {
        return binder;
    }

    public final void addConnection(ServiceConnection key, ServiceConnection value, String statusMessage) {
        connections.put(key, value);
    }

    public final void bindService(String statusMessage, Executor executor) {
        state = 3;
        ClientSupervisor supervisor = owner;
        // bound records whether the tracker accepted the bind; the intent and the flags both come
        // from the key.
        bound = ClientSupervisor.getConnectionTracker(supervisor).bindService(ClientSupervisor.getContext(supervisor), connectionKey.getBindIntent(ClientSupervisor.getContext(owner)), this, connectionKey.getFlags());
        if (bound) {
            Message obtainMessage = ClientSupervisor.getHandler(owner).obtainMessage(1, connectionKey);
            ClientSupervisor.getHandler(owner).sendMessageDelayed(obtainMessage, ClientSupervisor.getBindTimeoutMillis(owner));
            return;
        }
        // On a refused bind no timeout is posted; the state returns to 2 and the registration is
        // released, with any IllegalArgumentException from that release ignored.
        state = 2;
        try {
            ClientSupervisor target = owner;
            ClientSupervisor.getConnectionTracker(target).unbindService(ClientSupervisor.getContext(target), this);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public final void removeConnection(ServiceConnection key, String statusMessage) {
        connections.remove(key);
    }

    public final void unbindService(String statusMessage) {
        // The pending timeout is dropped first, so message 1 cannot later act on a record that is
        // no longer bound.
        ClientSupervisor.getHandler(owner).removeMessages(1, connectionKey);
        ClientSupervisor supervisor = owner;
        ClientSupervisor.getConnectionTracker(supervisor).unbindService(ClientSupervisor.getContext(supervisor), this);
        bound = false;
        state = 2;
    }

    public final boolean containsConnection(ServiceConnection key) {
        return connections.containsKey(key);
    }

    public final boolean hasNoConnections() {
        return connections.isEmpty();
    }

    public final boolean isBound() {
        return bound;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        synchronized (ClientSupervisor.getConnectionMap(owner)) {
            ClientSupervisor.getHandler(owner).removeMessages(1, connectionKey);
            this.binder = binder;
            componentName = name;
            Iterator iterator = connections.values().iterator();
            while (iterator.hasNext()) {
                ((ServiceConnection) iterator.next()).onServiceConnected(name, binder);
            }
            // The state becomes 1 only after every registered client has been told.
            state = 1;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        synchronized (ClientSupervisor.getConnectionMap(owner)) {
            ClientSupervisor.getHandler(owner).removeMessages(1, connectionKey);
            binder = null;
            componentName = name;
            Iterator iterator = connections.values().iterator();
            while (iterator.hasNext()) {
                ((ServiceConnection) iterator.next()).onServiceDisconnected(name);
            }
            state = 2;
        }
    }
}
