/*
 * Captures one geographic position as "latitude,longitude" text and shows it on an embedded map
 * with a marker and an accuracy circle. The constructor parses an optional starting value,
 * inflates the layout, starts the map and picks the map or the placeholder pane. When the view is
 * attached or resumed without a position, updateLocation checks permission and location services,
 * then tries the last known location and falls back to refreshLocation's one-shot high-accuracy
 * request, which has a one-minute timeout. Every outcome goes through currentLocation, one of
 * three show methods that switch the panes and button states, and the listener. The host has to
 * forward its lifecycle calls (onCreate through onSaveInstanceState) so the MapView keeps running.
 */
package com.dalverix.android.sap.ui.meta;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.permission.PermissionRequestController;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.LocationUtils;

import java.util.concurrent.TimeUnit;

/**
 * Implements OnMapReadyCallback so getMapAsync hands the map back to onMapReady on this same
 * object.
 */
public class GPSInputView extends LinearLayout implements OnMapReadyCallback {

	private static final String LOG_TAG = "GPSInputView";
	
	/**
	 * Called without arguments after the value changes, including on reset and on errors; the
	 * receiver reads the new value with getLocation, which returns null when there is no position.
	 */
	public static interface OnLocationChangedListener {
		public void onLocationChanged();
	}
	
	private OnLocationChangedListener listener;
	
	private final ImageButton locationButton, centerButton, openMapsButton, deleteButton;

	private final ImageView placeholder;
	
	private final LinearLayout progressIndicator;

	private final PermissionRequestController permissionController;

	private GoogleMap map;
	private final MapView mapView;
	
	/**
	 * The only holder of the value; null means no position and makes getLocation return null.
	 */
	private Location currentLocation;
	
	/**
	 * Set when the permission request is denied and not cleared anywhere here; it stops onResume
	 * from asking again, while the location button can still retry.
	 */
	private boolean locationPermissionDenied;
	/**
	 * True from the start of refreshLocation until a result or an error arrives; showError runs
	 * only while it is set, so a late availability change or the timeout cannot wipe a position
	 * that has already arrived.
	 */
	private boolean locationRequestActive;
	
	private final TextView gpsLabel;
	
	private final GoogleSignInClient googleApiClient;

	public GPSInputView(Context context, String locationAttribute, PermissionRequestController permissionController) {
		this(context, locationAttribute, permissionController, null);
	}
	
	public GPSInputView(Context context, String locationAttribute, PermissionRequestController permissionController, AttributeSet attrs) {
		super(context, attrs);
		
		this.permissionController = permissionController;
		
		// read coordinates from locationAttribute parameter
		if (locationAttribute != null) {
			// Example: "48.2, 16.37" splits into "48.2" and " 16.37", and both are trimmed before
			// parsing; parts after the second are ignored, and a single part leaves
			// currentLocation null.
			String[] coords = locationAttribute.split(",");
			if (coords.length > 1) {
				// The object is created before parsing, so each failure path must set it back to
				// null; its accuracy stays at the default 0, which gives a zero-radius circle on
				// the map.
				currentLocation = new Location("InputValue");
				try {
					double latitude = Double.parseDouble(coords[0].trim());
					double longitude = Double.parseDouble(coords[1].trim());
					// check if latitude and longitude are valid 
					if (latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180) {
						currentLocation.setLatitude(latitude);
						currentLocation.setLongitude(longitude);
					} else {
						Logger.e(LOG_TAG, "invalid location from input value: " + locationAttribute);
						currentLocation = null;
					}
				} catch (NumberFormatException | NullPointerException ex) {
					Logger.e(LOG_TAG, "error parsing location from input value", ex);
					currentLocation = null;
				}
			}
		}
		
		GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestScopes(new Scope("https://www.googleapis.com/auth/drive.apps"))
				.build();
		googleApiClient = GoogleSignIn.getClient(getContext(), googleSignInOptions);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.gps_input, this, true);
		
		setOrientation(VERTICAL);

		gpsLabel = findViewById(R.id.gps_label);
		gpsLabel.setVisibility(GONE);

		progressIndicator = findViewById(R.id.map_progressindicator);
		placeholder = findViewById(R.id.map_placeholder);
		
		mapView = findViewById(R.id.map);
		// The MapView needs onCreate before getMapAsync; onResume starts it without waiting for
		// the host to forward its own calls, which may come later and repeat these steps.
		mapView.onCreate(null);
		mapView.onResume();
		setUpMapIfNeeded();
		
		locationButton = findViewById(R.id.gps_location_button);
		// A button press passes true so the cached last location is skipped and a fresh fix is
		// requested.
		locationButton.setOnClickListener(v -> updateLocation(true));
		
		centerButton = findViewById(R.id.gps_center_button);
		centerButton.setOnClickListener(v -> {
			if (currentLocation != null)
				setMapLocation();
		});
		
