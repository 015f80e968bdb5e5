package com.dalverix.android.sap.materials;

import android.graphics.Bitmap;
import android.net.Uri;

import com.dalverix.android.sap.ui.meta.PhotoInputView;

/**
 * Takes a photo with the camera or picks a picture from the album and hands it to the photo input.
 */
public interface PictureController
{

	void takePhoto( PhotoInputView photoInputView );

	void selectPicture( PhotoInputView photoInputView );

	interface PictureCallback
	{

		void onPhotoTaken( Bitmap photo, Uri photoName );

		void onPictureSelected( Bitmap photo, Uri photoName );
	}
}
