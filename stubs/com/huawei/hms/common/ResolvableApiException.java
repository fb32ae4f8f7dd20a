/* Stands in for HMS Core's com.huawei.hms.common.ResolvableApiException: a failure the user can
 * resolve (e.g. by updating HMS Core) through the PendingIntent it carries. */
package com.huawei.hms.common;

import android.app.PendingIntent;

public class ResolvableApiException extends ApiException {
    private final PendingIntent resolution;

    public ResolvableApiException(int statusCode, String message, PendingIntent resolution) {
        super(statusCode, message);
        this.resolution = resolution;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
