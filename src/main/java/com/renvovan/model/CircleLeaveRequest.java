/*
 * Leave-circle request. The constructor builds the body and its user, while circle_id stays 0
 * until set.
 */
package com.renvovan.model;

public final class CircleLeaveRequest extends BaseRequest {
    public CircleLeaveRequestBody request;

    public CircleLeaveRequest() {
        request = new CircleLeaveRequestBody();
    }

    public final class CircleLeaveRequestBody {
        public UserAccount user;
        public long circle_id;

        public CircleLeaveRequestBody() {
            user = new UserAccount();
        }
    }

}
