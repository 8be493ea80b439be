package com.yx.quote.conduct.packet;

/**
 * A message pushed over the quote connection: its JSON text.
 */
public class PushMessageInPacket {
    private String messageStr;

    public String getMessageStr() {
        return messageStr;
    }
}
