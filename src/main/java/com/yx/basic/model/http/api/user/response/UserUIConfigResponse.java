package com.yx.basic.model.http.api.user.response;

/**
 * The user's configurable page entries; each names how its link opens.
 */
public class UserUIConfigResponse {
    /** The link opens in the in-app web view. */
    public static final int JUMP_H5 = 3;
    /** The link opens in an outside browser. */
    public static final int JUMP_EXPLORER = 4;
    /** The link is an app route. */
    public static final int JUMP_APP = 5;
}
