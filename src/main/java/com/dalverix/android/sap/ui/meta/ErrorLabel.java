/*
 * Builds a horizontal, centered banner made of an icon and a bold upper-case caption that reflect
 * the severity of a data service error. The error type code picks both the drawable and the
 * caption string, while the font size and text color come from the persistence service for the
 * given style.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.materials.dataservices.DataServiceError;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.services.PersistenceService;

import java.util.Locale;

public class ErrorLabel extends LinearLayout {

    public ErrorLabel(Context context, PersistenceService persistenceService, DataServiceError dsError, SapStyle style) {
        super(context);

        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        int vert_padding = getContext().getResources().getDimensionPixelSize(R.dimen.error_label_vpadding);
        setPadding(0, vert_padding, 0, vert_padding);

        // detect error type
        final String TYPE_INFO = "I";
        final String TYPE_WARNING = "W";

        // create ImageView as icon
        ImageView iconImageView = new ImageView(context);
        String errorType = dsError.getErrorType();

        String text;
        if (TYPE_INFO.equalsIgnoreCase(errorType)) {
            iconImageView.setImageResource(R.drawable.ds_backend_info);
            text = getResources().getString(R.string.info);
        } else if (TYPE_WARNING.equalsIgnoreCase(errorType)) {
            iconImageView.setImageResource(R.drawable.ds_backend_warning);
            text = getResources().getString(R.string.warning);
        } else {
            iconImageView.setImageResource(R.drawable.ds_backend_error);
            text = getResources().getString(R.string.error);
        }
        // Locale.US keeps upper-casing independent of the device locale; under Turkish rules, for
        // example, a lowercase i would become a dotted capital.
        text = text.toUpperCase(Locale.US);

        int horizontal_padding = getContext().getResources().getDimensionPixelSize(R.dimen.error_label_icon_padding);
        LayoutParams iconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconImageView.setLayoutParams(iconLayoutParams);
        // Padding on the icon is horizontal only, to space it from the text; vertical spacing
        // comes from the row padding set above.
        iconImageView.setPadding(horizontal_padding, 0, horizontal_padding, 0);

        // create TextView for informative text
        TextView errorText = new TextView(context);
        errorText.setText(text);
        errorText.setTextSize(persistenceService.getFontSize(style));
        errorText.setTypeface(errorText.getTypeface(), Typeface.BOLD);
        // The style's text color is resolved through the persistence service, and the resulting
        // int value is applied.
        errorText.setTextColor(persistenceService.getColor(style.getTextColor()).getValue());

        LayoutParams height = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorText.setLayoutParams(height);

        addView(iconImageView);
        addView(errorText);
    }
}
