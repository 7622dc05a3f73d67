/*
 * Circle list reply. Each CircleListItem adds an owner flag and a member count to CircleInfo, and
 * the create and join replies reuse it.
 */
package com.renvovan.model;

import java.util.List;

public final class CircleListResponse extends BaseResponse {
    public CircleListResponseBody response;

    public class CircleListResponseBody {
        public UserAccount user;
        public List<CircleListItem> circles = null;
        public String error;
        public int status_code;
    }

    public final class CircleListItem extends CircleInfo {
        public boolean is_owner;
        public int member_count;
    }
}
