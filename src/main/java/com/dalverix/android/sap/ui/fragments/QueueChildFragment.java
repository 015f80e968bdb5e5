/*
 * Shows one offline queue (upload, transaction or download) in a list backed by a passed-in
 * DataServiceOfflineQueueAdapter, and lets the user toggle background upload and download work or
 * run a single step. The adapter and queue type are mirrored into a QueueChildPresenter, which
 * onCreate reads back when the instance has no adapter of its own. EventBus add and remove events,
 * plus updateAdapterData, keep the adapter's contents current. setMenuVisibility,
 * updateAdapterData and the switch handlers recompute the button and warning visibility from
 * getCount and the persisted flags. A connectivity receiver, registered in onResume and removed in
 * onPause, keeps the offline warning in step with the network.
 */
package com.dalverix.android.sap.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.WorkManager;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.event.QueueItemAddedEvent;
import com.dalverix.android.sap.event.QueueItemRemovedEvent;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.ui.adapters.DataServiceOfflineQueueAdapter;
import com.dalverix.android.sap.ui.presenter.BasePresenterFragment;
import com.dalverix.android.sap.util.BackgroundUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.LayoutUtils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QueueChildFragment extends BasePresenterFragment<EmptyPresenterView, QueueChildPresenter>
		implements AdapterView.OnItemClickListener {

	private static final String LOG_TAG = QueueChildFragment.class.getSimpleName();

	/**
	 * Queue type values passed to newInstance. They decide which added and removed items this
	 * instance accepts, and whether queue controls can appear; controls never appear for
	 * QUEUE_TRANSACTION.
	 */
	public static final int QUEUE_UPLOAD = 0;
	public static final int QUEUE_TRANSACTION = 1;
	public static final int QUEUE_DOWNLOAD = 2;

	/**
	 * Theme name last applied by updateColors. It starts null, so onResume recolours only when the
	 * persisted selection differs, including a change to or from null.
	 */
	private String currentlyLoadedTheme;

	/**
	 * Host context cast in onAttach; used for the title, up navigation and link selection.
	 */
	private OnFragmentInteractionListener callback;

	/**
	 * Both are null until onCreateView. offlineWarning follows connectivity, and errorWarning
	 * shows when any item carries a non-empty error message.
	 */
	private TextView offlineWarning, errorWarning;

	private DataServiceOfflineQueueAdapter queueAdapter;

	/**
	 * One of the QUEUE_* values; it is re-read from the presenter on recreation and again in
	 * onCreateView.
	 */
	private int queueType;

	private ListView queueList;

	/**
	 * Fires on CONNECTIVITY_ACTION broadcasts while the fragment is resumed and recomputes the
	 * offline warning.
	 */
	private BroadcastReceiver onlineStateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateOnlineState();
		}
	};

	/**
	 * Fields are set directly rather than through an arguments bundle. A system-recreated instance
	 * starts with a null adapter and queueType 0, which onCreate repairs from the presenter.
	 */
	public static QueueChildFragment newInstance(DataServiceOfflineQueueAdapter queueAdapter, int queueType) {
		QueueChildFragment fragment = new QueueChildFragment();
		fragment.queueAdapter = queueAdapter;
		fragment.queueType = queueType;
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final QueueChildPresenter presenter = getPresenter();

		// restore the adapter from the presenter if this instance has none
		if (queueAdapter == null) {
			queueAdapter = presenter.getQueueAdapter();
		} else {
			// This is a fresh instance from newInstance, so the adapter is handed to the presenter
			// for any later recreation.
			presenter.setQueueAdapter(queueAdapter);
		}

		// savedInstanceState is non-null only on recreation, where the field is still the default
		// 0 (QUEUE_UPLOAD), so the presenter's stored value must win.
		if (savedInstanceState != null) {
			queueType = presenter.getQueueType();
		} else {
			getPresenter().setQueueType(queueType);
		}

		// The handlers only touch the adapter, so events arriving between onDestroyView and
		// onDestroy still update the list data; unregistered in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/*
	 * Keeps adapter and queue type in the presenter so they survive recreation
	 */
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		final QueueChildPresenter presenter = getPresenter();
		presenter.setQueueAdapter(queueAdapter);
		presenter.setQueueType(queueType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.queue_child, container, false);

		// The presenter was already synced in onCreate, so this yields the same type the instance
		// was built with.
		queueType = getPresenter().getQueueType();

		queueList = (ListView) rootView.findViewById(R.id.queue_list);

		offlineWarning = (TextView) rootView.findViewById(R.id.offlineWarning);
		errorWarning = (TextView) rootView.findViewById(R.id.errorWarning);

		// The divider takes the boxtitlebar background colour, the same colour updateColors
		// applies after a theme change.
		final SapStyle titleBox = SAPApplication.getInstance().getPersistenceService().getStyle("boxtitlebar");

		int titleBoxBg = SAPApplication.getInstance().getPersistenceService().getColor(titleBox.getBackgroundColor()).getValue();

		queueList.setDivider(new ColorDrawable(titleBoxBg));
		queueList.setDividerHeight(getContext().getResources().getDimensionPixelSize(R.dimen.queue_list_divider_height));

		queueList.setAdapter(queueAdapter);
		// Run after the adapter is attached, and again in updateAdapterData after each content
		// update.
		LayoutUtils.setDynamicHeight(queueList);
		queueList.setOnItemClickListener(this);

		// Switches and buttons are made visible only when queue control is enabled and this is not
		// the transaction tab.
		if (SAPApplication.getInstance().getPersistenceService().isEnableQueueControl() && queueType != QUEUE_TRANSACTION) {

			final Switch uploadSwitch = ((Switch) rootView.findViewById(R.id.queue_upload_switch));
			uploadSwitch.setVisibility(View.VISIBLE);

			final Switch downloadSwitch = ((Switch) rootView.findViewById(R.id.queue_download_switch));
			downloadSwitch.setVisibility(View.VISIBLE);

			downloadSwitch.setChecked(SAPApplication.getInstance().getPersistenceService().isDownloadQueueEnabled());

			// Toggles from the persisted flag rather than the switch's checked state. Enabling
			// schedules the background queue; disabling cancels WorkManager work tagged
			// "download".
			downloadSwitch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean enableDownload = !SAPApplication.getInstance().getPersistenceService().isDownloadQueueEnabled();
					Logger.d(LOG_TAG, "Download enabled set to " + enableDownload);
					SAPApplication.getInstance().getPersistenceService().setEnableDownload(enableDownload);

					if (enableDownload) {
						BackgroundUtils.loadBackgroundQueue(SAPApplication.getInstance().getPersistenceService());
					} else {
						WorkManager.getInstance(SAPApplication.getInstance()).cancelAllWorkByTag("download");
					}
				}
			});

			boolean uploadEnabled = SAPApplication.getInstance().getPersistenceService().isUploadQueueEnabled();
			uploadSwitch.setChecked(uploadEnabled);

			if (queueType == QUEUE_UPLOAD) {
				final Button uploadOnceButton = (Button) rootView.findViewById(R.id.queue_once_button);

				uploadOnceButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Logger.d(LOG_TAG, "Upload once button clicked");
						BackgroundUtils.uploadSingleStep(SAPApplication.getInstance().getPersistenceService());
					}
				});
				// Example: with upload off and getCount 3 the button is VISIBLE; with upload on,
				// or getCount 0, it is GONE.
				uploadOnceButton.setVisibility(!uploadEnabled && getCount() != 0 ? View.VISIBLE : View.GONE);
			}

			uploadSwitch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean enableUpload = !SAPApplication.getInstance().getPersistenceService().isUploadQueueEnabled();
					Logger.d(LOG_TAG, "Upload enabled set to " + enableUpload);
					SAPApplication.getInstance().getPersistenceService().setEnableUpload(enableUpload);

					// getView can be null if the click arrives after the view is gone, and the
					// once button is updated only on the upload tab.
					final View v2 = getView();
					if (v2 != null && queueType == QUEUE_UPLOAD) {
						final Button uploadOnceButton = (Button) v2.findViewById(R.id.queue_once_button);
						uploadOnceButton.setVisibility(!enableUpload && getCount() != 0 ? View.VISIBLE : View.GONE);
					}

					if (enableUpload) {
						BackgroundUtils.loadBackgroundQueue(SAPApplication.getInstance().getPersistenceService());
					} else {
						downloadSwitch.setChecked(false);
						SAPApplication.getInstance().getPersistenceService().setEnableDownload(false);
						WorkManager.getInstance(SAPApplication.getInstance()).cancelAllWorkByTag("upload");
						WorkManager.getInstance(SAPApplication.getInstance()).cancelAllWorkByTag("download");
					}
				}
			});

			// Initial visibility only; setMenuVisibility and updateAdapterData refresh it as the
			// count changes.
			if (SAPApplication.getInstance().getPersistenceService().isQueueSingleStep()) {
				final Button singleStepButton = (Button) rootView.findViewById(R.id.queue_single_button);
				singleStepButton.setVisibility(getCount() == 0 ? View.GONE : View.VISIBLE);
				singleStepButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The transaction tab never installs this button, so any type other than
						// download is treated as upload.
						if (queueType == QUEUE_DOWNLOAD) {
							Logger.d(LOG_TAG, "Single step button clicked for queue download");
							BackgroundUtils.downloadSingleStep(SAPApplication.getInstance().getPersistenceService());
						} else {
							Logger.d(LOG_TAG, "Single step button clicked for queue upload");
							BackgroundUtils.uploadSingleStep(SAPApplication.getInstance().getPersistenceService());
						}
					}
				});
			}
		}

		return rootView;
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		// Acts as a hook for when the tab becomes visible. Because the switches write shared
		// persisted flags, each tab re-syncs its controls and warnings on being shown.
		if (visible) {
			final View v2 = getView();
			if (v2 != null) {
				if (queueType == QUEUE_UPLOAD && SAPApplication.getInstance().getPersistenceService().isEnableQueueControl()) {
					final Button uploadOnceButton = (Button) v2.findViewById(R.id.queue_once_button);

					if (getCount() != 0 && !SAPApplication.getInstance().getPersistenceService().isUploadQueueEnabled()) {
						uploadOnceButton.setVisibility(View.VISIBLE);
					} else {
						uploadOnceButton.setVisibility(View.GONE);
					}
				}

				// Checked states are synced regardless of queue control or queue type.
				final Switch uploadSwitch = ((Switch) v2.findViewById(R.id.queue_upload_switch));
				uploadSwitch.setChecked(SAPApplication.getInstance().getPersistenceService().isUploadQueueEnabled());

				final Switch downloadSwitch = ((Switch) v2.findViewById(R.id.queue_download_switch));
				downloadSwitch.setChecked(SAPApplication.getInstance().getPersistenceService().isDownloadQueueEnabled());

				final Button singleStepButton = (Button) v2.findViewById(R.id.queue_single_button);
				// Same condition as the one used when the view is built and in updateAdapterData,
				// combined here in a single test.
				if (queueType != QUEUE_TRANSACTION
						&& SAPApplication.getInstance().getPersistenceService().isEnableQueueControl()
						&& SAPApplication.getInstance().getPersistenceService().isQueueSingleStep()
						&& getCount() != 0) {
					singleStepButton.setVisibility(View.VISIBLE);
				} else {
					singleStepButton.setVisibility(View.GONE);
				}

				updateOnlineState();

				// Scans every adapter row, countable or not, and stops at the first item with a
				// non-empty error message.
				boolean error = false;
				for (int i = 0; i < queueAdapter.getCount(); i++) {
					Object obj = queueAdapter.getItem(i);
					if (obj instanceof DataServiceOfflineQueueItem
							&& !TextUtils.isEmpty(((DataServiceOfflineQueueItem) obj).getErrorMessage())) {
						error = true;
						break;
					}
				}
				if (getView() != null) {
					errorWarning.setVisibility(error ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		// A NullPointerException here, such as from a null callback or context, is logged and
		// skips the rest, including receiver registration; onPause then tolerates the failed
		// unregister.
		try {
			callback.onTitleChanged(SAPApplication.getInstance().getString(R.string.queue_title));
			// The up arrow is shown only on non-tablet layouts.
			callback.onDisplayHomeAsUpEnabledChanged(!callback.isTablet());

			String selectedThemeName = SAPApplication.getInstance().getPersistenceService().getSelectedThemeName();

			// Recolours on null to X, X to null, or X to Y, and skips when the names are equal or
			// both null. The first resume with a selected theme always recolours because the field
			// starts null.
			if (selectedThemeName == null && currentlyLoadedTheme != null
					|| (selectedThemeName != null && !selectedThemeName.equals(currentlyLoadedTheme))) {

				this.currentlyLoadedTheme = selectedThemeName;
				updateColors();

			}

			getContext().registerReceiver(onlineStateBroadcastReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		} catch (NullPointerException e) {
			Logger.w(LOG_TAG, "Failed in onResume", e);
		}

	}

	@Override
	public QueueChildPresenter onCreatePresenter() {
		return new QueueChildPresenter();
	}

	/**
	 * Unregistering throws IllegalArgumentException when onResume failed before registering; that
	 * case is only logged.
	 */
	public void onPause() {
		super.onPause();
		try {
			getContext().unregisterReceiver(onlineStateBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			Logger.w(LOG_TAG, "Receiver was not registered", e);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// The host must implement the listener; the rethrown exception names the offending
			// context.
			callback = (OnFragmentInteractionListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	public boolean isErrorItemInQueue() {
		return queueAdapter.isErrorInQueue();
	}

	/**
	 * Dereferences offlineWarning, so it must run only after onCreateView.
	 */
	private void updateOnlineState() {
		if (IOUtils.isConnectivityAvailable(getContext())) {
			offlineWarning.setVisibility(View.GONE);
		} else {
			offlineWarning.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces the adapter content from a map of item lists plus the backends, then recomputes
	 * list height, button visibility and the error warning. offlineQueue and each list in it must
	 * be non-null because they are iterated. The queueList and getView checks let it run before
	 * the view exists.
	 */
	public void updateAdapterData(HashMap<String, List<DataServiceOfflineQueueItem>> offlineQueue,
								  List<DataServiceBackend> dataServiceBackends) {

		queueAdapter.update(offlineQueue, dataServiceBackends);

		if (queueList != null) {
			LayoutUtils.setDynamicHeight(queueList);
		}

		if (queueType == QUEUE_UPLOAD && getView() != null
				&& SAPApplication.getInstance().getPersistenceService().isEnableQueueControl()) {
			final Button uploadOnceButton = (Button) getView().findViewById(R.id.queue_once_button);

			if (getCount() != 0 && !SAPApplication.getInstance().getPersistenceService().isUploadQueueEnabled()) {
				uploadOnceButton.setVisibility(View.VISIBLE);
			} else {
				uploadOnceButton.setVisibility(View.GONE);
			}
		}

		if (queueType != QUEUE_TRANSACTION && getView() != null
				&& SAPApplication.getInstance().getPersistenceService().isEnableQueueControl()) {
			final Button singleStepButton = (Button) getView().findViewById(R.id.queue_single_button);

			if (SAPApplication.getInstance().getPersistenceService().isQueueSingleStep() && getCount() != 0) {
				singleStepButton.setVisibility(View.VISIBLE);
			} else {
				singleStepButton.setVisibility(View.GONE);
			}
		}

		// Any list under any key with a non-empty error message shows the warning; an empty map
		// hides it. The outer loop stops once the inner loop has found one.
		boolean error = false;

		for (String key : offlineQueue.keySet()) {

			if (error) {
				break;
			}

			for (DataServiceOfflineQueueItem item :  offlineQueue.get(key)) {
				if (!TextUtils.isEmpty(item.getErrorMessage())) {
					error = true;
					break;
				}
			}

		}

		if (getView() != null) {
			errorWarning.setVisibility(error ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Pushes five colours from the page and boxtitlebar styles to the adapter and recolours the
	 * divider. It needs queueList, so it must run after onCreateView, as onResume does.
	 */
	private void updateColors() {
		final SapStyle contentBox = SAPApplication.getInstance().getPersistenceService().getStyle("page");

		final SapStyle titleBox = SAPApplication.getInstance().getPersistenceService().getStyle("boxtitlebar");

		int titleBoxTxt = SAPApplication.getInstance().getPersistenceService().getColor(titleBox.getTextColor()).getValue();
		int titleBoxBg = SAPApplication.getInstance().getPersistenceService().getColor(titleBox.getBackgroundColor()).getValue();
		int contentBoxFont = SAPApplication.getInstance().getPersistenceService().getColor(contentBox.getTextColor()).getValue();
		int contentBoxBg = SAPApplication.getInstance().getPersistenceService().getColor(contentBox.getBackgroundColor()).getValue();
		int contentBoxFocus = SAPApplication.getInstance().getPersistenceService().getColor(contentBox.getFocusColor()).getValue();
		queueAdapter.updateColors(titleBoxTxt, titleBoxBg, contentBoxFont, contentBoxBg, contentBoxFocus);

		// Same value as titleBoxBg, matching the divider set in onCreateView.
		int dividerColor = SAPApplication.getInstance().getPersistenceService().getColor(titleBox.getBackgroundColor()).getValue();

		queueList.setDivider(new ColorDrawable(dividerColor));
		queueList.setDividerHeight(getContext().getResources().getDimensionPixelSize(R.dimen.queue_list_divider_height));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Only items with a transaction id open a page. Backend, page name, page id and
		// transaction id are passed, and the remaining arguments are fixed null, 0, true or false
		// values.
		final Object o = queueList.getItemAtPosition(position);
		if (o instanceof DataServiceOfflineQueueItem) {
			final DataServiceOfflineQueueItem item = ((DataServiceOfflineQueueItem) o);
			if (item.getTransactionId() != null) {
				callback.onLinkSelected(item.getBackendId(), item.getPageName(), item.getPageId(), null, null, 0, true, null,
						false, null, item.getTransactionId(), false);
			}
		}
	}

	/**
	 * Counts rows that are queue items and either have no transaction id or are transaction pages;
	 * other row types are skipped. Example: three items, one with a transaction id that is not a
	 * page, gives 2. A null adapter gives 0.
	 */
	public int getCount() {
		int count = 0;

		if (queueAdapter != null) {
			for (int i = 0; i < queueAdapter.getCount(); i++) {
				Object obj = queueAdapter.getItem(i);
				if (obj instanceof DataServiceOfflineQueueItem) {
					DataServiceOfflineQueueItem queueItem = (DataServiceOfflineQueueItem) obj;
					if (queueItem.getTransactionId() == null || queueItem.isTransactionPage()) {
						count++;
					}
				}
			}
		}

		return count;
	}

	/**
	 * Each instance tests the item against its own type, so one item can land in more than one
	 * tab. For example, an item with a transaction id and a type above 1 is added to both the
	 * transaction and download tabs.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(QueueItemAddedEvent event) {
		DataServiceOfflineQueueItem itemToAdd = event.getDataServiceOfflineQueueItem();

		if (!TextUtils.isEmpty(itemToAdd.getTransactionId()) && queueType == QUEUE_TRANSACTION) {
			queueAdapter.add(itemToAdd);
		} else if (itemToAdd.getType() == DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_USER && queueType == QUEUE_UPLOAD) {
			queueAdapter.add(itemToAdd);
		} else if (queueType == QUEUE_DOWNLOAD && itemToAdd.getType() > 1) {
			queueAdapter.add(itemToAdd);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(QueueItemRemovedEvent event) {
		DataServiceOfflineQueueItem deleteItem = event.getDataServiceOfflineQueueItem();

		// Uses the same routing as the add handler, so only a tab that would have accepted the
		// item searches its adapter.
		boolean isAffectsItemDelete =
				(!TextUtils.isEmpty(deleteItem.getTransactionId()) && queueType == QUEUE_TRANSACTION) ||
						(deleteItem.getType() == DataServiceOfflineQueueItem.TYPE_BACKGROUND_QUEUE_USER && queueType == QUEUE_UPLOAD) ||
						(queueType == QUEUE_DOWNLOAD && deleteItem.getType() > 1);

		if (isAffectsItemDelete && queueAdapter != null) {
			for (int i = 0; i < queueAdapter.getCount(); i++) {
				Object obj = queueAdapter.getItem(i);
				if (obj instanceof DataServiceOfflineQueueItem) {
					DataServiceOfflineQueueItem queueItem = (DataServiceOfflineQueueItem) obj;
					// Matches by offlineId and removes only the first match; items with a null
					// offlineId are never removed.
					if (queueItem.getOfflineId() != null && queueItem.getOfflineId()
							.equals(event.getDataServiceOfflineQueueItem().getOfflineId())) {
						queueAdapter.removeItemAt(i);
						break;
					}
				}
			}
		}
	}

	@IntDef ({QUEUE_TRANSACTION, QUEUE_UPLOAD, QUEUE_DOWNLOAD})
	@interface QueueType {
	}

}
