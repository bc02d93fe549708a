/*
 * Runs the supervisor's delayed connection work on its handler, with each message carrying a
 * ConnectionKey. Message 0 releases an unused record: if it still has no connections, it is
 * unbound when bound and then removed from the connection map. Message 1 is the bind timeout
 * posted by ConnectionRecord.bindService, and a record still in state 3 is logged and treated as
 * disconnected. Both cases hold the connection map's lock, so they cannot interleave with the
 * record's callbacks.
 */
package app.activity;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

final class SupervisorHandlerCallback implements Handler.Callback {
    final ClientSupervisor supervisor;

    SupervisorHandlerCallback(ClientSupervisor supervisor, AccessMarker marker) {
        this.supervisor = supervisor;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                synchronized (ClientSupervisor.getConnectionMap(supervisor)) {
                    ConnectionKey key = (ConnectionKey) message.obj;
                    ConnectionRecord record = (ConnectionRecord) ClientSupervisor.getConnectionMap(supervisor).get(key);
                    // A record that gained a connection after the message was queued is kept.
                    if (record != null && record.hasNoConnections()) {
                        if (record.isBound()) {
                            record.unbindService("GmsClientSupervisor");
                        }
                        ClientSupervisor.getConnectionMap(supervisor).remove(key);
                    }
                }
                return true;
            case 1:
                synchronized (ClientSupervisor.getConnectionMap(supervisor)) {
                    ConnectionKey key = (ConnectionKey) message.obj;
                    ConnectionRecord record = (ConnectionRecord) ClientSupervisor.getConnectionMap(supervisor).get(key);
                    // Only state 3 counts; a record already at 1 or back at 2 has had its
                    // callback, so the timeout is stale.
                    if (record != null && record.getState() == 3) {
                        String keyText = String.valueOf(key);
                        // 47 is the length of the fixed prefix, so the buffer holds the whole
                        // message without growing.
                        StringBuilder sb = new StringBuilder(keyText.length() + 47);
                        sb.append("Timeout waiting for ServiceConnection callback ");
                        sb.append(keyText);
                        // The exception is never thrown; it only gives the log entry a stack
                        // trace.
                        Exception exc = new Exception();
                        Log.e("GmsClientSupervisor", sb.toString(), exc);
                        // A name is needed to report the disconnect: the record's own comes first,
                        // then the key's, and last the key's package with class name unknown;
                        // checkNotNull fails if the package is null too.
                        ComponentName componentName = record.getComponentName();
                        if (componentName == null) {
                            componentName = key.getComponentName();
                        }
                        if (componentName == null) {
                            String packageName = key.getPackageName();
                            Preconditions.checkNotNull(packageName);
                            componentName = new ComponentName(packageName, "unknown");
                        }
                        // Notifies every registered client and sets the record back to state 2.
                        record.onServiceDisconnected(componentName);
                    }
                }
                return true;
            default:
                // Returning false lets the Handler's own handleMessage process any other what
                // value.
                return false;
        }
    }

}
