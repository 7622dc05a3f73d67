/*
 * Leave-circle reply with the user, an error string and a status code.
 */
package com.renvovan.model;

public final class CircleLeaveResponse extends BaseResponse {
    public CircleLeaveResponseBody response;

    public class CircleLeaveResponseBody {
        public UserAccount user;
        public String error;
        public int status_code;
    }
}
