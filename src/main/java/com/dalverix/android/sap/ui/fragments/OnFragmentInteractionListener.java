/*
 * Declares the callbacks a host activity provides to its fragments: title and home-as-up updates,
 * navigation to pages, links, calendars and inline web views, dialogs, image, icon and file
 * loading, permissions and scan integration. Fragments get it by casting their Context in
 * onAttach, as LogoFragment and NoBackendsFragment do, so every activity hosting them must
 * implement every method. Methods that return void can hand a result back only through the
 * callback object they receive.
 */
package com.dalverix.android.sap.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.materials.UploadBackgroundData;
import com.dalverix.android.sap.materials.dataservices.DataServiceAction;
import com.dalverix.android.sap.materials.dataservices.DataServiceFile;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.DataServiceTab;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.permission.PermissionRequestController;
import com.dalverix.android.sap.services.handler.GetImageHandler;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.ui.meta.DateInputView;

import java.util.Date;
import java.util.HashMap;

public interface OnFragmentInteractionListener {
    void onClearBackStack();

    void onOpenFullscreen();

    void onCloseFullscreen();

    /**
     * NoBackendsFragment passes an empty string on tablets, so an empty title must be accepted.
     */
    void onTitleChanged(String newTitle);

    /**
     * NoBackendsFragment passes false on every resume.
     */
    void onDisplayHomeAsUpEnabledChanged(boolean enabled);

    void showDateInputDialog(DateInput dateInput, DateInputView dateInputView);

    void showGooglePlayServicesErrorDialog(int errorCode, int requestCode, String messageText);

    void handleGooglePlayServicesConnectionResult(ConnectionResult connectionResult, String loadSubpage);

    void onLoadNonCachedChildPage(String url,
                                  String title,
                                  String icon,
                                  ParentPageData parentPage,
                                  boolean isRedirect,
                                  boolean clearMenuHistory);

    void onListRequested(Object[] pageBinders,
                         int titleCol,
                         String title,
                         ChoiceInput choiceInput,
                         String selectedValue,
                         DataServicePageData pageData);

    /**
     * The link context arrives in one call with twelve positional arguments, several of them
     * Strings, so arguments passed in the wrong order still compile.
     */
    void onLinkSelected(String src,
                        String actionId,
                        String pageFlow,
                        OutgoingInputs outgoingInputs,
                        ParentPageData parentPageData,
                        int width,
                        boolean isMenu,
                        HashMap<String, String> cookies,
                        boolean isAbsoluteUrl,
                        UploadBackgroundData uploadBgData,
                        String module,
                        boolean isChildPage);

    void loadCalendar(String name,
                      String calendarUrl,
                      OutgoingInputs outgoingInputs,
                      DataServiceDisplay display);

    void openCalendarPage(String title,
                          String pageName,
                          String date,
                          String inputWeek,
                          boolean isLink);

    void openCalendarDetailPage(String id, String title, String textLanguageId);

    void createAppointment(String title,
                           String location,
                           String eventText,
                           Date selectedDate);

    /**
     * Returns nothing, so the image can reach the caller only through the given GetImageHandler.
     */
    void onImageNeeded(String imageId, GetImageHandler callback);

    /**
     * The icon likewise comes back only through the IconCallback.
     */
    void onMenuIconNeeded(String name, IconCallback callback);

    void onLoadDataServiceFile(String filename,
                               String header,
                               DataServiceFile fileDsd,
                               DisplayDataServiceFileCallback callback);

    void onOpenInlineWebView(String url, String title, boolean isAbsolutePath, String anchorId, String header,
                             String footer, boolean displayImages, boolean displayVideoInline);

    void onBackendSectionSelected(String backendSectionId, DataServiceTab backendSection);

    void onRedirectHistoryBack(String address, String title, boolean isLinkToNotCachedPage);

    void onHoneywellScanInvoked();

    void onFinished();

    /**
     * The user's choice can reach the caller only through the ConfirmationDialogCallback, since
     * nothing is returned.
     */
    void showDiscardDialog(String title, String message, SAPActivity.ConfirmationDialogCallback discardCallback);

    void showConfirmationDialog(String title,
                                String message,
                                SAPActivity.ConfirmationDialogCallback confirmCallback);

    void showMessageDialog(String message);

    void onActionSelected(String actionId, DataServiceAction action, String externalCallBackPreviousPageHtml);

    /**
     * NoBackendsFragment uses this to clear the title on tablets.
     */
    boolean isTablet();

    void invalidateMenu();

    PermissionRequestController getPermissionRequestController();

    boolean isHoneywellIntegrationEnabled();

    void enableHoneywellIntegration(Handler handler);

    void disableHoneywellIntegration();

    void enableHoneywellSymbology(int symbology);

    /**
     * Matches Activity.registerForContextMenu, so an Activity host meets this by inheritance.
     */
    void registerForContextMenu(View view);

    /**
     * Matches Context.sendBroadcast, which an Activity host also inherits.
     */
    void sendBroadcast(Intent intent);

    String getIconSet();

    Context getContext();
}
