/*
 * Keeps the two values as plain fields with getters and setters and does no work of its own; until
 * set, the message is null and the flag false.
 */
package com.dalverix.android.sap.ui.fragments;

import com.dalverix.android.sap.ui.presenter.BasePresenter;

/**
 * Keeps the message and the trial button flag of NoBackendsFragment across its re-creation.
 */
public class NoBackendsPresenter extends BasePresenter<EmptyPresenterView> {

    private String message;
    private boolean displayTrialRequestButton;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isDisplayTrialRequestButton() {
        return displayTrialRequestButton;
    }

    public void setDisplayTrialRequestButton(boolean displayTrialRequestButton) {
        this.displayTrialRequestButton = displayTrialRequestButton;
    }
}
