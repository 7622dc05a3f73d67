// Stand-in for Firebase JobDispatcher, which is not served: jobs are kept by tag and run on the
// main looper once their window opens, again for recurring ones after each run finishes;
// cancel drops a job. Each run creates the job's service with the application as its context.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseJobDispatcher {
    private static final Map<String, Job> scheduled = new HashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.context.getApplicationContext();
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        synchronized (scheduled) {
            if (scheduled.containsKey(job.tag) && !job.replaceCurrent) {
                return 0;
            }
            cancel(job.tag);
            scheduled.put(job.tag, job);
        }
        post(job);
        return 0;
    }

    public int cancel(String tag) {
        synchronized (scheduled) {
            Job job = scheduled.remove(tag);
            if (job != null) {
                handler.removeCallbacksAndMessages(job);
            }
        }
        return 0;
    }

    private void post(final Job job) {
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                JobService service;
                try {
                    service = (JobService) job.service.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                // Each run creates a fresh service by reflection, which needs a public no-argument
                // constructor, and runs it in-process. The library instead has Play services bind
                // to the service the app declares.
                service.start(context, job, FirebaseJobDispatcher.this);
            }
        }, job, android.os.SystemClock.uptimeMillis() + job.trigger.windowStart * 1000L);
    }

    /** Called when a run of job ends: a recurring job that is still scheduled runs again. */
    void finished(Job job) {
        synchronized (scheduled) {
            if (!job.recurring || scheduled.get(job.tag) != job) {
                scheduled.remove(job.tag);
                return;
            }
        }
        post(job);
    }
}
