/*
 * Update-circle request. Its constructors build the body with an empty user and circle, so callers
 * set the circle name and id directly.
 */
package com.renvovan.model;

public final class CircleUpdateRequest extends BaseRequest {
    public CircleUpdateRequestBody request;


    public CircleUpdateRequest() {
        request = new CircleUpdateRequestBody();
    }

    public final class CircleUpdateRequestBody {
        public UserAccount user;
        public CircleInfo circle;

        public CircleUpdateRequestBody() {
            user = new UserAccount();
            circle = new CircleInfo();
        }
    }
}
