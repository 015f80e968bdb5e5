/*
 * Changes the backend password from a dialog that has old, new and repeated password fields. The
 * input is checked locally, then both passwords go to the backend's change-password page as text
 * inputs. An "I"-type reply is treated as success: the new password is written to the shared
 * credentials and persistence, a success message is shown, and the backend config and then its
 * items are reloaded, after which a stopped offline queue is restarted. The flags loadingConfig
 * and loadingItems track which reload stage is running, so the success dialog's OK can show the
 * matching progress dialog. Failures show an error chosen by connectivity.
 */
package com.dalverix.android.sap.ui.preferences;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.comm.handler.LoadDataServicesConfigCallback;
import com.dalverix.android.sap.comm.handler.LoadDataServicesDataCallback;
import com.dalverix.android.sap.comm.handler.LoadDataServicesItemsCallback;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServiceError;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.SapBackendCredentials;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.services.CommunicationService;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.BackgroundUtils;
import com.dalverix.android.sap.util.IOUtils;

import java.util.List;

public class ChangePasswordDialog extends AlertDialog implements DialogInterface.OnClickListener
{
  private static final String LOG_TAG = "ChangePasswordDialog";

  private final DataServiceBackend backend;
  /**
   * Shared credentials object: it provides the stored password for the old-password check, and its
   * password is overwritten on success.
   */
  private final SapBackendCredentials credentials;

  private final CommunicationService communicationService;
  private final PersistenceService persistenceService;

  private ProgressDialog loadConfigProgressDialog;
  private ProgressDialog loadItemsProgressDialog;

  /**
   * Each flag is set when its stage starts and cleared when it finishes or fails authentication.
   * Only the success dialog's OK handler reads them.
   */
  private boolean loadingConfig;
  private boolean loadingItems;

  /**
   * A single watcher shared by all three fields, created on the first OK click.
   */
  private TextWatcher textWatcher;

  public ChangePasswordDialog( Context context, DataServiceBackend backend, SapBackendCredentials credentials, PersistenceService persistenceService, CommunicationService communicationService )
  {
    super( context );
    this.backend = backend;
    this.credentials = credentials;

    this.persistenceService = persistenceService;
    this.communicationService = communicationService;

    // The layout must contain the error view and three password ids that the OK handler looks up.
    setView( getLayoutInflater().inflate( R.layout.preferences_change_password_dialog, null ) );
    setTitle( R.string.options_change_password );

    // Both buttons route to onClick, which dismisses the dialog. In show(), the positive Button's
    // listener is replaced, so OK only closes the dialog through the request callbacks.
    setButton( DialogInterface.BUTTON_POSITIVE, context.getResources().getString( R.string.ok ), this );
    setButton( DialogInterface.BUTTON_NEGATIVE, context.getResources().getString( R.string.cancel ), this );
  }

