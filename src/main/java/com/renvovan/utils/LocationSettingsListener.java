package com.renvovan.utils;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Handles the result of a location-settings check. When the task fails with RESOLUTION_REQUIRED,
 * it opens the system resolution dialog on the given activity with request code 2154, so the
 * user's answer comes back to that activity's onActivityResult with that code. A success, any
 * other status code, or a failure to launch the dialog leads to no action.
 */
public final class LocationSettingsListener implements OnCompleteListener<LocationSettingsResponse> {
    final int requestCode;
    final Activity activity;

    public LocationSettingsListener(Activity activity) {
        this.activity = activity;
        // The request code is fixed here, so the activity must check for this same value in
        // onActivityResult.
        this.requestCode = 2154;
    }

    @Override
    public final void onComplete(Task<LocationSettingsResponse> task) {
        try {
            // getResult rethrows the task's failure as an ApiException, which is the only path
            // that does anything.
            task.getResult(ApiException.class);
        } catch (ApiException exception) {
            switch (exception.getStatusCode()) {
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    // ask the user to change the location settings
                    try {
                        ((ResolvableApiException) exception).startResolutionForResult(activity, requestCode);
                    } catch (IntentSender.SendIntentException sendEx) {
                    } catch (ClassCastException castEx) {
                    }
                    break;
            }
        }
    }
}
