package com.dalverix.android.sap.ui.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.materials.SummarySignature;

import java.io.ByteArrayOutputStream;

/**
 * Signature pad for one signature of a summary input. Saving stores the drawing in the signature
 * as a PNG or JPEG image, no larger than its maximum size, or no image when the pad is empty.
 */
public class SignatureDialog extends AlertDialog {

	/**
	 * Called after the signature's image was saved.
	 */
	public interface SignatureDialogCallback {
		void onSignatureSaved();
	}

	private final SignaturePad signaturePad;

	public SignatureDialog(Context context, final SummarySignature signature, final SignatureDialogCallback callback) {
		super(context);
		setTitle(signature.getDescription());

		signaturePad = new SignaturePad(context);
		if (signature.getSignatureImage() != null)
			signaturePad.image = BitmapFactory.decodeByteArray(signature.getSignatureImage(), 0, signature.getSignatureImage().length);
		signaturePad.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, context.getResources().getDisplayMetrics())));
		setView(signaturePad);

		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (dialog, which) -> {
			signature.setSignatureImage(signaturePad.toImage(signature));
			callback.onSignatureSaved();
		});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog, which) -> {
		});
		setButton(BUTTON_NEUTRAL, context.getString(R.string.clear), (dialog, which) -> {
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing keeps the dialog open, so a new signature can be drawn at once.
		getButton(BUTTON_NEUTRAL).setOnClickListener(v -> signaturePad.clear());
	}

	/**
	 * Draws the finger's strokes in black on white, over the image saved before, if any.
	 */
	private static class SignaturePad extends View {

		private final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Bitmap image;
		private boolean drawn;

		SignaturePad(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics()));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getHistorySize(); i++)
					path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
				path.lineTo(event.getX(), event.getY());
				drawn = true;
				break;
			case MotionEvent.ACTION_UP:
				path.lineTo(event.getX(), event.getY());
				drawn = true;
				break;
			default:
				return false;
			}
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.WHITE);
			if (image != null)
				canvas.drawBitmap(image, null, new Rect(0, 0, getWidth(), getHeight()), null);
			canvas.drawPath(path, paint);
		}

		void clear() {
			path.reset();
			image = null;
			drawn = false;
			invalidate();
		}

		/**
		 * The pad as compressed image bytes in the signature's format, its longest side scaled
		 * down to the signature's maximum size; null when nothing is on the pad.
		 */
		byte[] toImage(SummarySignature signature) {
			if (!drawn && image == null || getWidth() == 0 || getHeight() == 0)
				return null;
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			draw(new Canvas(bitmap));
			int maxSize = signature.getMaxSize();
			if (maxSize > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSize) {
				float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
						Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			CompressFormat format = "png".equalsIgnoreCase(signature.getFormat()) ? CompressFormat.PNG : CompressFormat.JPEG;
			bitmap.compress(format, signature.getJpegQuality(), bos);
			return bos.toByteArray();
		}
	}
}
