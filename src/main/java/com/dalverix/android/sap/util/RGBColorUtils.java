package com.dalverix.android.sap.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalverix.android.sap.logging.Logger;

/**
 * Utilities for the handling of color values.
 * 
 */
public final class RGBColorUtils
{
    private static final String LOG_TAG = "RGBColorUtils";


    /**
     * Shade factors for shadeMaterialColor: positive values move toward white, negative ones
     * toward black, and 500 leaves the color unchanged. The A shades reuse the matching numbered
     * values.
     */
    public static final float MATERIAL_PALETTE_50 = 0.9f;

    public static final float MATERIAL_PALETTE_100 = 0.7f;

    public static final float MATERIAL_PALETTE_200 = 0.5f;

    public static final float MATERIAL_PALETTE_300 = 0.333f;

    public static final float MATERIAL_PALETTE_400 = 0.166f;

    public static final float MATERIAL_PALETTE_500 = 0.0f;

    public static final float MATERIAL_PALETTE_600 = -0.125f;

    public static final float MATERIAL_PALETTE_700 = -0.25f;

    public static final float MATERIAL_PALETTE_800 = -0.375f;

    public static final float MATERIAL_PALETTE_900 = -0.5f;

    public static final float MATERIAL_PALETTE_A100 = 0.7f;

    public static final float MATERIAL_PALETTE_A200 = 0.5f;

    public static final float MATERIAL_PALETTE_A400 = 0.166f;

    public static final float MATERIAL_PALETTE_A700 = -0.25f;

    private RGBColorUtils()
    {
        super();
    }


    /**
     * Split a int color value into its single pieces
     */
    public static int[] color2argbComponents( int argb )
    {
        final int[] result = new int[4];

        // Shift binds tighter than the mask. The mask removes the sign bits that the arithmetic
        // shift copies in when alpha is 128 or more.
        result[0] = argb >> 24 & 0xFF; // alpha
        result[1] = argb >> 16 & 0xFF; // red
        result[2] = argb >> 8 & 0xFF;  // green
        result[3] = argb & 0xFF;       // blue

        return result;
    }


    /**
     * Assemble int color value from its single pieces.
     */
    public static int argbComponents2color( int[] argbComponents )
    {
        // Components are not masked, so each must lie in 0..255 or it spills into its neighbour.
        return argbComponents[0] << 24 | argbComponents[1] << 16 | argbComponents[2] << 8 | argbComponents[3];
    }


    /**
     * Returns {alpha, hue, saturation, lightness}, all in 0..1. Black returns early with hue and
     * saturation 0, and greys get saturation 0.
     */
    public static double[] argb2ahsl( int a, int r, int g, int b )
    {
        double h = 0;
        double s = 0;
        double l = 0;

        double rd = r / 255.0;
        double gd = g / 255.0;
        double bd = b / 255.0;

        double max = Math.max( Math.max( rd, gd ), bd );
        double min = Math.min( Math.min( rd, gd ), bd );

        l = ( max + min ) / 2;

        if ( l <= 0 )
        {
            double[] result = { a / 255.0, h, s, l };
            return result;
        }

        // track is the chroma; zero means a grey.
        double track = ( max - min );

        if ( track > 0 )
        {
            double red = ( max - rd ) / track;
            double green = ( max - gd ) / track;
            double blue = ( max - bd ) / track;

            // Hue is computed per sextant and then scaled to 0..1. Pure red gives 6 / 6 = 1.0
            // rather than 0.
            if ( rd == max )
            {
                if ( gd == min )
                {
                    h = 5.0 + blue;
                }
                else
                {
                    h = 1.0 - green;
                }
            }
            else if ( gd == max )
            {
                if ( bd == min )
                {
                    h = 1.0 + red;
                }
                else
                {
                    h = 3.0 - blue;
                }
            }
            else
            {
                if ( rd == min )
                {
                    h = 3.0 + green;
                }
                else
                {
                    h = 5.0 - red;
                }
            }

            h = h / 6.0;
            // Example: RGB (204, 102, 102) has lightness 0.6 and chroma 0.4, giving 0.4 / (2 -
            // 1.2) = 0.5.
            s = track / ( l <= 0.5 ? ( max + min ) : ( 2 - max - min ) );
        }
        else
        {
            s = track;
        }

        double[] result = { a / 255.0, h, s, l };
        return result;
    }


