/*
 * Timeline request. The constructors build a user and an empty ChatMessage, so the message text
 * can be set directly beside circle_id and timestamp.
 */
package com.renvovan.model;

public final class TimelineRequest extends BaseRequest {
    public TimelineRequestBody request;


    public TimelineRequest() {
        request = new TimelineRequestBody();
    }

    public final class TimelineRequestBody {
        public UserAccount user;
        public ChatMessage message;
        public long circle_id;
        public long timestamp;

        public TimelineRequestBody() {
            user = new UserAccount();
            message = new ChatMessage();
        }
    }
}
