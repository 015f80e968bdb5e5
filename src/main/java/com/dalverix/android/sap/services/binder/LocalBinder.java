package com.dalverix.android.sap.services.binder;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * A custom Binder that avoids leaking of services and activities
 * (by always and only using weak references to the bound services).
 */
public class LocalBinder<S> extends Binder {
	/**
	 * Weak reference only, so the binder never keeps the service alive on its own.
	 */
	private WeakReference<S> boundService;

	public LocalBinder(S service) {
		this.boundService = new WeakReference<S>(service);
	}

	/**
	 * Null once the service has been garbage collected; callers must check.
	 */
	public S getService() {
		return boundService.get();
	}
}
