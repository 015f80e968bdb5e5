/*
 * Stores presenters under generated numeric ids so they can be fetched later.
 */
package com.dalverix.android.sap.ui.presenter;

public interface PresenterCache {
    long generateId();

    <T extends Presenter> T getPresenter(long presenterId);

    void setPresenter(long presenterId, Presenter presenter);
}
