/*
 * Target for message operations; NotificationHelper checks isActive and getCircleId before
 * delivering.
 */
package com.renvovan.callback;

import com.renvovan.model.MessageOperation;

public interface MessageSink {
    void deliver(MessageOperation operation);
    boolean isActive();

    long getCircleId();
}
