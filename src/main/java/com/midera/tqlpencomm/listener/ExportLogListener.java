/*
 * Callbacks marking the start of a log export and its end or failure.
 */
package com.midera.tqlpencomm.listener;

public interface ExportLogListener {
    void exportLogStart();

    void exportLogEnd();

    void exportLogError(String msg);
}
