/*
 * Supplies a new presenter whenever one has to be created.
 */
package com.dalverix.android.sap.ui.presenter;

public interface PresenterFactory<T extends Presenter> {
    T createPresenter();
}
