/*
 * Firmware update callbacks. The results of splitting the firmware and key files come first, then
 * start, progress, success and failure events, given separately for the MCU and for Bluetooth.
 */
package com.midera.tqlpencomm.listener;

public interface OnUpdateFirmwareListener {
    void splitFileResult(int fileType, String Path, int version, String msg);

    void splitKeyFileResult(String Path, String msg);

    void updateMcuStart();

    void updateMcuProgress(int progress);

    void updateMcuSuccess();

    /**
     * Only the MCU failure carries an error code, and updateBTFail has none.
     */
    void updateMcuFail(int error);

    void updateBTStart();

    void updateBTProgress(int progress);

    void updateBTSuccess();

    void updateBTFail();
}
