/*
 * Circle detail reply: a body with the user and a list of circles, each holding its members as
 * CircleUser entries with profile, owner flag and location. CircleUser is static, so it can exist
 * without an enclosing response.
 */
package com.renvovan.model;

import java.util.List;

public class CircleDetailResponse extends BaseResponse {
    public CircleDetailResponseBody response;

    public final class CircleDetailResponseBody {
        public UserAccount user;
        public List<CircleDetail> circles = null;
        public String error;
        public int status_code;

    }

    public final class CircleDetail {
        public String name;
        public long id;
        public boolean is_owner;
        public List<CircleUser> circle_users = null;
    }

    public static final class CircleUser {
        public UserProfile profile;
        public String user_id;
        public boolean is_owner;
        public LocationData location;
    }
}
