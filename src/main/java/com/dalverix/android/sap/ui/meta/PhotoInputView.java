/*
 * A vertical form field that lets the user take or pick a photo, shows a preview and exposes the
 * picture as a Base64 string in a configurable format, size and JPEG quality. The camera and
 * picker buttons pass this view to the picture controller, which calls back through onPhotoTaken
 * or onPictureSelected with a bitmap and a URI. processPicture then reloads the image from that
 * URI on a background task and compresses and encodes it. Back on the UI thread it stores the
 * string, shows the bitmap and marks the content as user-set. setBase64 goes the other way,
 * decoding a given string into the preview, reset clears everything, and each change of content
 * state is reported to the optional listener.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.PictureController;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.kobjects.base64.Base64;

public class PhotoInputView extends LinearLayout implements PictureController.PictureCallback {
	/**
	 * The three values contentState can take; isContentSet counts the first two as content
	 * present, and contentSet notifies the listener only when the value actually changes.
	 */
	public static final String CONTENT_SET_PROGRAMMATICALLY = "content_set_programmatically";
	public static final String CONTENT_SET_BY_USER = "content_set_by_user";
	public static final String CONTENT_SET_NONE = "content_set_none";
	private static final String LOG_TAG = "PhotoInputView";
	private PictureController pictureController;
	private final ImageView photoContent;
	private final ImageButton cameraButton;
	private final ImageButton pickerButton;
	private final ImageButton deleteButton;
	private final ProgressBar progressBar;
	private final TextView photoLabel;

	/**
	 * Output settings read by the background encoder in processPicture; the constructor defaults
	 * them to JPEG, 800 and quality 80.
	 */
	private String outputFormat;
	private int outputMaxSize;
	private int outputJpegQuality;
	/**
	 * Encoded picture returned by getBase64; null after reset, and also null after a user pick
	 * whose reading failed, because processPicture stores whatever its task returned.
	 */
	private String base64;

	private String contentState;
	/**
	 * URI of the picture being processed; processPicture captures it per task, so a later pick,
	 * reset or setBase64 that changes or clears this field makes the earlier task's result be
	 * dropped.
	 */
	private Uri photoUri;

	private OnContentChangedListener listener;


	public PhotoInputView(PictureController pictureController, Context context) {
		this(pictureController, context, null);
	}


	/**
	 * Inflates the photo_input layout into this view, wires the camera and picker buttons to the
	 * controller with this view as callback, and starts in the empty state.
	 */
	public PhotoInputView(final PictureController pictureController, Context context, AttributeSet attrs) {
		super(context, attrs);
		this.pictureController = pictureController;
		outputFormat = "JPEG";
		outputMaxSize = 800;
		outputJpegQuality = 80;
		contentState = CONTENT_SET_NONE;
		photoUri = null;

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.photo_input, this, true);
		setOrientation(LinearLayout.VERTICAL);

		photoLabel = (TextView) findViewById(R.id.photo_label);
		photoLabel.setVisibility(GONE);

		photoContent = (ImageView) findViewById(R.id.photo_content);

		cameraButton = (ImageButton) findViewById(R.id.photo_camera_button);
		cameraButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				pictureController.takePhoto(PhotoInputView.this);
			}
		});
		// Devices without a camera feature lose the camera button, though setCameraEnabled(true)
		// can show it again.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			cameraButton.setVisibility(GONE);
		}

		pickerButton = (ImageButton) findViewById(R.id.photo_picker_button);
		pickerButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				pictureController.selectPicture(PhotoInputView.this);
			}
		});

		deleteButton = (ImageButton) findViewById(R.id.photo_delete_button);
		deleteButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				reset();
			}
		});
		// Nothing to delete yet; the button is enabled once content is set.
		deleteButton.setEnabled(false);

		progressBar = (ProgressBar) findViewById(R.id.photo_progress);
	}


	/**
	 * Returning false lets the child buttons show their pressed state at once, as this layout does
	 * not scroll.
	 */
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}


	public String getLabel() {
		return photoLabel.getText().toString();
	}


	public void setLabel(String label) {
		// The label also becomes the camera button's content description, even when it is empty.
		cameraButton.setContentDescription(label);
		// Null or empty hides the label row instead of leaving a blank line.
		if (TextUtils.isEmpty(label)) {
			photoLabel.setVisibility(GONE);
			photoLabel.setText("");
		}
		else {
			photoLabel.setVisibility(VISIBLE);
			photoLabel.setText(label);
		}
	}


	public void setLabelColor(int color) {
		photoLabel.setTextColor(color);
	}


	public void setLabelTextSize(float size) {
		photoLabel.setTextSize(size);
	}


	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		cameraButton.setEnabled(enabled);
		pickerButton.setEnabled(enabled);
		// Delete stays disabled while there is no content, even when the whole view is enabled.
		deleteButton.setEnabled(enabled && isContentSet());
	}


	/**
	 * Changes visibility, not the enabled state, so false removes the button from the layout.
	 */
	public void setCameraEnabled(boolean enabled) {
		if (enabled) {
			cameraButton.setVisibility(VISIBLE);
		}
		else {
			cameraButton.setVisibility(GONE);
		}
	}


	public void setPickerEnabled(boolean enabled) {
		if (enabled) {
			pickerButton.setVisibility(VISIBLE);
		}
		else {
			pickerButton.setVisibility(GONE);
		}
	}


	/**
	 * Any value other than PNG, compared case-insensitively, produces JPEG when encoding.
	 */
	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}


	public void setOutputMaxSize(int outputMaxSize) {
		this.outputMaxSize = outputMaxSize;
	}


	/**
	 * Passed to Bitmap.compress as the quality; PNG output ignores it.
	 */
	public void setOutputJpegQuality(int outputJpegQuality) {
		this.outputJpegQuality = outputJpegQuality;
	}


	public boolean isContentSet() {
		return CONTENT_SET_PROGRAMMATICALLY.equals(contentState) || CONTENT_SET_BY_USER.equals(contentState);
	}


	public String getContentState() {
		return contentState;
	}


	public String getBase64() {
		return base64;
	}


	/**
	 * The string is stored at once, so getBase64 returns it before the preview decode on the
	 * background task finishes; null or empty input is handled as a reset.
	 */
	public void setBase64(final String base64Content) {
		if (!TextUtils.isEmpty(base64Content)) {
			base64 = base64Content;
			new AsyncTask<Void, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Void... params) {
					byte[] imageBytes = Base64.decode(base64Content);
					return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
				}


				@Override
				protected void onPostExecute(Bitmap result) {
					// Clearing the URI makes any user pick still being processed discard its
					// result, since its captured URI no longer matches.
					photoUri = null;
					contentSet(CONTENT_SET_PROGRAMMATICALLY);
					photoContent.setImageBitmap(result);
					photoContent.setScaleType(ScaleType.FIT_CENTER);
					deleteButton.setEnabled(true);
				}
			}.execute();
		}
		else {
			reset();
		}
	}


	/**
	 * The URI is stored before processing so processPicture can capture it for this task.
	 */
	public void onPhotoTaken(Bitmap photo, Uri photoName) {
		photoUri = photoName;
		processPicture(photo);
	}


	/**
	 * The given bitmap is used only as the preview; the stored string is built from the image
	 * re-read through the URI, off the UI thread.
	 */
	private void processPicture(final Bitmap thumbnail) {
		// Identifies this task; onPostExecute compares it with the field to tell whether a newer
		// pick, a reset or setBase64 happened meanwhile.
		final Uri taskUri = photoUri;
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				// A spinner replaces the preview while the background work runs.
				photoContent.setVisibility(GONE);
				progressBar.setVisibility(VISIBLE);
			}


			@Override
			protected String doInBackground(Void... params) {
				Uri photoUri = taskUri;
				Bitmap readBitmap = null;
				// With a null URI nothing is read and the task returns null, yet onPostExecute
				// still shows the preview and marks the content as user-set.
				if (photoUri != null) {
					boolean success = false;
					// File URIs are read straight from their path through createThumbnail with
					// outputMaxSize, then applyExifRotation.
					if ("file".equals(photoUri.getScheme())) {
						String photoFile = photoUri.getPath();
						readBitmap = ImageUtils.createThumbnail(photoFile, outputMaxSize, true);
						if (readBitmap != null) {
							readBitmap = ImageUtils.applyExifRotation(readBitmap, photoFile);
						}
					}
					else if ("content".equals(photoUri.getScheme())) {
						// first try API >= 28
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							// Decodes at full size; outputMaxSize is not applied on this path or
							// the MediaStore one below.
							ImageDecoder.Source source = ImageDecoder.createSource(SAPApplication.getInstance().getContentResolver(), photoUri);
							try {
								readBitmap = ImageDecoder.decodeBitmap(source);
								success = true;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						// if not successful: read as (deprecated) Bitmap with MediaStore
						if (!success) {
							try {
								readBitmap = MediaStore.Images.Media.getBitmap(SAPApplication.getInstance().getContentResolver(), photoUri);
								if (readBitmap != null) {
									success = true;
								}
							} catch (IOException ioe) {
								ioe.printStackTrace();
							}
						}

						// if not successful: try path that is assumed to be present in a column
						if (!success) {
							// Asks the provider for the DATA column holding a file path; a
							// provider without it gives column index -1 and the next fallback
							// runs.
							Cursor cursor = SAPApplication.getInstance().getContentResolver().query(photoUri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
							if (cursor != null  && cursor.getCount() > 0) {
								cursor.moveToFirst();
								int pathColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
								if (pathColumn > -1) {
									String photoFile = cursor.getString(pathColumn);
									if (!TextUtils.isEmpty(photoFile)) {
										readBitmap = ImageUtils.createThumbnail(photoFile, outputMaxSize, true);
										if (readBitmap != null) {
											success = true;
										}
									}
								}
								// The cursor is closed on both the found and the empty branch.
								cursor.close();
							}
							else if (cursor != null) {
								cursor.close();
							}
						}

						// if not successful: read as InputStream and use BitmapFactory to decode
						if (!success) {
							try {
								byte[] imageData = IOUtils.streamToBytes(SAPApplication.getInstance().getContentResolver().openInputStream(photoUri));
								if (imageData != null) {
									BitmapFactory.Options options = new BitmapFactory.Options();
									// The first pass reads only the dimensions without allocating
									// pixels.
									options.inJustDecodeBounds = true;
									BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
									int imageWidth = options.outWidth;
									int imageHeight = options.outHeight;
									int imageSizeMax = Math.max(imageWidth, imageHeight);
									if (imageSizeMax > outputMaxSize) {
										int scaleFactor = 1;
										// Ratio of the longest side to the limit; for example
										// 3000x2000 with limit 800 gives 3.75.
										double maxRescaleFactor = imageSizeMax == imageWidth ? (double) imageWidth / (double) outputMaxSize : (double) imageHeight / (double) outputMaxSize;
										// Finds the smallest power of two not below the ratio, so
										// the decoded longest side never exceeds the limit: 1, 2,
										// 4 for 3.75, decoding to 750x500.
										while (scaleFactor < maxRescaleFactor) {
											// use powers of 2 to scale and scale down factor until it is smaller than maxRescaleFactor
											scaleFactor *= 2;
										}
										options.inSampleSize= scaleFactor;
										Logger.d(LOG_TAG, "creating bitmap for PhotoInput, longest side: " + outputMaxSize + " px (max size)");
									}
									else {
										Logger.d(LOG_TAG, "creating bitmap for PhotoInput, longest side: " + imageSizeMax + " px");
									}
									options.inJustDecodeBounds = false;
									options.inPurgeable = true;
									readBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
									if (readBitmap != null) {
										success = true;
									}
								}
							}
							catch (Exception e) {
								Logger.e(LOG_TAG, "Failed to read image", e);
							}
						}

						// if still not successful: try the path of the URI directly
						if (!success) {
							// Last resort treats the content URI's path as a file path.
							String photoFile = photoUri.getPath();
							if (photoFile != null) {
								readBitmap = ImageUtils.createThumbnail(photoFile, outputMaxSize, true);
								if (readBitmap != null) {
									readBitmap = ImageUtils.applyExifRotation(readBitmap, photoFile);
									success = true;
								}
							}
						}


						if (!success) {
							Logger.e(LOG_TAG, "Failed to read picture from photoinput");
						}

					}
					else {
						// readBitmap stays null here, so the task returns null.
						Logger.e(LOG_TAG, "unsupported scheme " + photoUri.getScheme() + " in image path of PhotoInput");
					}
				}

				if (readBitmap != null) {
					CompressFormat format = "PNG".equalsIgnoreCase(outputFormat) ? CompressFormat.PNG : CompressFormat.JPEG;
					ByteArrayOutputStream bos;
					try {
						bos = new ByteArrayOutputStream();
						readBitmap.compress(format, outputJpegQuality, bos);
						bos.flush();
						byte[] imageBytes = bos.toByteArray();
						StringBuffer strBuffer = new StringBuffer();
				        // Base64.encode appends the encoded text to the buffer.
				        Base64.encode(imageBytes, 0, imageBytes.length, strBuffer);
				        return strBuffer.toString();
					}
					catch (IOException e) {
						Logger.e(LOG_TAG, "error getting compressed image from PhotoInput", e);
						return null;
					}
				}
				return null;
			}


			@Override
			protected void onPostExecute(String result) {
				// The spinner is hidden and the preview restored even when the result is dropped
				// below.
				progressBar.setVisibility(GONE);
				photoContent.setVisibility(VISIBLE);
				// Reference comparison: a newer pick stores a different URI object, while reset
				// and setBase64 store null, so this stale result is ignored.
				if (photoUri != taskUri) {
					return;
				}
				// Stored before contentSet, so a listener calling getBase64 already sees the new
				// string.
				base64 = result;

				contentSet(CONTENT_SET_BY_USER);
				// The preview shows the bitmap from the controller, not the re-read image.
				photoContent.setImageBitmap(thumbnail);
				photoContent.setScaleType(ScaleType.FIT_CENTER);
				deleteButton.setEnabled(true);
			}
		}.execute();
	}

	public void onPictureSelected(Bitmap photo, Uri photoName) {
		Logger.d(LOG_TAG, "Bitmap timestamp: " + System.currentTimeMillis());
		photoUri = photoName;

		processPicture(photo);
	}


	/**
	 * The listener fires only on a real change, so a second user pick while already in the
	 * user-set state does not notify it.
	 */
	private void contentSet(String newState) {
		if (newState != null && !newState.equals(contentState)) {
			contentState = newState;
			if (listener != null) {
				listener.onContentChanged();
			}
		}
	}


	/**
	 * Clearing photoUri also invalidates any pick still being processed.
	 */
	public void reset() {
		photoUri = null;
		contentSet(CONTENT_SET_NONE);
		photoContent.setImageResource(R.drawable.photo_placeholder);
		photoContent.setScaleType(ScaleType.CENTER_INSIDE);
		deleteButton.setEnabled(false);
		// The listener already ran inside contentSet, so getBase64 called from it still returned
		// the old string.
		base64 = null;
	}


	public OnContentChangedListener getOnContentChangedListener() {
		return listener;
	}


	public void setOnContentChangedListener(OnContentChangedListener listener) {
		this.listener = listener;

	}

	public interface OnContentChangedListener {
		void onContentChanged();
	}
}
