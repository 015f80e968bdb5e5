/*
 * Dialog preference that hands its dialog view and the confirming close to an optional listener.
 * onBindDialogView keeps the bound view and forwards it, and a positive close passes that same
 * view to onActionInvoked so the listener can read whatever the user entered. A negative close
 * notifies no one.
 */
package com.dalverix.android.sap.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalverix.android.sap.ui.preferences.appcompat.DialogPreference;

public class ActionPreference extends DialogPreference
{

  private View dialogView;
  private OnActionInvokedListener listener;

  public ActionPreference( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
  }

  public ActionPreference( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }

  @Override
  protected void onBindDialogView( View view )
  {
    super.onBindDialogView( view );

    // Kept so that onDialogClosed and getDialogView can reach the view after binding; it holds the
    // most recently bound view.
    dialogView = view;

    if ( listener != null )
    {
      listener.onBindDialogView( view );
    }
  }

  @Override
  protected void onDialogClosed( boolean positiveResult )
  {
    super.onDialogClosed( positiveResult );

    if ( positiveResult )
    {
      if ( listener != null )
      {
        listener.onActionInvoked( this, dialogView );
      }
    }
  }

  public View getDialogView()
  {
    return dialogView;
  }

  /**
   * A listener set after the dialog view is bound misses that bind call but still receives
   * onActionInvoked.
   */
  public void setOnActionInvokedListener( OnActionInvokedListener listener )
  {
    this.listener = listener;
  }

  public interface OnActionInvokedListener
  {
    void onActionInvoked( ActionPreference actionPreference, View dialogView );

    void onBindDialogView( View dialogView );
  }

}
