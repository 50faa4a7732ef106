package com.gallarix.auditsdk.feature.location;

/**
 * Contract between the audit screen and the location step that precedes the video session.
 */
public interface LocationContract {
    interface LocationView {
        /** The location step is over; uploaded tells whether a fix reached the server. */
        void onLocationResult(boolean uploaded);

        /** Location can't be had: switchOff for the system switch, else the permission. */
        void showError(String message, boolean switchOff);

        /**
         * While this is true, onStart2 skips the step, so a restart with the error dialog showing
         * does not ask again.
         */
        boolean isDialogShowing();
    }

    interface Presenter {
        /** Runs the location step each time the screen starts, unless its dialog is up. */
        void onStart2();

        /** requested: the agent asked for the location during the session. */
        void requestLocation(boolean requested);
    }
}
