package com.velberia.airpurifier.service.daemon;

/**
 * One daemon to start: the executable's path, the name it watches, who starts it and who hears of
 * the start.
 */
class DaemonSpec {
    final DaemonLauncher starter;
    final String path;
    final String name;
    final DaemonListener listener;

    DaemonSpec(DaemonLauncher starter, String path, String name, DaemonListener listener) {
        this.starter = starter;
        this.path = path;
        this.name = name;
        this.listener = listener;
    }
}
