package com.yx.basic.model.setting.api.entity;

import androidx.annotation.Keep;

/**
 * The "parameter" block of the global setting.
 */
@Keep
public class ParamConfig {
}
