/*
 * Profile update reply. Like the profile reply, but status_code is an Integer that stays null when
 * absent.
 */
package com.renvovan.model;

public final class ProfileUpdateResponse extends BaseResponse {
    public ProfileUpdateResponseBody response;

    public class ProfileUpdateResponseBody {
        public UserAccount user;
        public UserProfile profile;
        public Integer status_code;
        public String error;
    }
}
