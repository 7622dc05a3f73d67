package com.renvovan.model;

/**
 * Gives back wrapped data as an Object that callers must cast.
 */
public interface DataWrapper {
    Object getData();
}
