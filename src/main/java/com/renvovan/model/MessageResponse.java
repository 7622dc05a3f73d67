/*
 * Incoming chat message reply: circle id and name, the sender's id, name and photo, the
 * ChatMessage, its timestamp, and error and status fields.
 */
package com.renvovan.model;

public final class MessageResponse extends BaseResponse {
    public MessageResponseBody response;

    public class MessageResponseBody {
        public int circle_id;
        public MessageSender from;
        public ChatMessage message;
        public long timestamp;
        public String error;
        public String circle_name;
        public int status_code;
    }

    public final class MessageSender {
        public String user_id;
        public String name;
        public String photo;
    }
}
