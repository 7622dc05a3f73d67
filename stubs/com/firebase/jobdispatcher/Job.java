// Stand-in for JobDispatcher's Job (see FirebaseJobDispatcher): the job is also the
// parameters its service gets.
package com.firebase.jobdispatcher;

public final class Job implements JobParameters {
    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final boolean replaceCurrent;
    final Trigger trigger;

    Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        replaceCurrent = builder.replaceCurrent;
        trigger = builder.trigger;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private boolean replaceCurrent;
        private Trigger trigger = Trigger.executionWindow(0, 30);

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        /** Jobs here never outlive the process, so the lifetime changes nothing. */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        /** A finished run is never rescheduled as a retry here, so the strategy changes nothing. */
        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        /**
         * Builds with no checks, unlike the library's build, which validates the job and throws
         * when, for instance, the service or tag is missing.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
