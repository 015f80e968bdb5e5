/*
 * Package-private contract for checking a screen's inputs: handling of empty required inputs, plus
 * mandatory and data validation checks for each input.
 */
package com.dalverix.android.sap.ui.meta;

import com.dalverix.android.sap.materials.dataservices.inputs.Input;
import com.dalverix.android.sap.ui.activities.SAPActivity;

interface ValidationCallback
{
  public boolean isShowRequireEmptyDialog();

  public void showRequireEmptyDialog( SAPActivity.ConfirmationDialogCallback callback );

  public boolean checkForMandatoryInputs( Input input );

  public boolean handleDataValidationInputs( Input input );

}
