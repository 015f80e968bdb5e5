/*
 * Shows a label above HTML content in a WebView whose container is capped at a percentage height.
 * A single tap on the WebView toggles a fullscreen button. A tap on that button hides it and opens
 * FullscreenFileActivity with the current HTML as bytes. setValue stores the HTML and loads it,
 * while getValue and isContentSet read the stored string.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.ui.activities.FullscreenFileActivity;

public class HtmlView extends LinearLayout {

	private static final String LOG_TAG = "HtmlView";
	
	private final int htmlViewHeight;
	
	private ImageView fullscreenButton;
	
	/**
	 * HTML last passed to setValue. It is null until then, and while null the fullscreen tap opens
	 * nothing.
	 */
	private String value;
	
	private TextView labelView;
	
	private WebView webView;
	
	public HtmlView(int htmlViewHeight, Context context) {
        super(context);
        
        this.htmlViewHeight = htmlViewHeight;
        
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.html_view, this, true);
        
        setOrientation(LinearLayout.VERTICAL);
        
        labelView = (TextView) findViewById(R.id.html_label);
        webView = (WebView) findViewById(R.id.webview);
		
		MaxHeightLinearLayout htmlLayout = (MaxHeightLinearLayout) findViewById(R.id.html_layout);
		htmlLayout.setMaxHeightPercentage(htmlViewHeight);

        fullscreenButton = (ImageView) findViewById(R.id.html_fullscreen);
        
        webView.setOnTouchListener(new OnSingleTapListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent ev) {
				
				// Each confirmed tap on the page switches the fullscreen button between shown and
				// gone.
				if ( fullscreenButton.getVisibility() == View.VISIBLE ) {
					fullscreenButton.setVisibility(View.GONE);
				}else{
					fullscreenButton.setVisibility(View.VISIBLE);
				}
				
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent ev) {
				return false;
			}
        	
        });
        
        fullscreenButton.setOnTouchListener(new OnSingleTapListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent ev) {
				
				fullscreenButton.setVisibility(View.GONE);
				
				// The HTML is sent as bytes in the platform default charset, with file type 2.
				// Without a value the tap only hides the button and returns false.
				if ( value != null ) {
					Intent intent = new Intent(HtmlView.this.getContext(), FullscreenFileActivity.class);
		            intent.putExtra("com.dalverix.android.sap.ui.activities.EXTRA_FILE_TYPE", 2);
		            intent.putExtra("com.dalverix.android.sap.ui.activities.EXTRA_FILE_DATA", value.getBytes());
		            
		            HtmlView.this.getContext().startActivity(intent);
		            
		            return true;
				}
				
				return false;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent ev) {
				return false;
			}
        	
		});
	}
	
	public String getLabel() {
    	return labelView.getText().toString();
    }
    
    public void setLabel(String label) {
    	// A null or empty label hides the label view and clears its text. Any other label takes
    	// its color from the "pageinput" style and its size and left padding from the input label
    	// dimensions, then is shown.
    	if ( TextUtils.isEmpty(label) ) {
    		labelView.setVisibility(View.GONE);
    		labelView.setText("");
    	}else{
    		SapStyle style = SAPApplication.getInstance().getPersistenceService().getStyle("pageinput");
    		
    		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.input_label_text_size));
    		labelView.setTextColor(SAPApplication.getInstance().getPersistenceService().getColor(style.getLabelTextColor()).getValue());
    		labelView.setPadding(getResources().getDimensionPixelSize(R.dimen.input_label_padding_left), 0, 0, 0);
			labelView.setVisibility(View.VISIBLE);
			labelView.setText(label);
    	}
    }
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
		
		// Encoding, wide viewport and an initial scale of 1 percent are set before the load so
		// that they apply to it.
		WebSettings webSettings = webView.getSettings();
		
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setUseWideViewPort(true);
		webView.setInitialScale(1);
		
		webView.loadDataWithBaseURL(null, value, "text/html", "utf-8", null);
	}
	
	public boolean isContentSet() {
		// False for both null and the empty string.
		return !TextUtils.isEmpty(value);
	}
}
