/*
 * Request naming one circle by id, along with the user. The constructor builds the body and its
 * user.
 */
package com.renvovan.model;

public final class CircleUserRequest extends BaseRequest {
    public CircleUserRequestBody request;

    public CircleUserRequest() {
        request = new CircleUserRequestBody();
    }

    public final class CircleUserRequestBody {
        public UserAccount user;
        public long circle_id;

        public CircleUserRequestBody() {
            user = new UserAccount();
        }
    }

}