  @Override
  public void show()
  {
    // Must come first, because getButton returns the buttons only after the dialog has been shown.
    super.show();

    Button button = getButton( DialogInterface.BUTTON_POSITIVE );
    if ( button != null )
    {
      button.setOnClickListener( new View.OnClickListener()
      {
        @Override
        public void onClick( View view )
        {
          final TextView errorView = (TextView) ChangePasswordDialog.this
              .findViewById( R.id.change_password_error );

          final TextInputEditText oldPasswordText = (TextInputEditText) ChangePasswordDialog.this
              .findViewById( R.id.change_password_old );
          final TextInputEditText newPasswordText = (TextInputEditText) ChangePasswordDialog.this
              .findViewById( R.id.change_password_new );
          final TextInputEditText repeatPasswordText = (TextInputEditText) ChangePasswordDialog.this
              .findViewById( R.id.change_password_repeat );

          if ( textWatcher == null ) textWatcher = new TextWatcher()
          {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {
              // Do nothing
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
              // Any edit in any field hides the last validation error.
              errorView.setVisibility( View.GONE );
            }

            @Override
            public void afterTextChanged( Editable s )
            {
              // Do nothing
            }
          };
          // Removing before adding leaves exactly one watcher on each field, no matter how often
          // OK is pressed.
          oldPasswordText.removeTextChangedListener( textWatcher );
          oldPasswordText.addTextChangedListener( textWatcher );
          newPasswordText.removeTextChangedListener( textWatcher );
          newPasswordText.addTextChangedListener( textWatcher );
          repeatPasswordText.removeTextChangedListener( textWatcher );
          repeatPasswordText.addTextChangedListener( textWatcher );

          final String oldPassword = oldPasswordText.getText()
              .toString();
          final String newPassword = newPasswordText.getText()
              .toString();
          final String repeatPassword = repeatPasswordText.getText()
              .toString();

          // Checks run in a fixed order: old password, then a non-empty new one, then a matching
          // repeat. The first failure shows its message, focuses and shakes its field, and returns
          // without a request. Example: with a correct old password and empty new and repeat
          // fields, only the "empty" message appears.
          if ( !oldPassword.equals( credentials.getPassword() ) )
          {
            errorView.setText( R.string.options_old_password_incorrect );
            errorView.setVisibility( View.VISIBLE );
            oldPasswordText.requestFocus();
            oldPasswordText.startAnimation( AnimationUtils.loadAnimation( getContext(), R.anim.shake ) );
            return;
          }
          if ( TextUtils.isEmpty( newPassword ) )
          {
            errorView.setText( R.string.options_password_empty );
            errorView.setVisibility( View.VISIBLE );
            newPasswordText.requestFocus();
            newPasswordText.startAnimation( AnimationUtils.loadAnimation( getContext(), R.anim.shake ) );
            return;
          }
          // A plain equals, so the comparison is case-sensitive and exact.
          if ( !newPassword.equals( repeatPassword ) )
          {
            errorView.setText( R.string.options_password_same );
            errorView.setVisibility( View.VISIBLE );
            repeatPasswordText.requestFocus();
            repeatPasswordText.startAnimation( AnimationUtils.loadAnimation( getContext(), R.anim.shake ) );
            return;
          }

          // Both inputs share the same box name and differ only in field name.
          TextInput oldPasswordInput = new TextInput();
          oldPasswordInput.setName( "#PageChangePassword#.BoxMain.OldPassword" );
          oldPasswordInput.setBoxname( "#PageChangePassword#.BoxMain" );
          oldPasswordInput.setValue( oldPassword );

          TextInput newPasswordInput = new TextInput();
          newPasswordInput.setName( "#PageChangePassword#.BoxMain.NewPassword" );
          newPasswordInput.setBoxname( "#PageChangePassword#.BoxMain" );
          newPasswordInput.setValue( newPassword );

          OutgoingInputs inputs = new OutgoingInputs();
          inputs.addTextInput( oldPasswordInput );
          inputs.addTextInput( newPasswordInput );

          LoadDataServicesDataCallback dataCallback = new LoadDataServicesDataCallback()
          {
            @Override
            protected void loadDataServicesDataReceived( DataServicePage page, DataServiceError error, boolean offline, boolean metaIncluded, List<String> fieldLabels, String startProcess, boolean storePageInCache )
            {
              // Success is recognized only by an error object of type "I", compared
              // case-insensitively, and its message becomes the success text. A null error falls
              // into the else branch.
              if ( error != null && "I".equalsIgnoreCase( error.getErrorType() ) )
              {
                // The change dialog closes on both outcomes of a received reply.
                dismiss();
                Logger.d( LOG_TAG, "password successfully changed for backend " + backend.getName() + ", reloading config" );

                // Store the new password in the credentials and the persistence
                credentials.setPassword( newPassword );
                // The new password is persisted under the backend's internal id with the unchanged
                // username.
                persistenceService.setCredentials( backend
                    .getInternalId(), credentials.getUsername(), newPassword );

                AlertDialog alertDialog = new AlertDialog.Builder( getContext() )
                    .setTitle( R.string.success )
                    .setMessage( error.getErrorMessage() )
                    .setPositiveButton( R.string.ok, new DialogInterface.OnClickListener()
                    {
                      @Override
                      public void onClick( DialogInterface dialog, int which )
                      {
                        // loadConfig runs right after this dialog is shown, so when OK is tapped,
                        // loadingConfig is already true unless the config has finished loading.
                        if ( loadingConfig )
                        {
                          loadConfigProgressDialog = new ProgressDialog( getContext() );
                          loadConfigProgressDialog.setMessage( getContext().getString( R.string.options_loading_configservice ) );
                          loadConfigProgressDialog.setIndeterminate( true );
                          loadConfigProgressDialog.setCancelable( true );
                          loadConfigProgressDialog.show();
                        }
                        else if ( loadingItems )
                        {
                          // Once the config has finished, its callback has already created and
                          // shown the items dialog, so this null check prevents a second one.
                          if ( loadItemsProgressDialog == null )
                          {
                            loadItemsProgressDialog = new ProgressDialog( getContext() );
                            loadItemsProgressDialog.setMessage( getContext().getString( R.string.splash_loading_data_services_items ) );
                            loadItemsProgressDialog.setIndeterminate( true );
                            loadItemsProgressDialog.setCancelable( true );
                            loadItemsProgressDialog.show();
                          }
                        }
                      }
                    } )
                    .create();
                alertDialog.show();

                loadConfig();
              }
              else
              {
                dismiss();
                // A null error gives an error alert with an empty message.
                String errorMessage = error != null ? error.getErrorMessage() : "";

                new AlertDialog.Builder( getContext() )
                    .setTitle( R.string.error )
                    .setMessage( errorMessage )
                    .setPositiveButton( R.string.ok, null )
                    .create()
                    .show();
              }
            }

            @Override
            protected void loadDataServicesDataFailed()
            {
              // Unlike the reply branches, this path does not dismiss the change dialog, so the
              // user can try again.
              Logger.w( LOG_TAG, "loadDataServicesDataFailed during password change" );
              showError();
            }

            @Override
            protected void loadDataServicesDataAuthNeeded()
            {
              Logger.w( LOG_TAG, "Authentication error during password change" );
              showError();
            }

            protected void loadDataServicesConnectionRequested()
            {
            }
          };

          // The reply arrives through dataCallback, which decides success or failure.
          communicationService.loadDataServicesData( backend
              .getInternalId(), "#PageChangePassword#", null, inputs, null, null, dataCallback, null, 3, true );
        }
      } );
    }
  }

