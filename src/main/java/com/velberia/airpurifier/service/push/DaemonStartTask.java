/*
 * Runnable that launches the daemon through DaemonLauncher, using the service's application
 * context.
 */
package com.velberia.airpurifier.service.push;

import android.content.Context;

import com.velberia.airpurifier.service.daemon.DaemonLauncher;

import java.util.HashMap;

class DaemonStartTask implements Runnable {
    final PushService service;

    DaemonStartTask(PushService service) {
        this.service = service;
    }

    @Override
    public void run() {
    	Context context = service.getApplicationContext();
    	// The extras map is always empty, so launch gets no extra options from this task.
    	HashMap<String, Object> extraObject = new HashMap<String, Object>();
    	DaemonLauncher daemon = new DaemonLauncher();
    	daemon.launch(context, extraObject);
    }
}
