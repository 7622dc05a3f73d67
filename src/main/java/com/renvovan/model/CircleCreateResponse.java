/*
 * Create-circle reply with the user and the new circle as a list item. Its status_code is an
 * Integer, so it stays null if unset.
 */
package com.renvovan.model;

public final class CircleCreateResponse extends BaseResponse {
    public CircleCreateResponseBody response;

    public class CircleCreateResponseBody {
        public UserAccount user;
        public CircleListResponse.CircleListItem circle;
        public Integer status_code;
        public String error;
    }
}
