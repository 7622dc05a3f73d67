/*
 * Request for a circle's users. The constructors build the user and a circle_user query whose
 * circle_id, user_id, offset and count choose which users and which slice come back; timezone
 * stays null unless set.
 */
package com.renvovan.model;

public final class CircleUserListRequest extends BaseRequest {
    public CircleUserListRequestBody request;

    public CircleUserListRequest() {
        request = new CircleUserListRequestBody();
    }

    public final class CircleUserListRequestBody {
        public String timezone;
        public UserAccount user;
        public CircleUserQuery circle_user;

        public CircleUserListRequestBody() {
            user = new UserAccount();
            circle_user = new CircleUserQuery();
        }
    }

    public final class CircleUserQuery {
        public long circle_id;
        public String user_id;
        public int offset;
        public int count;
    }
}
