/*
 * Logging sink the theme handler reports through; error and warning messages can carry an optional
 * cause.
 */
package com.dalverix.android.sap.xml;

public interface XMLInternalThemeHandlerCallback
{
    void logError(String message, Throwable t);
    
    void logError(String message);
    
    void logWarn(String message, Throwable t);
    
    void logWarn(String message);
    
    void logInfo(String message);
    
    void logDebug(String message);
}
