package com.velberia.airpurifier.service.daemon;

/**
 * The monitor thread a Daemon owns; Daemon interrupts it when it is collected.
 */
class DaemonThread extends Thread {
}
