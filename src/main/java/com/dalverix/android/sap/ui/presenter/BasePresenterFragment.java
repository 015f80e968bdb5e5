/*
 * Forwards each lifecycle step of a fragment to a PresenterDelegate, which keeps the presenter in
 * the hosting activity acting as PresenterCache. Attaching must come first: it stores the cache
 * that onCreate and onDestroy pass to the delegate. The view is bound after onViewCreated and
 * unbound in onDestroyView, while the presenter lives from onCreate to onDestroy.
 */
package com.dalverix.android.sap.ui.presenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Ties a Fragment to a presenter kept in the hosting activity's PresenterCache, so the presenter
 * outlives re-creation of the fragment.
 */
public abstract class BasePresenterFragment<V, T extends Presenter<V>> extends Fragment {
    /**
     * Wraps onCreatePresenter so the delegate calls it only when no cached presenter is reused.
     */
    private final PresenterFactory<T> presenterFactory = new PresenterFactory<T>() {
        public T createPresenter() {
            return onCreatePresenter();
        }
    };
    private PresenterCache presenterCache;
    private final PresenterDelegate<V, T> presenterDelegate = new PresenterDelegate<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time rather than on first use of the cache.
        if (!(context instanceof PresenterCache)) {
            throw new RuntimeException(this.getClass().getSimpleName()
                    + " must be attached to an Activity that implements PresenterCache");
        }

        presenterCache = (PresenterCache) context;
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenterDelegate.onSaveInstanceState(outState);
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

    /**
     * The cast is unchecked: a subclass must implement V or override this method to return its
     * view.
     */
    public V getViewImpl() {
        return (V) this;
    }
}
