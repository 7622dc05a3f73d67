/*
 * Invite code reply. InviteCodeInfo holds the code and a circle_id typed as String, and
 * status_code may be null.
 */
package com.renvovan.model;

public final class InviteCodeResponse extends BaseResponse {
    public InviteCodeResponseBody response;

    public class InviteCodeResponseBody {
        public UserAccount user;
        public InviteCodeInfo invite_code;
        public Integer status_code;
        public String error;
    }

    public final class InviteCodeInfo {
        public String code;
        public String circle_id;
    }
}