		openMapsButton = findViewById(R.id.gps_open_button);
		openMapsButton.setOnClickListener(v -> {
            if (currentLocation != null) {
                // Builds a geo URI such as geo:48.2,16.37?q=48.2,16.37(label), where the text in
                // parentheses names the marker in the maps app.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "?q=" +
                        currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "(" + getContext().getResources().getString(R.string.gps_selected_location) + ")"));
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.w(LOG_TAG, "no activity found on system for opening maps");
                }
            }
        });
		
		deleteButton = findViewById(R.id.gps_delete_button);
		deleteButton.setOnClickListener(v -> reset());
		
		// A parsed starting value shows the map at once; onMapReady draws it once the map arrives.
		if (currentLocation != null) {
			showMap();
		} else {
			showPlaceholder();
		}
		
		// Only the placeholder image is changed, so this error icon shows only while the
		// placeholder pane is visible.
		if (!LocationUtils.isLocationEnabled(context)) {
			Logger.w(LOG_TAG, "Location Services are disabled on the device");
			placeholder.setImageResource(R.drawable.gps_error);
		} else if (IOUtils.isAirplaneModeOn(context)) {
			Logger.d(LOG_TAG, "device is in airplane mode, no location is available");
			placeholder.setImageResource(R.drawable.gps_error);
		}
	}

	/**
	 * Restores the neutral image, because an earlier failure may have left the error icon in
	 * place.
	 */
	public void reset() {
		currentLocation = null;

		showPlaceholder();
		placeholder.setImageResource(R.drawable.gps_placeholder);

        if (listener != null)
            listener.onLocationChanged();
	}
	
	public String getLabel() {
		return gpsLabel.getText().toString();
	}
	
	public void setLabel(String label) {
		// The button's content description follows the label even when the label is empty.
		locationButton.setContentDescription(label);
		if (TextUtils.isEmpty(label)) {
			gpsLabel.setVisibility(GONE);
			gpsLabel.setText("");
		} else {
			gpsLabel.setVisibility(VISIBLE);
			gpsLabel.setText(label);
		}
	}
	
	public void setLabelColor(int color) {
		gpsLabel.setTextColor(color);
	}
	
	public void setLabelTextSize(float textSize) {
		gpsLabel.setTextSize(textSize);
	}
	
	public String getLocation() {
		if (currentLocation != null)
			return currentLocation.getLatitude() + "," + currentLocation.getLongitude();
		else
			return null;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		locationButton.setEnabled(enabled);
		// Center, open and delete work only while the map or progress indicator is shown. The show
		// methods set the buttons again, enabling them only while the view itself is enabled.
		centerButton.setEnabled(enabled && placeholder.getVisibility() != View.VISIBLE);
		openMapsButton.setEnabled(enabled && placeholder.getVisibility() != View.VISIBLE);
		deleteButton.setEnabled(enabled && placeholder.getVisibility() != View.VISIBLE);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// auto update location on first display of view, unless location is already available or device is in airplane mode
		if (currentLocation == null && !IOUtils.isAirplaneModeOn(getContext()))
			updateLocation(false);
	}
	
	/**
	 * Handles three cases in order. A missing permission is requested first, and on grant the
	 * method calls itself again so the location services check still runs. Disabled services only
	 * open a dialog, with no retry afterwards, so the user has to press the button again.
	 * Otherwise the progress pane is shown and a cached or fresh position is fetched.
	 */
	private void updateLocation(boolean forceRefresh) {
		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissionController.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, null, false, granted -> {
                if (granted) {
                    Logger.d(LOG_TAG, "permission granted for accessing location");
                    updateLocation(forceRefresh);
                } else {
                    Logger.w(LOG_TAG, "permission denied for accessing location");
                    locationPermissionDenied = true;
                    showPlaceholder();
                    placeholder.setImageResource(R.drawable.gps_error);
                }
            });
		} else if (!LocationUtils.isLocationEnabled(getContext())) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.enable_location_services);
			builder.setMessage(R.string.gps_location_services_needed);
			builder.setPositiveButton(R.string.enable, (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.w(LOG_TAG, "no activity found on system for showing location settings");
                }
            });
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		} else {
			showProgressIndicator();

			if (forceRefresh) {
				refreshLocation();
			} else {
                // getLastLocation can return null when no fix is cached; null and failure both
                // fall back to an active request.
                LocationServices.getFusedLocationProviderClient(getContext()).getLastLocation().addOnSuccessListener(location -> {
                    if (location != null) {
                        currentLocation = location;

                        showMap();
                        setMapLocation();

                        if (listener != null) {
                            listener.onLocationChanged();
                        }
                    } else {
                        refreshLocation();
                    }
                }).addOnFailureListener(e -> refreshLocation());
			}
		}
	}
	
	private void refreshLocation() {
		Logger.d(LOG_TAG, "refreshLocation()");
		FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
        // Asks for a single high-accuracy update; the request expires after one minute, which
        // matches the timeout posted below.
        LocationRequest request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setNumUpdates(1).setInterval(TimeUnit.SECONDS.toMillis(10)).setExpirationDuration(TimeUnit.MINUTES.toMillis(1));
		locationRequestActive = true;
		// Callbacks run on the main looper, so the pane and map changes inside them happen on the
		// UI thread.
		fusedLocationProviderClient.requestLocationUpdates(request, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                locationRequestActive = false;
                currentLocation = locationResult.getLastLocation();

                showMap();
                setMapLocation();

                if (listener != null) {
                    listener.onLocationChanged();
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                // called when request is started, and whenever the availability of the data changes
                if (!locationAvailability.isLocationAvailable() && locationRequestActive) {
                    showError();
                }
            }
        }, Looper.getMainLooper());
		// Fallback timeout: if neither a result nor an availability error has cleared the flag
		// after one minute, the request is treated as failed.
		new Handler().postDelayed(() -> {
            if (locationRequestActive) {
                showError();
            }
        }, TimeUnit.MINUTES.toMillis(1));
	}

	private void showError() {
		locationRequestActive = false;
        Logger.w(LOG_TAG, "Location Services have not been able to retrieve the current position");
		showPlaceholder();
		placeholder.setImageResource(R.drawable.gps_error);
		// The position is cleared and the listener notified, so the receiver sees null after a
		// failed lookup.
		currentLocation = null;
		if (listener != null)
			listener.onLocationChanged();
	}

	private void setUpMapIfNeeded() {
		// Requests the map only while none is held; onMapReady stores it, and later calls return
		// without doing anything.
		if (map == null)
			((MapView) findViewById(R.id.map)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		// Draws any position that was set before the map became ready.
		setMapLocation();
	}
	
	private void setMapLocation() {
		if (map != null) {
			// Clears the old marker and circle first, so each call shows only the current
			// position.
			map.clear();
			if (currentLocation != null) {
				LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
				map.addMarker(new MarkerOptions().position(latLng));
				// The circle radius is in meters and equals the fix's accuracy; for example, an
				// accuracy of 20 draws a 20 m circle around the marker.
				float accuracy = currentLocation.getAccuracy();
				map.addCircle(new CircleOptions().center(latLng).radius(accuracy).strokeColor(Color.argb(255, 0, 153, 255)).fillColor(Color.argb(30, 0, 153, 255)).strokeWidth(2));
				// center map
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
			}
		}
	}
	
	/**
	 * The three show methods keep exactly one of map, placeholder and progress indicator visible.
	 * While the map is shown, every button follows the view's own enabled state.
	 */
	private void showMap() {
		progressIndicator.setVisibility(View.GONE);
		placeholder.setVisibility(View.GONE);
		mapView.setVisibility(View.VISIBLE);
		locationButton.setEnabled(isEnabled());
		centerButton.setEnabled(isEnabled());
		openMapsButton.setEnabled(isEnabled());
		deleteButton.setEnabled(isEnabled());
	}

	/**
	 * The center, open and delete buttons are disabled here because there is no position to act
	 * on.
	 */
	private void showPlaceholder() {
		progressIndicator.setVisibility(View.GONE);
		mapView.setVisibility(View.GONE);
		placeholder.setVisibility(View.VISIBLE);
		locationButton.setEnabled(isEnabled());
		centerButton.setEnabled(false);
		openMapsButton.setEnabled(false);
		deleteButton.setEnabled(false);
	}
	
	/**
	 * The buttons stay usable here, so the user can delete or retry while a lookup is still
	 * pending.
	 */
	private void showProgressIndicator() {
		placeholder.setVisibility(View.GONE);
		mapView.setVisibility(View.GONE);
		progressIndicator.setVisibility(View.VISIBLE);
		locationButton.setEnabled(isEnabled());
		centerButton.setEnabled(isEnabled());
		openMapsButton.setEnabled(isEnabled());
		deleteButton.setEnabled(isEnabled());
	}
	
	public void onCreate(Bundle savedInstanceState) {
		mapView.onCreate(savedInstanceState);
		setUpMapIfNeeded();
	}

	public void onResume() {
		mapView.onResume();
		setUpMapIfNeeded();
		// Retries only while the view is in a hierarchy, the permission was not denied and no
		// position is held.
		if (getParent() != null && !locationPermissionDenied && currentLocation == null)
			updateLocation(false);
	}
	
	public void onPause() {
		mapView.onPause();
	}

    public void onDestroy() {
		mapView.onDestroy();
	}
	
	public void onLowMemory() {
		mapView.onLowMemory();
	}
	
	public void onSaveInstanceState(Bundle outState) {
		mapView.onSaveInstanceState(outState);
	}
	
	public OnLocationChangedListener getOnLocationChangedListener() {
		return listener;
	}
	
	public void setOnLocationChangedListener(OnLocationChangedListener listener) {
		this.listener = listener;
	}
}
