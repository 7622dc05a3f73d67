/*
 * Request that sends only the user. The constructors build the body and an empty UserAccount.
 */
package com.renvovan.model;

public final class UserOnlyRequest extends BaseRequest {
    public UserOnlyRequestBody request;

    public UserOnlyRequest() {
        request = new UserOnlyRequestBody();
    }

    public final class UserOnlyRequestBody {
        public UserAccount user;

        public UserOnlyRequestBody() {
            user = new UserAccount();
        }
    }
}