  private void loadConfig()
  {
    // Set before the request starts, so the success dialog's OK handler sees it.
    loadingConfig = true;

    LoadDataServicesConfigCallback loadConfigCallback = new LoadDataServicesConfigCallback()
    {
      @Override
      public void loadDataServicesConfigFinished()
      {
        loadingConfig = false;

        // The config progress dialog exists only if the user tapped OK during loading, hence the
        // checks. Setting it to null drops the cancelled dialog.
        if ( loadConfigProgressDialog != null && loadConfigProgressDialog.isShowing() )
        {
          loadConfigProgressDialog.cancel();
          loadConfigProgressDialog = null;
        }

        // Unlike the config dialog, the items progress dialog is shown regardless of whether OK
        // was tapped.
        loadItemsProgressDialog = new ProgressDialog( getContext() );
        loadItemsProgressDialog.setMessage( getContext().getString( R.string.splash_loading_data_services_items ) );
        loadItemsProgressDialog.setIndeterminate( true );
        loadItemsProgressDialog.setCancelable( true );
        loadItemsProgressDialog.show();

        loadItems();
      }

      @Override
      public void loadDataServicesConfigAuthNeeded( String message )
      {
        // The items stage never starts on this path, so both flags end up false.
        loadingConfig = false;

        if ( loadConfigProgressDialog != null && loadConfigProgressDialog.isShowing() )
        {
          loadConfigProgressDialog.cancel();
          loadConfigProgressDialog = null;
        }

        Logger.w( LOG_TAG, "Loading the configuration failed due to an authentication error" );
        showError();
      }
    };
    communicationService.loadDataServicesConfig( loadConfigCallback, backend
        .getInternalId() );
  }

  private void loadItems()
  {
    loadingItems = true;

    LoadDataServicesItemsCallback callback = new LoadDataServicesItemsCallback()
    {
      @Override
      public void loadDataServicesItemsFinished()
      {
        loadingItems = false;

        if ( loadItemsProgressDialog != null && loadItemsProgressDialog.isShowing() )
        {
          loadItemsProgressDialog.cancel();
          loadItemsProgressDialog = null;
        }

        // After a reload, a stopped offline queue is marked running, that state is persisted, and
        // the background queue is reloaded.
        if ( backend.isOfflineQueueStopped() )
        {
          backend.setOfflineQueueStopped( false );
          persistenceService.setQueueStopped( backend );

          BackgroundUtils.loadBackgroundQueue( persistenceService );
        }
      }

      @Override
      public void loadDataServicesItemsAuthNeeded( String message )
      {
        loadingItems = false;

        if ( loadItemsProgressDialog != null && loadItemsProgressDialog.isShowing() )
        {
          loadItemsProgressDialog.cancel();
          loadItemsProgressDialog = null;
        }

        Logger.w( LOG_TAG, "Loading the configuration failed due to an authentication error" );
        showError();
      }
    };
    communicationService.loadDataServicesItems( callback, backend.getInternalId() );
  }

  private void showError()
  {
    // With connectivity, the message is a generic load failure; without it, a no-coverage message.
    String message = IOUtils.isConnectivityAvailable( getContext() )
        ? getContext().getResources().getString( R.string.crm_load_data_failed )
        : getContext().getResources().getString( R.string.error_no_coverage );

    AlertDialog alertDialog = new AlertDialog.Builder( getContext() )
        .setTitle( R.string.error )
        .setMessage( message )
        .setPositiveButton( R.string.ok, null )
        .create();

    alertDialog.show();
  }

  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    // Used by the negative button, and also by the positive one if show() found no Button to
    // override.
    dismiss();
  }

}
