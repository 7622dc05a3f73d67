/*
 * User sync reply with the UserAccount, error and status code.
 */
package com.renvovan.model;

public class UserSyncResponse extends BaseResponse {
    public UserSyncResponseBody response;

    public final class UserSyncResponseBody {
        public UserAccount user;
        public String error;
        public int status_code;
    }
}
