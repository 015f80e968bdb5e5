package com.dalverix.android.sap.ui.fragments;

/**
 * Marker interface for presenters that don't need a view implementation.
 */
public interface EmptyPresenterView {
}
