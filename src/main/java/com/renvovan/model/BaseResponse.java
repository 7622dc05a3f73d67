/*
 * Base of the response types; holds the cmd string beside each body.
 */
package com.renvovan.model;

public class BaseResponse {
    public String cmd;
}
