/*
 * Sign-out request. Its static nested body holds a user created by the constructor.
 */
package com.renvovan.model;

public final class SignOutRequest extends BaseRequest {
    public SignOutRequestBody request;

    public SignOutRequest() {
        request = new SignOutRequestBody();
    }

    public static final class SignOutRequestBody {
        public UserAccount user;

        public SignOutRequestBody() {
            user = new UserAccount();
        }
    }
}
