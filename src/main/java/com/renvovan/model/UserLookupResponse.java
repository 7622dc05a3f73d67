/*
 * User lookup reply with the UserAccount, an error string and a status code.
 */
package com.renvovan.model;

public final class UserLookupResponse extends BaseResponse {
    public UserLookupResponseBody response;

    public class UserLookupResponseBody {
        public UserAccount user;
        public String error;
        public int status_code;
    }
}
