package com.yx.basic.base.feature;

/**
 * A live activity or fragment that is told when the network comes or goes.
 */
public interface INetStateable {
    void onNetStateChanged(boolean isAvailable);
}
