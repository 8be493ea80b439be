package com.yx.basic.model.http.api.user.response;

/**
 * The newest messages of the user's message center: how many are unread.
 */
public class MessageCenterResponse {
    private int unreadCount;

    public boolean hasNewMessage() {
        return unreadCount > 0;
    }
}
