/*
 * Keeps presenters in a PresenterStore, a map by long id plus an id counter, that is retained
 * across configuration changes as the non-configuration instance, so the next activity instance
 * finds the same presenters and ids.
 */
package com.dalverix.android.sap.ui.presenter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * Activity that keeps the presenters of its fragments, and hands them on to its next instance
 * when it is re-created for a configuration change.
 */
public abstract class PresenterActivity extends AppCompatActivity implements PresenterCache {
    private PresenterStore store;

    private static class PresenterStore {
        private final HashMap<Long, Presenter> presenters = new HashMap<>();
        private long nextId = 1;
    }

    private PresenterStore getStore() {
        if (store == null) {
            // Set only when this instance was created from a retained one; otherwise a fresh,
            // empty store starts ids at 1.
            Object retained = getLastCustomNonConfigurationInstance();
            store = retained instanceof PresenterStore ? (PresenterStore) retained : new PresenterStore();
        }
        return store;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return getStore();
    }

    @Override
    public long generateId() {
        // Post-increment: the first call returns 1, the next 2, so ids stay unique for the life of
        // the store.
        return getStore().nextId++;
    }

    @Override
    public <T extends Presenter> T getPresenter(long presenterId) {
        return (T) getStore().presenters.get(presenterId);
    }

    @Override
    public void setPresenter(long presenterId, Presenter presenter) {
        if (presenter == null) {
            getStore().presenters.remove(presenterId);
        } else {
            getStore().presenters.put(presenterId, presenter);
        }
    }
}
