package com.midera.tqlpencomm;

import com.midera.tqlpencomm.listener.TQLPenSignal;
import com.midera.tqlpencomm.util.BLELogUtil;

/**
 * Timeout tasks that report failed pen commands to the pen signal listener
 */

public class TimeOut {

    /**
     * The agent is used only by the connect timeout, to stop the attempt. When it is null, the
     * listener is still told of the failure.
     */
    private PenCommAgent penCommAgent;

    /**
     * The field is read each time a runnable runs, not when the runnable is created, so the
     * listener can be set or replaced at any time. While it is null, every runnable here does
     * nothing.
     */
    private TQLPenSignal penSignal;

    public TimeOut(PenCommAgent penCommAgent) {
        this.penCommAgent = penCommAgent;
    }

    /**
     * Passing null silences all timeout reports from this point on.
     */
    public void setPenSignal(TQLPenSignal penSignal) {
        this.penSignal = penSignal;
    }

    /**
     * This stops the connection before the listener hears of the failure, so callbacks see it
     * already stopped. It then reports 96 and then onConnectFailed, in that order. With no
     * listener set, stopConnect is not called either.
     */
    public Runnable mConnectTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                BLELogUtil.i("PenCommAgent", "mConnectTimeOutRunnable BLE_CONNECT_TIMEOUT");
                if (penCommAgent != null) {
                    penCommAgent.stopConnect();
                }
                penSignal.onWriteCmdResult(96);
                penSignal.onConnectFailed();
            }
        }
    };

    /**
     * Each timeout reports one fixed code through onWriteCmdResult. Codes 96 through 135 are each
     * used exactly once, so the next free code is 136, and a code must not be reused or a listener
     * cannot tell which command failed.
     */
    public Runnable mReqPenNameTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(97);
            }
        }
    };

    public Runnable mSetPenNameTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(98);
            }
        }
    };
    public Runnable mReqPenMacTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(99);
            }
        }
    };

    public Runnable mReqPenFirmwareTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(100);
            }
        }
    };

    public Runnable mReqMCUPenFirmwareTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                // The code here is 128, out of sequence with the neighbouring pen firmware code of
                // 100.
                penSignal.onWriteCmdResult(128);
            }
        }
    };

    public Runnable mReqPenBatteryTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(101);
            }
        }
    };
    public Runnable mReqPenTimeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(102);
            }
        }
    };
    public Runnable mSetPenTimeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(103);
            }
        }
    };
    public Runnable mReqPenAutoOffTimeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(104);
            }
        }
    };
    public Runnable mSetPenAutoOffTimeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(105);
            }
        }
    };

    /**
     * The factory reset and memory usage timeouts use 126 and 127. Those codes sit after the
     * offline codes rather than next to the other settings.
     */
    public Runnable mSetPenFactoryRstTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(126);
            }
        }
    };

    public Runnable mReqPenUsedMemTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(127);
            }
        }
    };

    public Runnable mReqPenAutoOnModeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(106);
            }
        }
    };

    public Runnable mSetPenAutoOnModeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(107);
            }
        }
    };
    public Runnable mReqPenBeepTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(108);
            }
        }
    };
    public Runnable mSetPenBeepTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(109);
            }
        }
    };
    public Runnable mReqPenSensitivityTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(110);
            }
        }
    };
    public Runnable mSetPenSensitivityTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(111);
            }
        }
    };
    public Runnable mReqPenLEDTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(112);
            }
        }
    };

    public Runnable mReqCustomerIDTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(129);
            }
        }
    };

    public Runnable mReqPenTypeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(115);
            }
        }
    };
    public Runnable mSetPenDotTypeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(117);
            }
        }
    };

    public Runnable mSetPenEnableLEDTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(119);
            }
        }
    };

    public Runnable mSetPenPointParaTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(131);
            }
        }
    };

    public Runnable mSetPenOtaTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(132);
            }
        }
    };

    public Runnable mSetPenOffLineConfirmTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(133);
            }
        }
    };
    /**
     * This timeout reports nothing, so a listener waiting for the data type request never receives
     * a result code when it expires.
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
                penSignal.onWriteCmdResult(118);
            }
        }
    };
    public Runnable mReqPenDotTypeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(116);
            }
        }
    };

    public Runnable mReqPenPressureTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(114);
            }
        }
    };
    public Runnable mSetPenLEDTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(113);
            }
        }
    };

    public Runnable mSetPenCustomerIDTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(130);
            }
        }
    };

    public Runnable mReqPenOffLineDataListTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(120);
            }
        }
    };
    public Runnable mStartPenOffLineTransferTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(121);
            }
        }
    };
    public Runnable mStopPenOffLineTransferTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(122);
            }
        }
    };

    /**
     * The delete code, 125, falls between the offline continue code (124) and the factory reset
     * code (126), not beside stop (122).
     */
    public Runnable mDeleteOfflineDataTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(125);
            }
        }
    };

    public Runnable mPauseOfflineDataTransferTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(123);
            }
        }
    };
    public Runnable mContinueOfflineDataTransferTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(124);
            }
        }
    };

    public Runnable mWritePenSaveOfflineDataTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(134);
            }
        }
    };

    public Runnable mReadPenMcuUniqueCodeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (penSignal != null) {
                penSignal.onWriteCmdResult(135);
            }
        }
    };

}
