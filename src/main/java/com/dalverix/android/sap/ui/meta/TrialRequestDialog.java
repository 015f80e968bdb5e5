/*
 * Shows a fixed, non-cancelable form dialog that collects data for a trial license request and
 * hands the result to a caller-supplied callback. The constructor builds the whole view tree in
 * code: a privacy notice, three text fields each wrapped in a TextInputLayout, a duration label
 * and a spinner of three period strings, all inside a ScrollView. Button handling is wired in
 * onShow, because the buttons only exist once the dialog is shown. OK with all three texts
 * non-empty reports the values and dismisses the dialog; otherwise the callback is told and the
 * dialog stays open.
 */
package com.dalverix.android.sap.ui.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.textfield.TextInputLayout;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.util.LayoutUtils;

public class TrialRequestDialog extends AlertDialog
    implements DialogInterface.OnClickListener,
    DialogInterface.OnShowListener

{
  private LinearLayout dialogLayout;

  private EditText fullNameEditText;
  private EditText customerEditText;
  private EditText emailEditText;
  private Spinner trialPeriodSpinner;
  /**
   * Must be non-null, since both button handlers call it without a check.
   */
  private TrialRequestDialogCallback callback;

  public TrialRequestDialog( Context context, final TrialRequestDialogCallback callback )
  {
    super( context );
    this.callback = callback;

    // Back press and outside touches do not close the dialog, so the two buttons are the only
    // exits, and both notify the callback.
    setCancelable( false );

    if ( LayoutUtils.isTablet( context ) )
    {
      setTitle( R.string.request_trial );
    }
    else
    {
      setTitle( R.string.request_trial_license );
    }

    this.dialogLayout = new LinearLayout( context );

    dialogLayout.setOrientation( LinearLayout.VERTICAL );
    dialogLayout.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
    setView( dialogLayout );

    int verticalTrialRequestScrollViewPadding = getContext().getResources().getDimensionPixelSize( R.dimen.trial_request_dialog_scroll_vpadding );
    int horizontalTrialRequestScrollViewPadding = getContext().getResources().getDimensionPixelSize( R.dimen.trial_request_dialog_scroll_hpadding );

    ScrollView scroll = new ScrollView( context );
    // A weight of 1 lets the scroll view take the remaining height of the vertical dialog layout,
    // so long content scrolls instead of pushing the buttons off screen.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1 );
    scroll.setLayoutParams( params );
    scroll.setPadding( horizontalTrialRequestScrollViewPadding, verticalTrialRequestScrollViewPadding, horizontalTrialRequestScrollViewPadding, verticalTrialRequestScrollViewPadding );
    dialogLayout.addView( scroll );

    LinearLayout scrollLayout = new LinearLayout( context );
    scrollLayout.setOrientation( LinearLayout.VERTICAL );
    scrollLayout.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
    scrollLayout.setGravity(Gravity.CENTER);
    scroll.addView( scrollLayout );

    TextView infoTextView = new TextView( context );
    infoTextView.setText( R.string.trial_privacy_information );
    // A 10 dp gap below the notice, converted to pixels because setPadding takes pixels.
    infoTextView.setPadding( 0, 0, 0, LayoutUtils.convertDpToPixel( 10, getContext() ) );
    scrollLayout.addView( infoTextView );

    fullNameEditText = new AppCompatEditText( context );
    fullNameEditText.setHint( R.string.request_fullname );
    TextInputLayout fullNameInputLayout = new TextInputLayout( context );
    fullNameInputLayout.addView( fullNameEditText );
    scrollLayout.addView( fullNameInputLayout );

    customerEditText = new AppCompatEditText( context );
    customerEditText.setHint( R.string.request_customer_name );
    TextInputLayout customerInputLayout = new TextInputLayout( context );
    customerInputLayout.addView( customerEditText );
    scrollLayout.addView( customerInputLayout );

    emailEditText = new AppCompatEditText( context );
    emailEditText.setHint( R.string.request_customer_email );
    TextInputLayout emailEditTextInputLayout = new TextInputLayout( context );
    emailEditTextInputLayout.addView( emailEditText );
    scrollLayout.addView( emailEditTextInputLayout );

    int horizontalTrialRequestDurationViewPadding = getContext().getResources().getDimensionPixelSize( R.dimen.trial_request_dialog_label_padding_left );

    TextView trialRequestDialogDurationLabel = new TextView( context );
    trialRequestDialogDurationLabel.setText( R.string.request_duration );
    // The dimension is already resolved to pixels, so the unit is given as PX; the default unit,
    // scaled pixels, would scale it a second time.
    trialRequestDialogDurationLabel.setTextSize( TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize( R.dimen.input_label_text_size ) );
    trialRequestDialogDurationLabel.setGravity( Gravity.LEFT );
    trialRequestDialogDurationLabel.setPadding( horizontalTrialRequestDurationViewPadding, 0, 0, 0 );
    scrollLayout.addView( trialRequestDialogDurationLabel );

    // The spinner items are display strings, and the selected string is passed unchanged to
    // trialRequested, so the callback receives the localized period text rather than a number.
    ArrayAdapter<String> adapter = new ArrayAdapter<>( context, R.layout.array_adapter_view, new String[] { context.getResources().getString( R.string.trial_30_days ), context.getResources().getString( R.string.trial_60_days ), context.getResources().getString( R.string.trial_90_days ) } );
    adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

    // The layout's root must be an AppCompatSpinner or this cast fails. Inflating with a null
    // parent means addView below applies the vertical LinearLayout defaults: match width, wrap
    // height.
    trialPeriodSpinner = (AppCompatSpinner) LayoutInflater.from( context ).inflate( R.layout.spinner_underlined, null );
    trialPeriodSpinner.setAdapter( adapter );
    trialPeriodSpinner.setPromptId( R.string.request_duration );
    scrollLayout.addView( trialPeriodSpinner );

    // These dialog-level listeners only reach the no-op onClick; the real handlers replace the
    // Button listeners in onShow.
    setButton( DialogInterface.BUTTON_POSITIVE, context.getResources().getString( android.R.string.ok ), this );
    setButton( DialogInterface.BUTTON_NEGATIVE, context.getResources().getString( android.R.string.cancel ), this );
    setOnShowListener( this );
  }

  @Override
  public void onShow( DialogInterface dialog )
  {
    // A listener set directly on the Button bypasses AlertDialog's automatic dismiss, which is
    // what lets the dialog stay open on incomplete input.
    Button positiveButton = getButton( AlertDialog.BUTTON_POSITIVE );
    positiveButton.setOnClickListener( new View.OnClickListener()
    {
      @Override
      public void onClick( View v )
      {
        // TextUtils.isEmpty only checks for zero length, so a field holding only spaces counts as
        // filled.
        if ( !TextUtils.isEmpty( fullNameEditText.getText()
            .toString() ) && !TextUtils.isEmpty( customerEditText.getText()
            .toString() ) && !TextUtils.isEmpty( emailEditText.getText()
            .toString() ) )
        {
          callback.trialRequested( fullNameEditText.getText()
              .toString(), customerEditText.getText()
              .toString(), emailEditText.getText()
              .toString(), (String) trialPeriodSpinner.getSelectedItem() );
          dismiss();
        }
        else
        {
          // No dismiss here, so the user can complete the form and press OK again.
          callback.notAllFieldsFilledOut();
        }
      }
    } );

    Button negativeButton = getButton( AlertDialog.BUTTON_NEGATIVE );
    negativeButton.setOnClickListener( new View.OnClickListener()
    {
      @Override
      public void onClick( View v )
      {
        callback.trialRequestCancelled();
        // cancel rather than dismiss, so any OnCancelListener also fires after the callback.
        cancel();
      }
    } );
  }

  /**
   * Required by the listener passed to setButton. It stays empty because onShow overrides both
   * button clicks.
   */
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    // do nothing
  }

  public interface TrialRequestDialogCallback
  {
    void notAllFieldsFilledOut();

    void trialRequested( String name, String customer, String emailAddress, String trialPeriod );

    void trialRequestCancelled();
  }

}
