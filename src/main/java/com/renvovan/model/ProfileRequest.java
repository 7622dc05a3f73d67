/*
 * Profile request. Its constructors build the user and an empty UserProfile, so the name and photo
 * can be set directly.
 */
package com.renvovan.model;

public final class ProfileRequest extends BaseRequest {
    public ProfileRequestBody request;

    public ProfileRequest() {
        request = new ProfileRequestBody();
    }

    public final class ProfileRequestBody {
        public UserAccount user;
        public UserProfile profile;

        public ProfileRequestBody() {
            user = new UserAccount();
            profile = new UserProfile();
        }
    }
}
