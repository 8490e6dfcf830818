/*
 * Callbacks for the push connection's open and close, single online messages, batches of offline
 * messages and errors.
 */
package com.galbemex.push;

import java.util.ArrayList;

public interface PushCallback {

	void onOpen();

	void onMessage(PushMessage message);

	void onError(Throwable exception, String debugMessage);

	void onOfflineMessages(ArrayList messages);

	void onClose();

}
