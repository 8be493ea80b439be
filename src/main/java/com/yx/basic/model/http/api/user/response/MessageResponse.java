package com.yx.basic.model.http.api.user.response;

import com.yx.basic.model.http.api.user.bean.MessageStrategy;

/**
 * The messages the server pushes.
 */
public class MessageResponse {

    /** One message: its type, how it is pushed, its text and where tapping it leads. */
    public static class ResponseMessage {
        private int msgType;
        private int pushType;
        private String title;
        private String content;
        private MessageStrategy customContent;

        public int getMsgType() {
            return msgType;
        }

        public int getPushType() {
            return pushType;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public MessageStrategy getCustomContent() {
            return customContent;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCustomContent(MessageStrategy customContent) {
            this.customContent = customContent;
        }
    }

    /** The content of a kick-out message: the session that is logged out and why. */
    public static class LoginOut {
        public String sessionId;
        public String message;
    }

    /** The content of an asset-change message. */
    public static class AssetChange {
        public String market;
    }
}
