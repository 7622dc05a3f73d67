/*
 * Request carrying an invite code with the user. The constructor builds the body and the user.
 */
package com.renvovan.model;

public final class InviteRequest extends BaseRequest {
    public InviteRequestBody request;

    public InviteRequest() {
        request = new InviteRequestBody();
    }

    public final class InviteRequestBody {
        public UserAccount user;
        public String invite_code;

        public InviteRequestBody() {
            user = new UserAccount();
        }
    }
}
