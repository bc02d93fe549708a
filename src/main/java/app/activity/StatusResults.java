/*
 * Turns a Status into the exception to report: a ResolvableApiException when the status carries a
 * resolution, otherwise a plain ApiException.
 */
package app.activity;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;

public abstract class StatusResults {

    public static ApiException toResult(Status status) {
        if (status.hasResolution()) {
            return new ResolvableApiException(status);
        } else {
            return new ApiException(status);
        }
    }
}
