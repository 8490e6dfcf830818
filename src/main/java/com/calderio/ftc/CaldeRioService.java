package com.calderio.ftc;

import com.calderio.ack.AckSession;
import com.calderio.api.Config;
import com.calderio.api.ResultListener;

/**
 * One FTC run for a product key: the sender and the ACK listener of com.calderio.ack.AckSession,
 * built once the run's Config is known. The key goes into the sender's message.
 */
public class CaldeRioService {

    private final String ssid;
    private final String password;
    private final String key;
    private final ResultListener listener;
    private final int timeoutMs;
    private AckSession session;

    public CaldeRioService(String ssid, String password, String key, ResultListener listener, int timeoutMs) {
        this.ssid = ssid;
        this.password = password;
        this.key = key;
        this.listener = listener;
        this.timeoutMs = timeoutMs;
    }

    public void setConfig(Config config) {
        config.setKey(key);
        session = new AckSession(ssid, password, config, listener, timeoutMs);
    }

    public void start() {
        session.start();
    }

    public void stop() {
        if (session != null) {
            session.stop();
        }
    }
}
