package com.dalverix.android.sap.services.callback;

/**
 * Answer of a modal login dialog: either the entered credentials or a cancel.
 */
public interface LoginDialogCallback {

	public void loginEntered(String username, String password);

	public void loginCanceled();

}
