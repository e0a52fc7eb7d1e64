package com.midera.tqlpencomm.listener;

/**
 * Held by PenData as a field type only; nothing calls it.
 */
public interface ReceiveDotCallBack {
}
