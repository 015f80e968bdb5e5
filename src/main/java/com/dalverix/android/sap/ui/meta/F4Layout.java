/*
 * Wraps an inflated row that holds a text field plus clear and select buttons, and exposes those
 * three views so callers can attach their own listeners. setText keeps the clear button's
 * visibility tied to whether there is any text.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dalverix.android.sap.R;

public class F4Layout extends LinearLayout {

    private final ImageButton clearButton;
    private final EditText f4EditText;
    private final ImageButton f4Button;

    public F4Layout(Context context) {
        super(context);

        // Attaching to this layout puts the inflated children directly inside it, so the
        // findViewById lookups below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.f4, this, true);
        setOrientation(LinearLayout.HORIZONTAL);

        clearButton = (ImageButton) findViewById(R.id.f4_clear);
        f4EditText = (EditText) findViewById(R.id.f4_editText);
        f4Button = (ImageButton) findViewById(R.id.f4_select);
    }

    public EditText getF4EditText() {
        return f4EditText;
    }

    public ImageButton getClearButton() {
        return clearButton;
    }

    public ImageButton getF4Button() {
        return f4Button;
    }

    public String getText() {
        return f4EditText.getText().toString();
    }

    /**
     * Only this path updates the clear button: null or "" hides it and "X1" shows it. Writing
     * through getF4EditText directly leaves the button's visibility unchanged.
     */
    public void setText(String value) {
        f4EditText.setText(value);
        clearButton.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
    }

}
