package com.renvovan.controller;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;

import com.renvovan.callback.MessageSink;
import com.renvovan.model.MessageOperation;

/**
 * Never reports itself active; getCircleId returns the circle id of the chat on screen, set
 * and cleared by the chat screen, so NotificationHelper hands that circle's messages here.
 */
public class MessageViewModel extends AndroidViewModel implements MessageSink {
    public final MutableLiveData<MessageOperation> messages = new MutableLiveData<>();
    public long circleId = -1;

    public MessageViewModel(Application application) {
        super(application);
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final long getCircleId() {
        return circleId;
    }

    @Override
    public final void deliver(MessageOperation operation) {
        // Runs on the calling worker thread, and messages must be assigned before the first
        // delivery.
        messages.postValue(operation);
    }
}
