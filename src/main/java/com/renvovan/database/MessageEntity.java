/*
 * Field-for-column holder of a messages row, filled by MessageDao's query and written by
 * insertAll; the row id isn't kept.
 */
package com.renvovan.database;

/**
 * One chat message as stored in the messages table. state is 1 once notified, 2 once shown on
 * its open chat.
 */
public final class MessageEntity {
    public String userId;
    public String userName;
    public long circleId;
    public String circleName;
    public String text;
    public long timestamp;
    public int state;
}
