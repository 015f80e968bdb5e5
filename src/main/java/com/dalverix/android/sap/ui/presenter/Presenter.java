package com.dalverix.android.sap.ui.presenter;

/**
 * Lifecycle contract for presenters; T is the view interface the presenter talks to.
 */
public interface Presenter<T> {
    /**
     * Called when a view (fragment/activity) requests the Presenter to bind to it.
     */
    void bindView(T view);

    /**
     * Called when a view (fragment/activity) is about to be destroyed and therefore to unbind from the Presenter to
     * avoid memory leaks.
     */
    void unbindView();

    /**
     * Called when the Presenter is first created.
     *
     * @param bundle Ggf. serialisierter Zustand des Presenters.
     */
    void onCreate(PresenterBundle bundle);

    /**
     * Called when the Presenter is about to be destroyed.
     */
    void onDestroy();

    /**
     * Called when the Presenter is asked to save its state to the given PresenterBundle.
     *
     * @param bundle Bundle in das der Zustand des Presenters gespeichert werden soll.
     */
    void onSaveInstanceState(PresenterBundle bundle);
}
