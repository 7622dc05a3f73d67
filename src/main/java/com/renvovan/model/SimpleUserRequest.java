/*
 * Request carrying only the user, which the constructors build along with the body.
 */
package com.renvovan.model;

public final class SimpleUserRequest extends BaseRequest {
    public SimpleUserRequestBody request;

    public SimpleUserRequest() {
        request = new SimpleUserRequestBody();
    }

    public final class SimpleUserRequestBody {
        public UserAccount user;

        public SimpleUserRequestBody() {
            user = new UserAccount();
        }
    }
}
