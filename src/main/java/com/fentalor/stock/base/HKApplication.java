package com.fentalor.stock.base;

import com.yx.basic.base.BaseApplication;

/**
 * The Application named in the manifest.
 */
public class HKApplication extends BaseApplication {
}
