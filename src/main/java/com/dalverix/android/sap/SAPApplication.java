/*
 * Binds two local services at startup and runs queued callbacks once both are ready. The
 * communication service counts as ready when it connects. The persistence service counts as ready
 * when its listener reports initialized, or at once if registration returns false. When
 * serviceCount reaches two, the queued ServiceAction objects run and are removed. waitForServices
 * runs a consumer at once or queues it, and it locks the same list as the drain loops. onCreate
 * also creates a notification channel, initializes the keystore and starts the Maps renderer, and
 * the object stores two shared layout values.
 */
package com.dalverix.android.sap;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.CommunicationService;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.binder.LocalBinder;
import com.dalverix.android.sap.services.handler.PersistenceServiceListenerHandler;
import com.dalverix.android.sap.util.BackgroundUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.ServiceAction;
import com.dalverix.android.sap.util.ServiceConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SAPApplication extends Application implements OnMapsSdkInitializedCallback {

	private static final String LOG_TAG = SAPApplication.class.getSimpleName();

	/**
	 * Readiness threshold compared by waitForServices and by all three counting paths, so adding a
	 * service means raising this and adding another path that increments serviceCount.
	 */
	private static final int NUMBER_OF_SERVICES = 2;

	// bad practice!
	private static SAPApplication instance;

	// house keeping
	private final AtomicInteger serviceCount = new AtomicInteger();
	/**
	 * Queue of consumers waiting for both services, created in onCreate; both the queueing and the
	 * draining code synchronize on this list object.
	 */
	private List<ServiceAction> serviceActions;

	// services
	private CommunicationService communicationService;
	private PersistenceService persistenceService;

	/**
	 * Layout measurements are only stored here for other code to read; they stay 0 until a setter
	 * runs.
	 */
	private int boxWidth;
	private int lineHeight;

	/**
	 * Set in the constructor, so getInstance returns this object as soon as it exists, even before
	 * onCreate has created the action list.
	 */
	public SAPApplication() {
		// set the instance
		instance = this;
	}

	/**
	 * Get the SAPApplication instance
	 * <p/>
	 * Use this only as a last resort, since this method can be used anywhere where onCreate has been called, but it should be possible to pass the context or removing the static usage.
	 * 
	 * @return SAPApplication instance
	 */
	public static SAPApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Created before binding, because the connection callbacks lock and iterate this list.
		serviceActions = new ArrayList<ServiceAction>();

		// bind the services used
		bindCommunicationService();
		bindPersistenceService();

		BackgroundUtils.createNotificationChannel();

		IOUtils.initializeKeystore();

		// initialize GoogleMaps
		MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
	}

	private synchronized List<ServiceAction> getServiceActions() {
		return serviceActions;
	}

	/**
	 * The count check and the queueing happen under the lock the drain loops take, so the consumer
	 * runs exactly once: immediately, or when the second service is counted. It runs while the
	 * lock is held.
	 */
	public void waitForServices(final ServiceConsumer serviceConsumer) {
		synchronized (getServiceActions()) {
			if (serviceCount.get() == NUMBER_OF_SERVICES) {
				serviceConsumer.servicesAvailable();
			}
			else {
				List<ServiceAction> actions = getServiceActions();
				actions.add(new ServiceAction() {
					@Override
					public void serviceAvailable() {
						serviceConsumer.servicesAvailable();
					}
				});
			}
		}
	}

	public CommunicationService getCommunicationService() {
		return communicationService;
	}

	protected void bindCommunicationService() {
		ServiceConnection c = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(final ComponentName name) {
				Logger.d(LOG_TAG, "Communication service disconnected");
			}

			@Override
			public void onServiceConnected(final ComponentName name, final IBinder service) {
				if (service instanceof LocalBinder) {
					LocalBinder binder = (LocalBinder) service;
					communicationService = (CommunicationService) binder.getService();

					// increase service count
					if (serviceCount.incrementAndGet() == NUMBER_OF_SERVICES) {
						synchronized (getServiceActions()) {
							Iterator<ServiceAction> i = getServiceActions().iterator();
							while (i.hasNext()) {
								i.next().serviceAvailable();
								// Each action is removed after it runs, so the queue is empty once
								// the drain finishes.
								i.remove();
							}
						}
					}
				}
			}
		};

		// call onServiceConnected upon success
		boolean result = bindService(new Intent(this, CommunicationService.class), c, BIND_AUTO_CREATE);
		// A false result means the bind did not start; it is only logged, and the service is then
		// never counted.
		Logger.d(LOG_TAG, "CommunicationService binded " + result);
	}

	protected void bindPersistenceService() {
		ServiceConnection c = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(final ComponentName name) {
				Logger.d(LOG_TAG, "Persistence service disconnected");
			}

			@Override
			public void onServiceConnected(final ComponentName name, final IBinder service) {
				if (service instanceof LocalBinder) {
					LocalBinder binder = (LocalBinder) service;
					persistenceService = (PersistenceService) binder.getService();
					// Persistence is not counted on connection but only when this listener's
					// initialized callback fires.
					boolean result = persistenceService.registerListener(new PersistenceServiceListenerHandler() {

						@Override
						public void initialized() {
							// increase service count
							if (serviceCount.incrementAndGet() == NUMBER_OF_SERVICES) {
								synchronized (getServiceActions()) {
									Iterator<ServiceAction> i = getServiceActions().iterator();
									while (i.hasNext()) {
										i.next().serviceAvailable();
										i.remove();
									}
								}
							}

							// Removing the listener after its first call stops later initialized
							// events from raising the count again.
							persistenceService.deregisterListener(this);
						}
					});

					// registration returned false, count the service right away
					if (!result) {
						if (serviceCount.incrementAndGet() == NUMBER_OF_SERVICES) {
							synchronized (getServiceActions()) {
								Iterator<ServiceAction> i = getServiceActions().iterator();
								while (i.hasNext()) {
									i.next().serviceAvailable();
									i.remove();
								}
							}
						}
					}
				}
			}
		};

		// call onServiceConnected upon success
		bindService(new Intent(this, PersistenceService.class), c, BIND_AUTO_CREATE);
	}

	public PersistenceService getPersistenceService() {
		return persistenceService;
	}

	public int getBoxWidth() {
		return boxWidth;
	}

	public void setBoxWidth(final int boxWidth) {
		this.boxWidth = boxWidth;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(final int lineHeight) {
		this.lineHeight = lineHeight;
	}

	/**
	 * Called back through the MapsInitializer.initialize call in onCreate; it only logs which
	 * renderer was chosen, and any other value is ignored.
	 */
	@Override
	public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
		switch (renderer) {
			case LATEST:
				Logger.d(LOG_TAG, "Maps SDK: The latest version of the renderer is used.");
				break;
			case LEGACY:
				Logger.d(LOG_TAG, "Maps SDK: The legacy version of the renderer is used.");
				break;
			default:
				break;
		}
	}
}
