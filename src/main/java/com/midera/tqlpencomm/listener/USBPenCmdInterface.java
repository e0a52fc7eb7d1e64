/*
 * Commands for a USB pen link: a heartbeat and reading a unique code.
 */
package com.midera.tqlpencomm.listener;

public interface USBPenCmdInterface {
    void startHeartBeat();
    void readPenMcuUniqueCode();
}
