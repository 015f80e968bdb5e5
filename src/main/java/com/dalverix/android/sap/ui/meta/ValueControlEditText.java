/*
 * Text field that stays scrollable by touch when disabled or when its text exceeds a line limit,
 * and that lets listeners learn when a value counts as entered. setMaxLines stores the limit
 * locally, and both touch overrides read it; -1 means no limit has been set through this class.
 * valueEntered is not triggered internally, so callers decide when to call it.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

public class ValueControlEditText extends TextInputEditText
{

  /**
   * Holds the last value passed to setMaxLines. dispatchTouchEvent acts on any value from 0 up,
   * while onTouchEvent needs at least 1.
   */
  private int maxLines = -1;
  private List<OnValueEnteredListener> listeners = new ArrayList<>();

  public ValueControlEditText( Context context )
  {
    super( context );
  }

  public ValueControlEditText( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }

  public ValueControlEditText( Context context, AttributeSet attrs, int defStyleAttr )
  {
    super( context, attrs, defStyleAttr );
  }

  @Override
  public boolean dispatchTouchEvent( MotionEvent event )
  {
    // A disabled field with a line limit is briefly enabled, but kept not focusable,
    // so it receives the touch (e.g. for scrolling) without bringing up the keyboard.
    if ( maxLines > -1 && !isEnabled() )
    {
      boolean isFocusable = isFocusable();
      // Focusability is saved before and restored after the dispatch, so the field keeps its
      // original state once the touch has been handled.
      setEnabled( true );
      setFocusable( false );
      boolean result = super.dispatchTouchEvent( event );
      setEnabled( false );
      setFocusable( isFocusable );
      return result;
    }

    return super.dispatchTouchEvent( event );
  }

  @Override
  public boolean onTouchEvent( MotionEvent event )
  {
    // Keep the parent from intercepting the touch while the text has more lines than shown
    if ( maxLines > 0 && getLineCount() > maxLines )
    {
      if ( getParent() != null )
        getParent().requestDisallowInterceptTouchEvent( true );
    }

    return super.onTouchEvent( event );
  }

  @Override
  public void setMaxLines( int maxLines )
  {
    super.setMaxLines( maxLines );
    this.maxLines = maxLines;
  }

  /**
   * Sends the current text to each listener in the order they were added.
   */
  public void valueEntered()
  {
    for ( int i = 0; i < listeners.size(); i++ )
    {
      listeners.get( i )
          .onValueEntered( getText().toString() );
    }
  }

  public void addOnValueEnteredListener( OnValueEnteredListener listener )
  {
    // A listener that is already present (by equals) is not added again, so it is notified only
    // once.
    if ( !listeners.contains( listener ) )
      listeners.add( listener );
  }

  public void removeOnValueEnteredListener( OnValueEnteredListener listener )
  {
    listeners.remove( listener );
  }

  public interface OnValueEnteredListener
  {
    void onValueEntered( String value );
  }

}
