/*
 * Builds one horizontal row for a single DataServiceErrorDetail: an icon chosen by the detail's
 * type, followed by its message text. The background colour, text colour and font size all come
 * from the "box" style, looked up through the application's persistence service. The icon is
 * scaled down to the text size so that icon and text fit one line height.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.materials.dataservices.DataServiceErrorDetail;
import com.dalverix.android.sap.materials.themes.SapStyle;

/**
 *
 * UI layout to display a single error detail message with an icon for its type.
 * 
 */
public class ErrorDetailMessageLineLayout extends LinearLayout {

    private ImageView errorTypeIconView;
    private TextView errorMessageTextView;

    public ErrorDetailMessageLineLayout(Context context, DataServiceErrorDetail errorDetail) {
        super(context);

        SapStyle boxStyle = SAPApplication.getInstance().getPersistenceService().getStyle("box");

        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(SAPApplication.getInstance().getPersistenceService()
                .getColor(boxStyle.getBackgroundColor()).getValue());

        // With a null detail, the row is still created with the box background but holds no
        // children.
        if (errorDetail != null) {
            errorMessageTextView = new TextView(context);
            errorMessageTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            errorMessageTextView.setText(errorDetail.getMessage());
            errorMessageTextView.setTextSize(SAPApplication.getInstance().getPersistenceService().getFontSize(boxStyle));
            errorMessageTextView.setGravity(Gravity.LEFT);
            errorMessageTextView.setTextColor(SAPApplication.getInstance().getPersistenceService()
                    .getColor(boxStyle.getTextColor()).getValue());

            // icon showing the message type
            errorTypeIconView = new ImageView(context);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            errorTypeIconView.setLayoutParams(lp);
            // The padding is in raw pixels, not density-scaled, and nudges the icon down and away
            // from the text.
            errorTypeIconView.setPadding(0, 3, 5, 0);

            String type = errorDetail.getType();
            Bitmap bitmap;

            // Type matching ignores case: "I" and "W" pick the info and warning icons, and any
            // other type, null included, gets the error icon.
            if ("I".equalsIgnoreCase(type)) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ds_backend_info);
            } else if ("W".equalsIgnoreCase(type)) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ds_backend_warning);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ds_backend_error);
            }

            // scale the icon down to the text height
            if (bitmap.getHeight() > errorMessageTextView.getPaint().getTextSize()) {
                int size = (int) Math.ceil(errorMessageTextView.getPaint().getTextSize());
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * size / bitmap.getHeight(), size, true);
            }

            errorTypeIconView.setImageBitmap(bitmap);

            // Adding the icon first puts it to the left of the message.
            addView(errorTypeIconView);
            addView(errorMessageTextView);
        }
    }
}
