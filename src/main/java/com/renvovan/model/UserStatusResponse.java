/*
 * User status reply with the UserAccount, an error string and a status code.
 */
package com.renvovan.model;

public final class UserStatusResponse extends BaseResponse {
    public UserStatusResponseBody response;

    public class UserStatusResponseBody {
        public UserAccount user;
        public String error;
        public int status_code;
    }
}
