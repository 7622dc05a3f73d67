/*
 * Minimal reply with an int status and an error string.
 */
package com.renvovan.model;

public final class SimpleResponse extends BaseResponse {

    public SimpleResponseBody response;

    public class SimpleResponseBody {
        public int status;
        public String error;
    }
}
