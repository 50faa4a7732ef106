/*
 * Turns cellular signal updates into NetState.networkDelay, writing 1 for a strong signal and 1000
 * for a weak one. The threshold is 22 on the GSM 0–31 scale.
 */
package com.ixreza.device;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class SignalStrengthListener
        extends PhoneStateListener {
    private NetState networkState;

    SignalStrengthListener(NetState networkState) {
        this.networkState = networkState;
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        if (signalStrength.isGsm()) {
            int gsmStrength = signalStrength.getGsmSignalStrength();
            if (gsmStrength < 22) {
                networkState.networkDelay = 1000;
            } else {
                networkState.networkDelay = 1;
            }
        } else {
            int cdmaDbm = signalStrength.getCdmaDbm();
            // Maps CDMA dBm onto the same 0–31 scale: -75 dBm gives 19 (weak), -60 gives 26
            // (strong), and -120 gives -3, which is clamped to 0.
            int cdmaLevel = (cdmaDbm + 113) / 2;
            if (cdmaLevel > 31) {
                cdmaLevel = 31;
            }
            if (cdmaLevel < 0) {
                cdmaLevel = 0;
            }
            if (cdmaLevel < 22) {
                networkState.networkDelay = 1000;
            } else {
                networkState.networkDelay = 1;
            }
        }
    }
}
