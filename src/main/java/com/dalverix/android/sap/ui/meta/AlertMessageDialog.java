/*
 * Builds a cancelable alert dialog whose only content is a padded text message centered in a
 * vertical LinearLayout, with one neutral button labelled from the ok string resource. The dialog
 * is its own listener for that button, so a press just lets the platform dismiss it. setMessage
 * changes the text later through the kept TextView.
 */
package com.dalverix.android.sap.ui.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;

public class AlertMessageDialog extends AlertDialog implements DialogInterface.OnClickListener{
	
	private TextView messageView;
	private LinearLayout mainLayout;
	
	public AlertMessageDialog(Context context, float textSize, String message){
		super(context);
		setCancelable(true);
		
		mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(params);
		mainLayout.setGravity(Gravity.CENTER);
		this.setView(mainLayout);
		
		messageView = new TextView(context);
		messageView.setText(message);
		// The padding comes from a dimension resource already converted to pixels and is applied
		// equally on all four sides.
		int padding = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_padding);
		messageView.setPadding(padding, padding, padding, padding);
		messageView.setTextSize(textSize);
		mainLayout.addView(messageView);
		
		this.setButton(BUTTON_NEUTRAL, context.getResources().getString(R.string.ok), this);
		
	}
	
	public void setMessage(String text){
		messageView.setText(text);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
