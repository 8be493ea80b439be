package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * The signed-in user's profile fields to change.
 */
@Keep
public class UpdateBaseUserInfoRequestBody {
    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
