package com.renvovan.controller;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.j;

import com.renvovan.callback.MessageSink;
import com.renvovan.model.MessageOperation;

/**
 * Never reports itself active and always returns 0, so NotificationHelper's checks compare circle
 * ids against 0.
 */
public class MessageViewModel extends AndroidViewModel implements MessageSink {
    j<MessageOperation> messages;

    public MessageViewModel(Application application) {
        super(application);
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final long getLastTimestamp() {
        return 0;
    }

    @Override
    public final void deliver(MessageOperation operation) {
        // Runs on the calling worker thread, and messages must be assigned before the first
        // delivery.
        messages.a(operation);
    }
}
