/*
 * Callback for loading a file: it reports progress as a double, then either the loaded file on
 * success or a failure notice.
 */
package com.dalverix.android.sap.ui.fragments;

import com.dalverix.android.sap.materials.dataservices.DataServiceFile;

public interface DisplayDataServiceFileCallback {

    void percentageLoaded(double percentageLoaded);

    void fileLoaded(DataServiceFile loadedFile);

    void fileLoadFailed();
}
