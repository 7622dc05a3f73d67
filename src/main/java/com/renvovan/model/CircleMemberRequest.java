/*
 * Request naming a circle and a member id within it. The constructor builds the body and its user.
 */
package com.renvovan.model;

public final class CircleMemberRequest extends BaseRequest {
    public CircleMemberRequestBody request;

    public CircleMemberRequest() {
        request = new CircleMemberRequestBody();
    }

    public final class CircleMemberRequestBody {
        public UserAccount user;
        public long circle_id;
        public String member_id;

        public CircleMemberRequestBody() {
            user = new UserAccount();
        }
    }

}
