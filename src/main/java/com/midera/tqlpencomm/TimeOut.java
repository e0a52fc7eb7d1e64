/*
 * Holds one Runnable per pen request and each one, when run, reports that request's timeout as an
 * ErrorStatus through onWriteCmdResult on the current TQLPenSignal. Nothing in this class
 * schedules, posts or cancels these tasks; whoever sends a command decides when one runs. Every
 * task reads the listener field when it runs, not when it is created, so setPenSignal can be
 * called before or after a task is handed out. The connect task is the only one that also acts on
 * the PenCommAgent given to the constructor and raises a second callback.
 */
package com.midera.tqlpencomm;

import com.midera.tqlpencomm.listener.TQLPenSignal;
import com.midera.tqlpencomm.pen.ErrorStatus;
import com.midera.tqlpencomm.util.BLELogUtil;

/**
 * Timeout tasks that report failed pen commands to the pen signal listener
 */

public class TimeOut {

    /**
     * Used only by the connect timeout task to stop an attempt in progress; it may be null, in
     * which case that task still notifies the listener.
     */
    private PenCommAgent penCommAgent;

    /**
     * Shared by every task below; while it is null, running any task has no effect at all,
     * including the stopConnect call in the connect task.
     */
    private TQLPenSignal penSignal;

    /**
     * The listener is not set here, so until setPenSignal is called every task is a no-op.
     */
    public TimeOut(PenCommAgent penCommAgent) {
        this.penCommAgent = penCommAgent;
    }

    /**
     * Replaces the listener for all tasks at once, including any task already handed out but not
     * yet run, because each task reads this field at run time.
     */
    public void setPenSignal(TQLPenSignal penSignal) {
        this.penSignal = penSignal;
    }

