/*
 * Join reply with the user, the joined circle as a CircleListItem, the invite code and the status.
 */
package com.renvovan.model;

public final class JoinCircleResponse extends BaseResponse {
    public JoinCircleResponseBody response;

    public class JoinCircleResponseBody {
        public UserAccount user;
        public CircleListResponse.CircleListItem circle;
        public String invite_code;
        public int status_code;
        public String error;
    }
}
