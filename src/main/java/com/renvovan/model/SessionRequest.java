/*
 * Session request with a static nested body whose user the constructor builds.
 */
package com.renvovan.model;

public final class SessionRequest extends BaseRequest {
    public SessionRequestBody request;

    public SessionRequest() {
        request = new SessionRequestBody();
    }

    public static final class SessionRequestBody {
        public UserAccount user;

        public SessionRequestBody() {
            user = new UserAccount();
        }
    }
}
