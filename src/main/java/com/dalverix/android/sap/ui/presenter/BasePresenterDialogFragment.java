/*
 * Connects a dialog fragment to a presenter by forwarding each lifecycle callback to a
 * PresenterDelegate, which gets the hosting activity as PresenterCache and this fragment's
 * presenterFactory. Subclasses only supply onCreatePresenter. onAttach must run before onCreate,
 * because it sets the presenterCache that onCreate and onDestroy hand on.
 */
package com.dalverix.android.sap.ui.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

public abstract class BasePresenterDialogFragment<V, T extends Presenter<V>> extends DialogFragment {
    /**
     * The factory defers to the abstract onCreatePresenter and is passed to the delegate in
     * onCreate.
     */
    public PresenterFactory<T> presenterFactory = new PresenterFactory<T>() {
        public T createPresenter() {
            return onCreatePresenter();
        }
    };
    private PresenterCache presenterCache;
    private PresenterDelegate<V, T> presenterDelegate = new PresenterDelegate<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity doubles as the presenter cache, so attaching to any other activity
        // fails at once.
        if (!(activity instanceof PresenterCache)) {
            throw new RuntimeException(this.getClass().getSimpleName()
                    + " must be attached to an Activity that implements PresenterCache");
        }

        presenterCache = (PresenterCache) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenterDelegate.onCreate(presenterCache, savedInstanceState, presenterFactory);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenterDelegate.onViewCreated(getViewImpl());
    }

    @Override
    public void onResume() {
        super.onResume();
        presenterDelegate.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        presenterDelegate.onSaveInstanceState(bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenterDelegate.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenterDelegate.onDestroy(presenterCache);
    }

    public abstract T onCreatePresenter();

    public T getPresenter() {
        return presenterDelegate.getPresenter();
    }

    public V getViewImpl() {
        // Unchecked cast: a subclass must itself implement V, or the error only shows up where the
        // result is used as V.
        return (V) this;
    }
}
