package app.activity;

import com.google.android.gms.common.api.Status;

import status.ResolvableStatusResult;
import status.StatusResult;

public abstract class StatusResults {

    /**
     * A status that carries a resolution gets the resolvable result type, so callers can start
     * that resolution.
     */
    public static StatusResult toResult(Status status) {
        if (status.hasResolution()) {
            return new ResolvableStatusResult(status);
        } else {
            return new StatusResult(status);
        }
    }
}
