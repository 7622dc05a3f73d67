/*
 * User detail reply with the UserAccount, an error string and a status code.
 */
package com.renvovan.model;

public final class UserDetailResponse extends BaseResponse {
    public UserDetailResponseBody response;

    public class UserDetailResponseBody {
        public UserAccount user;
        public String error;
        public int status_code;
    }
}
