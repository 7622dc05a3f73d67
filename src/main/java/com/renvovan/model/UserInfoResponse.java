/*
 * User info reply with the UserAccount, error and status code.
 */
package com.renvovan.model;

public final class UserInfoResponse extends BaseResponse {
    public UserInfoResponseBody response;

    public class UserInfoResponseBody {
        public UserAccount user;
        public String error;
        public int status_code;
    }
}
