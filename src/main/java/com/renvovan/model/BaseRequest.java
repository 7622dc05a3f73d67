/*
 * Base of the request types; holds the cmd string beside each body.
 */
package com.renvovan.model;

public class BaseRequest {
    public String cmd;
}
