/*
 * Gives a view one presenter across re-creation: onCreate reuses the cached presenter under the
 * saved id or makes a new one seeded from the saved PresenterBundle, and onDestroy drops it from
 * the cache only when no state was saved. onCreate must run first, as every other method uses the
 * presenter.
 */
package com.dalverix.android.sap.ui.presenter;

import android.os.Bundle;

import java.util.UUID;

/**
 * Keeps a view's presenter in the PresenterCache under an id saved with the view's state, so a
 * re-created view gets the same presenter back.
 */
public class PresenterDelegate<V, T extends Presenter<V>> {
    private static final String KEY_PRESENTER_ID = PresenterDelegate.class.getName() + ".presenterId";
    private static final String KEY_PROCESS_TOKEN = PresenterDelegate.class.getName() + ".processToken";
    /**
     * Random per process, as static state is rebuilt in a new process; state saved in an earlier
     * process carries a different token.
     */
    private static final String PROCESS_TOKEN = UUID.randomUUID().toString();

    private long presenterId;
    private T presenter;
    private boolean destroyedBySystem;

    public void onCreate(PresenterCache cache, Bundle savedInstanceState, PresenterFactory<T> factory) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PRESENTER_ID)) {
            long savedId = savedInstanceState.getLong(KEY_PRESENTER_ID);
            presenter = cache.getPresenter(savedId);

            // The id alone is not enough: with PresenterActivity's store, ids restart at 1 in a
            // new process, so a saved id 3 may name another view's presenter 3.
            if (presenter != null && PROCESS_TOKEN.equals(savedInstanceState.getString(KEY_PROCESS_TOKEN))) {
                presenterId = savedId;
                return;
            }

            createPresenter(cache, factory, PresenterBundleUtils.getPresenterBundle(savedInstanceState, savedId));
        } else {
            createPresenter(cache, factory, null);
        }
    }

    private void createPresenter(PresenterCache cache, PresenterFactory<T> factory, PresenterBundle bundle) {
        presenter = factory.createPresenter();
        presenterId = cache.generateId();
        cache.setPresenter(presenterId, presenter);
        presenter.onCreate(bundle);
    }

    public void onViewCreated(V view) {
        presenter.bindView(view);
    }

    public void onResume() {
        destroyedBySystem = false;
    }

    public void onSaveInstanceState(Bundle outState) {
        // Marks the coming destruction as one the view returns from; onResume clears the mark if
        // the view carries on instead.
        destroyedBySystem = true;
        outState.putLong(KEY_PRESENTER_ID, presenterId);
        outState.putString(KEY_PROCESS_TOKEN, PROCESS_TOKEN);

        PresenterBundle bundle = new PresenterBundle();
        presenter.onSaveInstanceState(bundle);
        PresenterBundleUtils.setPresenterBundle(outState, bundle, presenterId);
    }

    public void onDestroyView() {
        presenter.unbindView();
    }

    public void onDestroy(PresenterCache cache) {
        // Skipped after a state save, so the cached presenter outlives the view for its next
        // instance.
        if (!destroyedBySystem) {
            cache.setPresenter(presenterId, null);
            presenter.onDestroy();
        }
    }

    public T getPresenter() {
        return presenter;
    }
}
