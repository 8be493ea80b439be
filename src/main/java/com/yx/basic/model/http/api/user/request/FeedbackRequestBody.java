package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A feedback: the text, a contact phone and the addresses of the uploaded pictures.
 */
@Keep
public class FeedbackRequestBody {
    private String content;
    private String areaCode;
    private String phoneNumber;
    private List filePath;

    public void setContent(String content) {
        this.content = content;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setFilePath(List filePath) {
        this.filePath = filePath;
    }
}