    /**
     * Connect timeout: the only task that reports two callbacks and touches the agent.
     */
    public Runnable mConnectTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // The whole body is guarded, so with no listener the pending connection is not stopped
            // either.
            if (penSignal != null) {
                BLELogUtil.i("PenCommAgent", "mConnectTimeOutRunnable BLE_CONNECT_TIMEOUT");
                // The connection attempt is stopped before the listener hears of the failure, so a
                // listener that reacts by reconnecting starts from a stopped state.
                if (penCommAgent != null) {
                    penCommAgent.stopConnect();
                }
                // The status callback comes first and onConnectFailed second; a listener that
                // relies on both arriving should expect this order.
                penSignal.onWriteCmdResult(ErrorStatus.BLE_CONNECT_TIMEOUT);
                penSignal.onConnectFailed();
            }
        }
    };

    /**
     * Reports a timed-out pen name read; the remaining tasks follow the same shape, each mapping
     * one request to one ErrorStatus value.
     */
    public Runnable mReqPenNameTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_NAME_TIMEOUT);
            }
        }
    };

    /**
     * Reports SETUP_NAME_TIMEOUT for a name write, kept apart from the read timeout so listeners
     * can tell the two apart.
     */
    public Runnable mSetPenNameTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_NAME_TIMEOUT);
            }
        }
    };
    public Runnable mReqPenMacTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_MAC_TIMEOUT);
            }
        }
    };

    /**
     * The status constant is spelled REQUEST_FIRWARE_TIMEOUT, and listeners must compare against
     * that exact name.
     */
    public Runnable mReqPenFirmwareTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_FIRWARE_TIMEOUT);
            }
        }
    };

    /**
     * Covers the MCU firmware request, which has its own status, separate from the pen firmware
     * task above.
     */
    public Runnable mReqMCUPenFirmwareTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_MCU_TIMEOUT);
            }
        }
    };

    /**
     * Reports REQUEST_BATTARY_TIMEOUT, spelled as the ErrorStatus constant is.
     */
    public Runnable mReqPenBatteryTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_BATTARY_TIMEOUT);
            }
        }
    };
    public Runnable mReqPenTimeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_RTCTIME_TIMEOUT);
            }
        }
    };
    public Runnable mSetPenTimeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_RTCTIME_TIMEOUT);
            }
        }
    };
    public Runnable mReqPenAutoOffTimeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_AUTOOFFTIME_TIMEOUT);
            }
        }
    };
    public Runnable mSetPenAutoOffTimeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_AUTOOFFTIME_TIMEOUT);
            }
        }
    };

    /**
     * A factory reset that gets no answer is reported through the same callback as any other
     * setting write.
     */
    public Runnable mSetPenFactoryRstTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_FACTORYRST_TIMEOUT);
            }
        }
    };

    public Runnable mReqPenUsedMemTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_USEDMEM_TIMEOUT);
            }
        }
    };

    public Runnable mReqPenAutoOnModeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_AUTOON_TIMEOUT);
            }
        }
    };

    public Runnable mSetPenAutoOnModeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_AUTOON_TIMEOUT);
            }
        }
    };
    public Runnable mReqPenBeepTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_BEEP_TIMEOUT);
            }
        }
    };
    public Runnable mSetPenBeepTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_BEEP_TIMEOUT);
            }
        }
    };
    public Runnable mReqPenSensitivityTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_SENSITIVITY_TIMEOUT);
            }
        }
    };
    public Runnable mSetPenSensitivityTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_SENSITIVITY_TIMEOUT);
            }
        }
    };
    public Runnable mReqPenLEDTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_LEDCOLOR_TIMEOUT);
            }
        }
    };

    public Runnable mReqCustomerIDTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_CUSTOMERID_TIMEOUT);
            }
        }
    };

    /**
     * A pen type request reports REQUEST_PENMONDEL_TIMEOUT, so code that handles a type timeout
     * has to match on this constant.
     */
    public Runnable mReqPenTypeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_PENMONDEL_TIMEOUT);
            }
        }
    };
    /**
     * Setting the dot type reports SETUP_CODEPOINTTYPE_TIMEOUT; the matching read task further
     * down reports REQUEST_CODEPOINTTYPE_TIMEOUT.
     */
    public Runnable mSetPenDotTypeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_CODEPOINTTYPE_TIMEOUT);
            }
        }
    };

    public Runnable mSetPenEnableLEDTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_LEDCONFIG_TIMEOUT);
            }
        }
    };

    public Runnable mSetPenPointParaTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_POINTPARA_TIMEOUT);
            }
        }
    };

    public Runnable mSetPenOtaTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_OTA_TIMEOUT);
            }
        }
    };

    /**
     * Covers confirming the end of an offline transfer and reports CONFIRM_OFFLINECONFIRM_TIMEOUT,
     * the only status here with that prefix.
     */
    public Runnable mSetPenOffLineConfirmTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.CONFIRM_OFFLINECONFIRM_TIMEOUT);
            }
        }
    };
    /**
     * Running this task sends nothing to the listener, so a data type request that gets no reply
     * produces no timeout callback.
     */
    public Runnable mReqPenDataTypeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // No result is reported for this request
        }
    };
    public Runnable mReqPenEnableLEDTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_LEDCONFIG_TIMEOUT);
            }
        }
    };
    public Runnable mReqPenDotTypeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_CODEPOINTTYPE_TIMEOUT);
            }
        }
    };

    /**
     * A pressure request reports REQUEST_SENSITIVITYCOLLECTION_TIMEOUT rather than a status named
     * after pressure.
     */
    public Runnable mReqPenPressureTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_SENSITIVITYCOLLECTION_TIMEOUT);
            }
        }
    };
    public Runnable mSetPenLEDTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_LEDCOLOR_TIMEOUT);
            }
        }
    };

    public Runnable mSetPenCustomerIDTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_CUSTOMERID_TIMEOUT);
            }
        }
    };

    /**
     * The offline tasks from here to the end each match one step of an offline transfer: the info
     * list, then start, stop, delete, pause and continue.
     */
    public Runnable mReqPenOffLineDataListTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_OFFLINEDATAINFO_TIMEOUT);
            }
        }
    };
    public Runnable mStartPenOffLineTransferTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_OFFLINEDATAUPLOADSTART_TIMEOUT);
            }
        }
    };
    public Runnable mStopPenOffLineTransferTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_OFFLINEDATAUPLOADSTOP_TIMEOUT);
            }
        }
    };

    /**
     * The status for a delete that times out carries the REQUEST_ prefix, although deleting data
     * is a write.
     */
    public Runnable mDeleteOfflineDataTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_DELETEOFFLINEDATA_TIMEOUT);
            }
        }
    };

    /**
     * Pause and continue use separate statuses, so a listener can tell which of the two transfer
     * steps got no answer.
     */
    public Runnable mPauseOfflineDataTransferTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_OFFLINEDATAUPLOADPAUSE_TIMEOUT);
            }
        }
    };
    public Runnable mContinueOfflineDataTransferTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_OFFLINEDATAUPLOADCONTINUE_TIMEOUT);
            }
        }
    };

    /**
     * Covers the setting for how the pen saves offline data and reports
     * SETUP_SAVE_OFFLINE_TIMEOUT.
     */
    public Runnable mWritePenSaveOfflineDataTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.SETUP_SAVE_OFFLINE_TIMEOUT);
            }
        }
    };

    /**
     * Reports a timed-out read of the MCU unique code through the same guarded callback as the
     * other tasks.
     */
    public Runnable mReadPenMcuUniqueCodeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(ErrorStatus.REQUEST_MCU_UNIQUE_CODE_TIMEOUT);
            }
        }
    };

}
