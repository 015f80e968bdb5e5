/*
 * Reuses the androidx FileProvider unchanged and publishes the authority string callers need when
 * building content URIs.
 */
package com.dalverix.android.sap.contentproviders;

import androidx.core.content.FileProvider;

public class SapFileProvider extends FileProvider {
    public static final String FILE_PROVIDER_AUTHORITY = "com.dalverix.android.sap.contentproviders.SapFileProvider";
}
