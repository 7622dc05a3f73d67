// Stand-in for JobDispatcher's JobService (see FirebaseJobDispatcher): a run creates the
// service, starts the job, and ends when the job finishes.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    private FirebaseJobDispatcher dispatcher;

    public abstract boolean onStartJob(JobParameters job);

    /**
     * Never called here, even when cancel drops a job, unlike the library.
     */
    public abstract boolean onStopJob(JobParameters job);

    /** Ends the run; a run that has ended already is left alone. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        // needsReschedule is ignored.
        if (dispatcher != null) {
            FirebaseJobDispatcher ended = dispatcher;
            dispatcher = null;
            onDestroy();
            ended.finished((Job) job);
        }
    }

    void start(Context context, Job job, FirebaseJobDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        attachBaseContext(context);
        onCreate();
        if (!onStartJob(job)) {
            jobFinished(job, false);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
