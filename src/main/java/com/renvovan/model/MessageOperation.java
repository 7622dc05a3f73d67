/*
 * Carries a list of message rows, an offset and an operation type from NotificationHelper to a
 * MessageSink. A write carries one incoming message at offset 0; a read carries rows loaded from
 * storage at the requested offset.
 */
package com.renvovan.model;

import com.renvovan.database.MessageEntity;

import java.util.List;

public final class MessageOperation {
    public static final int TYPE_WRITE = 0;
    public static final int TYPE_READ = 1;

    private List<MessageEntity> messageDataList;


    /**
     * For reads, this is the offset the loader was given; for the full-list read and for writes it
     * is 0.
     */
    private int offset;
    /**
     * Holds TYPE_WRITE or TYPE_READ; the constructor does not check the value.
     */
    private int optType;


    public MessageOperation(List<MessageEntity> messageDataList, int offset, int optType) {

        this.messageDataList = messageDataList;
        this.offset = offset;
        this.optType = optType;
    }

    public final List<MessageEntity> getMessageDataList() {
        return messageDataList;
    }

    /**
     * The setters let a receiver change the operation after delivery; the list is kept by
     * reference, not copied.
     */
    public final void setMessageDataList(List<MessageEntity> messageDataList) {
        this.messageDataList = messageDataList;
    }

    public final int getOffset() {
        return offset;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final int getOptType() {
        return optType;
    }

    public final void setOptType(int optType) {
        this.optType = optType;
    }


    /**
     * These static accessors return the same constants as the fields.
     */
    public static int getTypeWrite() {
        return TYPE_WRITE;
    }

    public static int getTypeRead() {
        return TYPE_READ;
    }
}
