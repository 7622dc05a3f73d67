/*
 * Gives an event payload as an Object that callers cast.
 */
package com.renvovan.model;

public interface EventData {
    Object getEventData();
}
