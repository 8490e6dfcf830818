/*
 * Receives the delayed idle message that BaseApplication posts and stops the app when it arrives.
 */
package com.xxx.framework;

import android.os.Handler;
import android.os.Message;

class IdleTimeoutHandler extends Handler
{
    final BaseApplication app;

    IdleTimeoutHandler(BaseApplication baseApplication)
    {
        super();
        app = baseApplication;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what)
        {
            // Zero matches IDLE_MESSAGE_CODE, and any other code is ignored.
            case 0:
                app.stopApp();
                break;
            default:
                break;
        }
    }
}
