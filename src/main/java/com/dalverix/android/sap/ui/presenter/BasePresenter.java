package com.dalverix.android.sap.ui.presenter;

/**
 * Basisklasse für alle Presenter. Besitzt bereits die Fähigkeit, Progressdialoge anzeigen bzw. ausblenden
 * zu können.<br>
 *
 * @param <T> Klasse des View Interfaces, zu dem der Presenter zugeordnet ist.
 */
public abstract class BasePresenter<T> implements Presenter<T> {
    /**
     * Null until bindView and again after unbindView, so subclasses must check it before calling
     * into the view.
     */
    protected T view;
    private boolean progressDialogDisplayed;
    private String progressDialogTitle;
    private String progressDialogMessage;

    /**
     * Called when a view (fragment/activity) requests the Presenter to {@link #bindView(Object) bind} to it.
     */
    @Override
    public void bindView(T view) {
        this.view = view;
    }

    /**
     * Called when a view (fragment/activity) is about to be destroyed and therefore to {@link #unbindView() unbind}
     * from the Presenter to avoid memory leaks.
     */
    @Override
    public void unbindView() {
        // Dropping the reference keeps the presenter, which may outlive the view, from holding a
        // destroyed fragment or activity.
        view = null;
    }

    /**
     * Called when the Presenter is first created.
     */
    @Override
    public void onCreate(PresenterBundle bundle) {
    }

    /**
     * Called when the Presenter is about to be destroyed.
     */
    @Override
    public void onDestroy() {
    }

    /**
     * Called when the Presenter is asked to save its state to the given {@link PresenterBundle}.
     *
     * @param bundle Bundle in das der Zustand des Presenters gespeichert werden soll.
     */
    @Override
    public void onSaveInstanceState(PresenterBundle bundle) {
    }

    public boolean isProgressDialogDisplayed() {
        return progressDialogDisplayed;
    }

    /**
     * Clears title and message on every toggle, so set them after this call or they are lost.
     */
    public void setProgressDialogDisplayed(boolean displayed) {
        this.progressDialogDisplayed = displayed;
        this.progressDialogTitle = null;
        this.progressDialogMessage = null;
    }

    public String getProgressDialogTitle() {
        return progressDialogTitle;
    }

    public void setProgressDialogTitle(String progressDialogTitle) {
        this.progressDialogTitle = progressDialogTitle;
    }

    public String getProgressDialogMessage() {
        return progressDialogMessage;
    }

    public void setProgressDialogMessage(String progressDialogMessage) {
        this.progressDialogMessage = progressDialogMessage;
    }
}
