// Stand-in for JobDispatcher's Lifetime (see FirebaseJobDispatcher).
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int FOREVER = 2;
}
