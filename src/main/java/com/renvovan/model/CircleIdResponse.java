/*
 * Reply carrying an int circle id, plus error and status code.
 */
package com.renvovan.model;

public class CircleIdResponse extends BaseResponse {
    public CircleIdResponseBody response;

    public class CircleIdResponseBody {
        public int circle_id;
        public String error;
        public int status_code;
    }
}
