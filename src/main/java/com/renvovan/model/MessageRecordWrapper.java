/*
 * Wraps one MessageEntity; getData returns it as an Object, so callers cast it back.
 */
package com.renvovan.model;

import com.renvovan.database.MessageEntity;

public final class MessageRecordWrapper implements DataWrapper {
    private MessageEntity data;

    public MessageRecordWrapper(MessageEntity data) {
        this.data = data;
    }

    @Override
    public final Object getData() {
        return data;
    }
}
