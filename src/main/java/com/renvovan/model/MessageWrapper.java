/*
 * Same as MessageRecordWrapper: wraps one MessageEntity, returned as an Object by getData.
 */
package com.renvovan.model;

import com.renvovan.database.MessageEntity;

public final class MessageWrapper implements DataWrapper {
    private MessageEntity data;

    public MessageWrapper(MessageEntity data) {
        this.data = data;
    }

    @Override
    public final Object getData() {
        return data;
    }
}
