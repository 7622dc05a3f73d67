/*
 * Profile reply with the user, their UserProfile, an error string and a status code.
 */
package com.renvovan.model;

public final class ProfileResponse extends BaseResponse {
    public ProfileResponseBody response;

    public class ProfileResponseBody {
        public UserAccount user;
        public UserProfile profile;
        public String error;
        public int status_code;
    }
}
