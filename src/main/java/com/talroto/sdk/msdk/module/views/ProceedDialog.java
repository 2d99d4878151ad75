package com.talroto.sdk.msdk.module.views;

/**
 * Holds the callback by which init resumes when the user chooses to proceed.
 */
public class ProceedDialog {
    public interface ProceedCallback {
        void onProceed();
    }
}
