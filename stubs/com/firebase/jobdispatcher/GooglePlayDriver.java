// Stand-in for JobDispatcher's Play services driver (see FirebaseJobDispatcher).
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}