    /**
     * Conversion of an array of (a,h,s,l) (all double between 0 and 1) to an array of (a,r,g,b) (all int between [0...255]).
     *
     * @param a the alpha value
     * @param h the hue value
     * @param s the saturation value
     * @param l the lightness value
     *
     * @return an array containing the four RGB values (0: alpha, 1: red, 2: green, 3: blue)
     */
    public static int[] ahsl2argb( double a, double h, double s, double l )
    {
        int alpha = 0;
        int red = 0;
        int green = 0;
        int blue = 0;

        double r = 0;
        double g = 0;
        double b = 0;

        // m2 is the largest and m1 the smallest RGB channel for this lightness and saturation.
        double m2 = l <= 0.5 ? l * ( 1 + s ) : l + s - l * s;
        double m1 = 2 * l - m2;

        // m2 is 0 only for black, which, like the default branch, becomes a grey of value l.
        if ( m2 > 0 )
        {
            double h6 = h * 6;
            int sextant = (int) h6; // Get the Hue sextant value 0 -> 5

            double fract = h6 - sextant; // Gets the fractional value of corresponding sextant
            // Equals (m2 - m1) * fract, the ramp between minimum and maximum inside the sextant.
            double diff = ( ( m2 - m1 ) / m2 ) * m2 * fract;
            double mid1 = m1 + diff;
            double mid2 = m2 - diff;

            switch ( sextant )
            {
                case 0:
                    r = m2; // Full Big Maxb
                    g = mid1; // Ramping Up mid:dle
                    b = m1; // Full small minimum
                    break;
                case 1:
                    r = mid2; // Ramping Down mid:dle
                    g = m2; // Full Big Maxb
                    b = m1; // Full small minimum
                    break;
                case 2:
                    r = m1; // Full small minimum
                    g = m2; // Full Big Maxb
                    b = mid1; // Ramping Up mid:dle
                    break;
                case 3:
                    r = m1; // Full small minimum
                    g = mid2; // Ramping Down mid:dle
                    b = m2; // Full Big Maxb
                    break;
                case 4:
                    r = mid1; // Ramping Up mid:dle
                    g = m1; // Full small minimum
                    b = m2; // Full Big Maxb
                    break;
                // A hue of 1.0 yields sextant 6, which is handled like sextant 5.
                case 5:
                case 6:
                    r = m2; // Full Big Maxb
                    g = m1; // Full small minimum
                    b = mid2; // Ramping Down mid:dle
                    break;
                default:
                    r = l;
                    g = r;
                    b = g;
                    break;
            }
        }
        else
        {
            r = l;
            g = r;
            b = g;
        }

        // Casts truncate, so 0.5 becomes 127, not 128.
        alpha = (int) ( a * 255 );
        red = (int) ( r * 255 );
        green = (int) ( g * 255 );
        blue = (int) ( b * 255 );

        return new int[] { alpha, red, green, blue };
    }


    // Weighted Euclidean distance of the RGB components, weighted by the mean red value
    public static double colorDistance( int targetColor, int referenceColor )
    {
        int[] refRGB = RGBColorUtils.color2argbComponents( referenceColor );
        int[] targetRGB = RGBColorUtils.color2argbComponents( targetColor );

        double rMean = ( refRGB[1] + targetRGB[1] ) / 2.0;
        int r = refRGB[1] - targetRGB[1];
        int g = refRGB[2] - targetRGB[2];
        int b = refRGB[3] - targetRGB[3];
        // The red and blue weights range from 2 to about 3 and trade off against the mean red.
        // Alpha is ignored. Black against white gives about 765.
        double weightR = 2 + rMean / 256;
        double weightG = 4.0;
        double weightB = 2 + ( 255 - rMean ) / 256;
        return Math.sqrt( weightR * r * r + weightG * g * g + weightB * b * b );
    }


