/*
 * Error reply. Its constructor builds the body, so error and status_code can be set at once.
 */
package com.renvovan.model;

public class ErrorResponse extends BaseResponse {
    public ErrorResponseBody response;

    public ErrorResponse() {
        response = new ErrorResponseBody();
    }

    public class ErrorResponseBody {
        public String error;
        public int status_code;
    }
}
