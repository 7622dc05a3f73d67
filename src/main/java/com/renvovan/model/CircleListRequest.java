/*
 * Circle list request. The body starts with an empty user and an empty, non-null circles list
 * ready for entries; timezone stays null until set.
 */
package com.renvovan.model;

import java.util.ArrayList;
import java.util.List;

public class CircleListRequest extends BaseRequest {
    public CircleListRequestBody request;


    public CircleListRequest() {
        request = new CircleListRequestBody();
    }

    public final class CircleListRequestBody {
        public UserAccount user;
        public List<CircleInfo> circles = null;
        public String timezone;

        public CircleListRequestBody() {
            user = new UserAccount();
            circles = new ArrayList<>();
        }
    }
}
