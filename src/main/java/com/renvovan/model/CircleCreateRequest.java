/*
 * Create-circle request. Its constructors build the body with an empty user and circle, so callers
 * can fill nested fields directly.
 */
package com.renvovan.model;

public final class CircleCreateRequest extends BaseRequest {

    public CircleCreateRequestBody request;

    public CircleCreateRequest() {
        request = new CircleCreateRequestBody();
    }

    public final class CircleCreateRequestBody {
        public UserAccount user;
        public CircleInfo circle;

        public CircleCreateRequestBody() {
            user = new UserAccount();
            circle = new CircleInfo();
        }
    }
}
