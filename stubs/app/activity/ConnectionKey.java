/*
 * Names a bind target by action, package, component and flags; keys with equal fields are equal,
 * and the bind intent uses the component whenever one is set.
 */
package app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

/**
 * Stand-in for the Play services connection key (package-private in play-services-basement):
 * the service to bind, by component or by action and package, with the bind flags.
 */
final class ConnectionKey {
    private final String action;
    private final String packageName;
    private final ComponentName componentName;
    private final int flags;

    ConnectionKey(String action, String packageName, ComponentName componentName, int flags) {
        this.action = action;
        this.packageName = packageName;
        this.componentName = componentName;
        this.flags = flags;
    }

    Intent getBindIntent(Context context) {
        return componentName != null ? new Intent().setComponent(componentName) : new Intent(action).setPackage(packageName);
    }

    int getFlags() {
        return flags;
    }

    ComponentName getComponentName() {
        return componentName;
    }

    String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConnectionKey)) {
            return false;
        }
        ConnectionKey other = (ConnectionKey) o;
        return Objects.equals(action, other.action) && Objects.equals(packageName, other.packageName)
                && Objects.equals(componentName, other.componentName) && flags == other.flags;
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, packageName, componentName, flags);
    }

    @Override
    public String toString() {
        return action != null ? action : String.valueOf(componentName);
    }
}
