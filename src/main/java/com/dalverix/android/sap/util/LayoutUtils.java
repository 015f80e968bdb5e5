/*
 * Static helpers for view sizing, layout-mode decisions and theme colors, and the class cannot be
 * instantiated. Sizes come from the passed Context or Resources, or from system-wide display
 * metrics. isTablet and getMaxButtonsPerFlowLayoutRow check multi-window mode first, then
 * isForcePhoneLayout, then a resource value; isCalendarViewShow skips the multi-window check. The
 * color helpers look up SapColor values through a PersistenceService to tint a button or build the
 * title gradient, and calculateAutoGradientColor and increaseSL derive colors in HSL space through
 * RGBColorUtils.
 */
package com.dalverix.android.sap.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.materials.themes.SapColor;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.services.PersistenceService;

import java.util.concurrent.atomic.AtomicInteger;

public final class LayoutUtils
{
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    private LayoutUtils()
    {
        super();
    }
    
    
    /**
     * Delegates to View.generateViewId, which hands out ids that do not collide with
     * resource-generated ids.
     */
    public static int generateViewId()
    {
        return View.generateViewId();
    }


    public static int getDefaultFontSize( Context context )
    {
        int fontSize;
        try
        {
            // Dividing the TextView's default text size in pixels by the density gives a dp-like
            // value, which is rounded and then increased by 2; for example, 28px at density 2.0
            // gives 14 + 2 = 16.
            final float scale = context.getResources().getDisplayMetrics().density;

            final TextView tv = new TextView( context );
            int textSize = Math.round( tv.getTextSize() / scale );
            fontSize = textSize + 2;
        }
        catch ( Exception e )
        {
            fontSize = 20; // in case of error, we take the current default font size as fallback
        }

        return fontSize;
    }


    public static int getSystemActionBarHeight( Context context )
    {
        int actionbarHeight = 0;
        // Resolves actionBarSize from the context's theme; getDimension returns pixels, or the
        // fallback 0 if the attribute has no value.
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes( new int[] { android.R.attr.actionBarSize } );
        actionbarHeight = (int) styledAttributes.getDimension( 0, 0 );
        // The TypedArray must be recycled after reading so that it can be reused.
        styledAttributes.recycle();

        return actionbarHeight;
    }
    
    
    public static int getDeviceSmallestScreenWidthDp() 
    {
        // Resources.getSystem() reports the whole device display, so the result does not change
        // with the window size or split screen.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The shorter side is divided by the density; for example, 1080x1920 pixels at density 3.0
        // gives 360.
        return (int)( Math.min( metrics.heightPixels, metrics.widthPixels ) / metrics.density );
    }
    
    
    public static int getCurrentScreenWidth( Resources resources )
    {
        // screenWidthDp is the width available in the current configuration, so it follows
        // orientation and window size; it is converted to pixels and truncated, for example 411dp
        // at density 2.625 gives 1078.
        return (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, resources.getConfiguration().screenWidthDp, resources.getDisplayMetrics() );
    }


    public static int getCurrentScreenHeight( Resources resources )
    {
        // Same conversion as getCurrentScreenWidth, applied to the configuration's available
        // height.
        return (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, resources.getConfiguration().screenHeightDp, resources.getDisplayMetrics() );
    }