    /**
     * Composites fgColor over bgColor. Channels are weighted by both alphas and are not divided by
     * the resulting alpha. Example: white at alpha 0x88 over opaque black gives channels of about
     * 136.
     */
    public static int alphaBlend( int bgColor, int fgColor ) 
    {
        final double fgAlpha;
        final double bgAlpha;
        final int fgRed;
        final int fgGreen;
        final int fgBlue;
        final int bgRed;
        final int bgGreen;
        final int bgBlue;
        final int newAlpha;
        final int newRed;
        final int newGreen;
        final int newBlue;
        
        final int[] fgRGB = RGBColorUtils.color2argbComponents( fgColor );
        fgAlpha = ( fgRGB[0] / 255.0 );
        fgRed = fgRGB[1];
        fgGreen = fgRGB[2];
        fgBlue = fgRGB[3];
        
        final int[] bgRGB = RGBColorUtils.color2argbComponents( bgColor );
        bgAlpha = ( bgRGB[0] / 255.0 );
        bgRed = bgRGB[1];
        bgGreen = bgRGB[2];
        bgBlue = bgRGB[3];
        
        newAlpha = (int) ( 255 * ( fgAlpha + bgAlpha * ( 1 - fgAlpha ) ) );
        newRed = (int) ( fgRed * fgAlpha + bgRed * bgAlpha * ( 1 - fgAlpha ) );
        newGreen = (int) ( fgGreen * fgAlpha + bgGreen * bgAlpha * ( 1 - fgAlpha ) );
        newBlue =  (int) ( fgBlue * fgAlpha + bgBlue * bgAlpha * ( 1 - fgAlpha ) );
        
        final int[] newColorRGB = new int[] { newAlpha, newRed, newGreen, newBlue };
        
        return RGBColorUtils.argbComponents2color( newColorRGB );
    }
    
    
    /**
     * Blends a bitmap with a given color with alpha channel.
     *
     * @param bitmap the bitmap that should be blended or tinted with color with alpha channel (background color)
     * @param color the color that should be alpha blended with the bitmap (foreground color)
     * @param keepTransparency whether fully transparent pixels should keep their transparency status
     *
     * @return the tinted bitmap
     */
    public static Bitmap alphaBlendWithUnchangedTransparency( Bitmap bitmap, int color, boolean keepTransparency )
    {
        // Writes into a new ARGB_8888 bitmap; the source bitmap is never modified.
        final Bitmap blendedBitmap = Bitmap.createBitmap( bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888 );

        // Holds the whole image as ints, width * height of them.
        final int[] bmpPixels = new int[bitmap.getWidth() * bitmap.getHeight()]; // get pixel array from source
        bitmap.getPixels( bmpPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight() );

        int[] bmpPixelComponentsRGB;
        int[] newBmpPixelComponentsARGB = new int[4];
        int[] iconColorComponentsARGB = color2argbComponents( color );

        double fgAlpha = ( iconColorComponentsARGB[0] / 255.0 ); // alpha -> needs to be the same for all pixels
        int fgRed = iconColorComponentsARGB[1];
        int fgGreen = iconColorComponentsARGB[2];
        int fgBlue = iconColorComponentsARGB[3];
        int bgRed;
        int bgGreen;
        int bgBlue;
        int newRed;
        int newGreen;
        int newBlue;

        int newColor;

        for ( int i = 0; i < bmpPixels.length; ++i )
        {
            bmpPixelComponentsRGB = color2argbComponents( bmpPixels[i] );

            // Skipped pixels are copied with their original RGB values.
            if ( keepTransparency && bmpPixelComponentsRGB[0] == 0 )
            {
                continue; // keep fully transparent pixels unchanged if this is configured
            }

            newBmpPixelComponentsARGB[0] = bmpPixelComponentsRGB[0]; // do not change new alpha for current pixel
            bgRed = bmpPixelComponentsRGB[1];
            bgGreen = bmpPixelComponentsRGB[2];
            bgBlue = bmpPixelComponentsRGB[3];

            // Unlike alphaBlend, the pixel is treated as opaque background, so only the color's
            // alpha sets the mix.
            newRed = (int) ( fgRed * fgAlpha + bgRed * ( 1 - fgAlpha ) );
            newGreen = (int) ( fgGreen * fgAlpha + bgGreen * ( 1 - fgAlpha ) );
            newBlue =  (int) ( fgBlue * fgAlpha + bgBlue * ( 1 - fgAlpha ) );

            newBmpPixelComponentsARGB[1] = newRed;
            newBmpPixelComponentsARGB[2] = newGreen;
            newBmpPixelComponentsARGB[3] = newBlue;

            newColor = argbComponents2color( newBmpPixelComponentsARGB );

            bmpPixels[i] = newColor; // set new color for pixel at current index
        }

        blendedBitmap.setPixels( bmpPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight() );

        return blendedBitmap;
    }


    /**
     * Shades the given color towards white (positive percent) or black (negative percent).
     */
    public static int shadeMaterialColor( int color, float percent )
    {
        final int neutralColor;
        
        int colorComponents[] = color2argbComponents( color );
        
        if ( percent < 0 )
        {
            neutralColor = 0;
        }
        else 
        {
            neutralColor = 255;
        }
        
        if ( percent < 0 )
        {
            // From here only the magnitude is used, expected in 0..1. The sign has already chosen
            // white or black as the target.
            percent *= -1;
        }
        
        // Example: a red of 200 at 0.5 becomes 200 + round(27.5) = 228, and at -0.5 becomes 200 +
        // round(-100) = 100.
        int red = Math.round( ( neutralColor - colorComponents[ 1 ] ) * percent ) + colorComponents[ 1 ];
        int green = Math.round( ( neutralColor - colorComponents[ 2 ] ) * percent ) + colorComponents[ 2 ];
        int blue = Math.round( ( neutralColor - colorComponents[ 3 ] ) * percent ) + colorComponents[ 3 ];
        
        // The result is always opaque; the input alpha is dropped.
        return 0xff000000 + ( ( 0x10000 * red + 0x100 * green + blue ) & 0xffffff );
    }
    
    
    /**
     * Creates a new scaled version of the given bitmap keeping the colour format of the input bitmap.
     */
    public static Bitmap createScaledBitmapWithUnchangedColorFormat( final Bitmap bitmap, final int width, final int height, final boolean filter )
    {
        try 
        {
            final Matrix matrix = new Matrix();
            // Scales each axis separately, so the aspect ratio is not preserved.
            matrix.setScale( ( (float) width ) / bitmap.getWidth(), ( (float) height ) / bitmap.getHeight() );
            
            // Bitmaps without a known config fall back to ARGB_8888.
            final Bitmap target = Bitmap.createBitmap( width, height, bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888 );
            final Canvas canvas = new Canvas( target );
            final Paint paint = new Paint();
            paint.setFilterBitmap( filter );
            
            canvas.drawBitmap( bitmap, matrix, paint );
            
            return target;
        }
        catch ( Exception e )
        {
            // Any failure, such as a zero target size, is logged and returns null, so callers must
            // check for null.
            Logger.e( LOG_TAG, "error creating scaled bitmap with unchanged color format", e );
            return null;
        }
    }
}
