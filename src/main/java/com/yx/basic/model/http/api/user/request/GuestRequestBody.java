package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Asks for a visitor identity; it carries nothing.
 */
@Keep
public class GuestRequestBody {
}