    public static boolean isTablet( Context context )
    {
        // isInMultiWindowMode exists only from API 24 and only on an Activity, so any other
        // Context falls through to the checks below.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                context instanceof Activity &&
                ( (Activity) context ).isInMultiWindowMode() )
        {
            return true; // force tablet mode in split screen
        }
        else if ( isForcePhoneLayout() )
        {
            return false;
        }
        else
        {
            // The boolean resource is resolved for the context's current configuration.
            return context.getResources().getBoolean( R.bool.has_two_panes );
        }
    }


    /**
     * @return <code>true</code> if the device model requires a phone layout, <code>false</code> otherwise
     */
    public static boolean isForcePhoneLayout()
    {
        // The literal is the receiver, so a null Build.MODEL gives false instead of throwing.
        return "T1100G".equalsIgnoreCase( Build.MODEL ) || "T1100S".equalsIgnoreCase( Build.MODEL );
    }


    public static int getMaxButtonsPerFlowLayoutRow( Context context )
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                context instanceof Activity &&
                ( (Activity) context ).isInMultiWindowMode() )
        {
            return 4;
        }
        else if ( isForcePhoneLayout() )
        {
            return 2;
        }
        else
        {
            // Outside split screen and the forced phone models, the row limit comes from the
            // integer resource for the current configuration.
            return context.getResources().getInteger( R.integer.input_button_flow_max_items_per_row );
        }
    }
    
    
    /**
     * Each color is chosen on its own: the extended style's value wins when set, otherwise the
     * base style's value is used. For example, an extended style with only a text color takes its
     * background from defaultStyle. Colors the service reports as missing are skipped, and when
     * both styles are null the button is left unchanged.
     */
    public static void applyButtonColors( AppCompatButton button, SapStyle defaultStyle, SapStyle defaultStyleExtended, PersistenceService persistenceService )
    {
        Integer bgColor = null;
        Integer textColor = null;

        if ( defaultStyleExtended != null )
        {
            if ( defaultStyleExtended.getBackgroundColor() != null )
            {
                SapColor sapBgColor = persistenceService.getColor( defaultStyleExtended.getBackgroundColor() );
                // A color that PersistenceService cannot resolve comes back named
                // "ErrorColorDefinitionMissing"; its value is ignored so that the button's
                // existing color remains.
                if ( !"ErrorColorDefinitionMissing".equals( sapBgColor.getName() ) )
                    bgColor = sapBgColor.getValue();
            }
            else if ( defaultStyle != null )
            {
                SapColor sapBgColor = persistenceService.getColor( defaultStyle.getBackgroundColor() );
                if ( !"ErrorColorDefinitionMissing".equals( sapBgColor.getName() ) )
                    bgColor = sapBgColor.getValue();
            }

            if ( defaultStyleExtended.getTextColor() != null )
            {
                SapColor sapTextColor = persistenceService.getColor( defaultStyleExtended.getTextColor() );
                if ( !"ErrorColorDefinitionMissing".equals( sapTextColor.getName() ) )
                    textColor = sapTextColor.getValue();
            }
            else if ( defaultStyle != null )
            {
                SapColor sapTextColor = persistenceService.getColor( defaultStyle.getTextColor() );
                if ( !"ErrorColorDefinitionMissing".equals( sapTextColor.getName() ) )
                    textColor = sapTextColor.getValue();
            }
        }
        else if ( defaultStyle != null )
        {
            SapColor sapBgColor = persistenceService.getColor( defaultStyle.getBackgroundColor() );
            if ( !"ErrorColorDefinitionMissing".equals( sapBgColor.getName() ) )
                bgColor = sapBgColor.getValue();

            SapColor sapTextColor = persistenceService.getColor( defaultStyle.getTextColor() );
            if ( !"ErrorColorDefinitionMissing".equals( sapTextColor.getName() ) )
                textColor = sapTextColor.getValue();
        }
        
        if ( bgColor != null )
        {
            // A single empty state set matches every state, so the tint is the same whether the
            // button is pressed, focused or disabled.
            ViewCompat.setBackgroundTintList( button, new ColorStateList( 
                    new int[][]{ 
                        new int[0] },
                    new int[]{
                        bgColor } )
                    );
        }

        if ( textColor != null )
        {
            // The button's current disabled text color is kept, falling back to its default color,
            // so the style color only changes the enabled state.
            int colorDisabled = button.getTextColors().getColorForState( new int[] { -android.R.attr.state_enabled }, button.getTextColors().getDefaultColor() );

            // A ColorStateList uses the first entry that matches, so enabled buttons get the style
            // color and disabled buttons get colorDisabled.
            button.setTextColor( new ColorStateList( new int[][] { 
                    { android.R.attr.state_enabled } , 
                    { -android.R.attr.state_enabled } }, 
                    new int[] { 
                        textColor, 
                        colorDisabled } ) );
        }
    }
    
    
    /**
     * Builds the title background from the "titlebar" style. If the end color is named
     * NO_AUTO_GRADIENT under either package name, the start color fills the whole drawable. If the
     * end color equals the start color, the end color is derived with calculateAutoGradientColor.
     * Otherwise both colors are used as given. The array puts endColor first, so it appears at the
     * top and startColor at the bottom.
     */
    public static GradientDrawable getThemedTitleGradientBackground( PersistenceService persistenceService )
    {
        // determine correct colors of gradient
        final SapStyle titleStyle = persistenceService.getStyle( "titlebar" );
        final int defaultStartColor = persistenceService.getColor( titleStyle.getBackgroundColor() ).getValue();
        SapColor endSapColor = persistenceService.getColor( titleStyle.getBackgroundColorGradient() );
        int defaultEndColor = endSapColor.getValue();

        int startColor;
        int endColor;

        if ( "com.dalverix.android.sap.materials.themes.NO_AUTO_GRADIENT".equalsIgnoreCase( endSapColor.getName() ) || "com.dalverix.sap.shared.materials.themes.NO_AUTO_GRADIENT".equalsIgnoreCase( endSapColor.getName() ) ) // no gradient requested, use the start color only
        {
            startColor = defaultStartColor;
            endColor = defaultStartColor;
        }
        else if ( defaultStartColor == defaultEndColor )
        {
            startColor = defaultStartColor;
            endColor = calculateAutoGradientColor( defaultStartColor );
        }
        else
        {
            startColor = defaultStartColor;
            endColor = defaultEndColor;
        }

        // create gradient
        return new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] { endColor, startColor } );
    }
    
    
    /**
     * Adds 0.3 to the saturation and 0.2 to the lightness, each capped at 1; for example, s=0.5
     * and l=0.4 become s=0.8 and l=0.6.
     */
    public static int calculateAutoGradientColor( int color )
    {
        final double lightIncrease = 0.2;
        final double saturationIncrease = 0.3;

        int colorCopy = color;        
        return increaseSL( colorCopy, saturationIncrease, lightIncrease );
    }
    
    
    /**
     * Pure white becomes light gray, because blending white over white would leave it unchanged.
     * Any other color is blended under white at alpha 0x88; for example, opaque black becomes
     * 0xFF888888.
     */
    public static int calculcateFocusColor( int color )
    {
        int focusColor;

        if ( color == Color.WHITE )
        {
            focusColor = Color.LTGRAY;
        }
        else
        {
            focusColor = RGBColorUtils.alphaBlend( color, Color.argb( 0x88, 255, 255, 255 ) );
        }
        
        return focusColor;        
    }
    
    
    /**
     * Increase saturation and lightness of ARGB color in HSL color space
     */
    private static int increaseSL( int color, double sIncrease, double lIncrease )
    {
        // Both arrays are ordered alpha, red, green, blue and alpha, hue, saturation, lightness,
        // so indexes 2 and 3 in the HSL array are saturation and lightness.
        final int[] rgbComponents = RGBColorUtils.color2argbComponents( color );

        double[] ahslComponents = RGBColorUtils.argb2ahsl( rgbComponents[0], rgbComponents[1], rgbComponents[2], rgbComponents[3] );

        double saturation = Math.min( 1d, ahslComponents[2] + sIncrease );
        double lightness = Math.min( 1d, ahslComponents[3] + lIncrease );

        ahslComponents[2] = saturation;
        ahslComponents[3] = lightness;

        final int[] newRgbComponents = RGBColorUtils.ahsl2argb( ahslComponents[0], ahslComponents[1], ahslComponents[2], ahslComponents[3] );

        return RGBColorUtils.argbComponents2color( newRgbComponents );
    }

    
    /**
     * Sets the list's height to the total height of all rows plus the dividers between them, so
     * that every row fits without scrolling. For example, 3 rows of 48px with a 2px divider give
     * 148.
     */
    public static void setDynamicHeight( ListView listView )
    {
        ListAdapter adapter = listView.getAdapter();

        // Without an adapter there is nothing to measure, and the layout params are left
        // unchanged.
        if ( adapter == null )
        {
            return;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 300dp converted to pixels is the maximum width each row is measured against.
        float dimension = listView.getResources().getDisplayMetrics().density * 300;
        int height = 0;
        for ( int i = 0; i < adapter.getCount(); i++ )
        {
            // Each row view is created fresh, because no convertView is passed, and its height is
            // measured without a limit.
            View childView = adapter.getView( i, null, listView );
            childView.measure( View.MeasureSpec.makeMeasureSpec( (int) dimension, View.MeasureSpec.AT_MOST ), View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ) );
            height += childView.getMeasuredHeight();
        }
        // Counts one divider fewer than rows; Math.max keeps an empty adapter at height 0.
        params.height = height + ( listView.getDividerHeight() * Math.max( 0, adapter.getCount() - 1 ) );
        listView.setLayoutParams( params );
        listView.requestLayout();
    }
    
    
    /**
     * The Euclidean distance in pixels is truncated to an int before it is converted to dp; for
     * example, (0,0) to (300,400) is 500px, which is 250 at 320 dpi.
     */
    public static int distance( float x1, float y1, float x2, float y2, Context context )
    {
        float x = x1 - x2;
        float y = y1 - y2;
 
        int distance = convertPixelsToDp( (int) Math.sqrt( ( x * x ) + ( y * y ) ), context );
       
        return distance;             
    }    
    
    
    /**
     * Converts DP to pixels based on the display density.
     */    
    public static int convertDpToPixel( int dp, Context context ){
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Integer math with the multiplication first, truncated toward zero; for example, 10dp at
        // 480 dpi gives 30.
        return dp * dpi/ 160;
    }


    public static int convertPixelsToDp( int px, Context context )
    {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Truncates toward zero; for example, 45px at 320 dpi gives 22, not 22.5.
        return px * 160 / dpi;
    }
    
    
    public static int getThemeColor( Context context )
    {
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so references are followed to the final colorPrimary value in the
        // context's theme.
        context.getTheme().resolveAttribute( R.attr.colorPrimary, typedValue, true );
        int color = typedValue.data;

        return color;
    }


    public static boolean isCalendarViewShow()
    {
        if ( isForcePhoneLayout() )
        {
            return false;
        }
        else
        {
            // Reads from the application's resources rather than from a passed context, so the
            // result follows the application's configuration.
            return SAPApplication.getInstance().getResources().getBoolean( R.bool.date_picker_has_calendar );
        }
    }
}
