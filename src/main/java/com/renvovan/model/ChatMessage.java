/*
 * Message payload with id and text; attachment starts as an empty string.
 */
package com.renvovan.model;

public final class ChatMessage {
    public long id;
    public String text;
    public String attachment = "";
}
