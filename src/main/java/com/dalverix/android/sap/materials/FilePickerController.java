package com.dalverix.android.sap.materials;

import android.net.Uri;

/**
 * Starts a file selection and reports the result through a callback.
 */
public interface FilePickerController
{

	void selectFile( FilePickerCallback callback );

	interface FilePickerCallback
	{

		/**
		 * Gets the picked uri along with its display name and the size of a cached copy.
		 */
		void onFileSelected( Uri uri, String displayName, long cacheFileSize );
	}
}
