// Stand-in for JobDispatcher's JobParameters (see FirebaseJobDispatcher).
package com.firebase.jobdispatcher;

public interface JobParameters {
}
