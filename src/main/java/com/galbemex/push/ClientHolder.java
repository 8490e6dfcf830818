/*
 * A callback that keeps a fixed reference to the push client it serves.
 */
package com.galbemex.push;

/**
 * 客户引用
 *
 */
class ClientHolder extends BaseCallback {

    final GoPushClient client;

    ClientHolder(GoPushClient client) {
        this.client = client;
    }
}
