/*
 * Lets the user attach one file, or displays one set from code, and turns its content into a
 * Base64 string on demand. The pick button hands control to the picker controller, which calls
 * back onFileSelected with the chosen URI, name and size. setFileUpload instead fills the view
 * from an upload object that already carries Base64 data. contentSet records which of these
 * happened, and getBase64 returns the stored data when present or else reads the bytes through the
 * saved URI.
 */
package com.dalverix.android.sap.ui.meta;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;

import com.google.android.material.textfield.TextInputLayout;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.FilePickerController;
import com.dalverix.android.sap.materials.dataservices.FileUpload;
import com.dalverix.android.sap.util.FileStorageUtils;
import com.dalverix.android.sap.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * FileInputView provides a file name field and an ImageButton to enable users
 * to select a file.
 * <p/>
 * The user may choose a file by pressing the button, which hands the selection
 * over to the {@link FilePickerController}.
 */
public class FileInputView extends LinearLayout implements View.OnClickListener, FilePickerController.FilePickerCallback {

    private static final String LOG_TAG = "FileInputView";

    /**
     * Lint uses this annotation to check that contentSet only receives the three constants below.
     */
    @IntDef({CONTENT_NONE, CONTENT_PROGRAMMATICALLY, CONTENT_USER})
    public @interface ContentSet {
    }

    // Indicates whether file content was programmatically set or by selecting a file manually
    private static final int CONTENT_NONE = 0;
    private static final int CONTENT_PROGRAMMATICALLY = 1;
    private static final int CONTENT_USER = 2;

    /**
     * In this class the extensions only build the hint text; selected files are not checked
     * against them.
     */
    private final List<String> fileTypes;
    private final FilePickerController filePickerController;

    private TextView fileLabel;
    private TextInputLayout fileNameEditField;
    private ImageButton pickerButton;
    private TextView fileExtensionLabel;
    private ImageButton deleteButton;
    private TextView fileSizeLabel;
    private ImageView fileIcon;
    private TextView fileTypesLabel;
    private View fileNameLayout;

    /**
     * Starts at CONTENT_NONE because an int field defaults to zero, so isContentSet is false until
     * a file is chosen or set.
     */
    @ContentSet
    private int contentSet;
    private Uri fileUri; // URI for access to file content
    /**
     * Set only by setFileUpload and cleared on a user selection, so it is non-empty only for
     * content set from code.
     */
    private String base64Content;

    /**
     * Notified by reset and by a successful user selection; setFileUpload does not call it.
     */
    private OnContentChangedListener listener;

    public FileInputView(Context context, FilePickerController picking, List<String> validExtensions) {
        super(context);

        this.filePickerController = picking;
        this.fileTypes = validExtensions;

        LayoutInflater.from(context).inflate(R.layout.file_input, this, true);

        setOrientation(VERTICAL);

        fileLabel = (TextView) findViewById(R.id.file_label);
        fileNameEditField = (TextInputLayout) findViewById(R.id.file_filename);
        fileSizeLabel = (TextView) findViewById(R.id.file_size);
        pickerButton = (ImageButton) findViewById(R.id.file_pick_button);
        // Both buttons share this view as their listener, and onClick tells them apart by view id.
        pickerButton.setOnClickListener(this);
        deleteButton = (ImageButton) findViewById(R.id.file_delete_button);
        deleteButton.setOnClickListener(this);
        fileExtensionLabel = (TextView) findViewById(R.id.file_extension);
        fileNameLayout = findViewById(R.id.file_filename_layout);
        fileIcon = (ImageView) findViewById(R.id.file_icon);
        fileTypesLabel = (TextView) findViewById(R.id.file_types);

        // Builds the hint as the localized prefix followed by the extensions joined with commas;
        // for example, ["pdf", "png"] gives "...: pdf, png". With an empty list the label keeps
        // the text it has from the layout.
        String tooltipMessage = getContext().getString(R.string.file_expected_types) + ": ";
        for (int i = 0; i < validExtensions.size(); i++) {
            if (i > 0) {
                tooltipMessage += ", ";
            }
            tooltipMessage += validExtensions.get(i);
        }
        if (!fileTypes.isEmpty()) {
            fileTypesLabel.setText(tooltipMessage);
        }
    }

    public String getLabel() {
        return fileLabel.getText().toString();
    }

    public void setLabel(String text) {
        if (TextUtils.isEmpty(text)) {
            fileLabel.setVisibility(GONE);
            fileLabel.setText("");
        } else {
            fileLabel.setVisibility(VISIBLE);
            fileLabel.setText(text);
        }
    }

    public void setLabelColor(int color) {
        fileLabel.setTextColor(color);
    }

    public void setLabelTextSize(float size) {
        fileLabel.setTextSize(size);
    }

    /**
     * The label and icon are not touched, so only the interactive parts change state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        fileNameEditField.setEnabled(enabled);
        pickerButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.file_pick_button:
                Logger.d(LOG_TAG, "pick file");
                // The controller receives this view as its callback and later reports the user's
                // choice through onFileSelected.
                filePickerController.selectFile(this);
                break;
            case R.id.file_delete_button:
                reset();
                break;
        }
    }

    /**
     * Hides the file details and shows the type hint again. The file name text and any stored
     * Base64 data remain, so getFilename still returns the old name. getBase64, however, returns
     * an empty string because contentSet is back to none.
     */
    public void reset() {
        this.contentSet = CONTENT_NONE;
        this.fileUri = null;

        fileNameLayout.setVisibility(GONE);
        fileSizeLabel.setVisibility(GONE);
        deleteButton.setVisibility(View.GONE);
        fileIcon.setImageDrawable(null);
        fileIcon.setVisibility(GONE);
        fileTypesLabel.setVisibility(VISIBLE); // show file type hint

        if (listener != null) {
            listener.onContentChanged();
        }
    }

    @Override
    public void onFileSelected(Uri fileUri, String filename, long fileSize) {
        // The last dot splits name and extension, and the extension keeps its dot; for example,
        // "report.v2.pdf" becomes "report.v2" and ".pdf". A name with no dot leaves all state
        // unchanged and only shows an error dialog.
        int pos = filename.lastIndexOf('.');
        if (pos > -1) {
            contentSet = CONTENT_USER;
            this.fileUri = fileUri;

            String extension = filename.substring(pos);
            String plainName = filename.substring(0, pos);

            fileNameEditField.getEditText().setText(plainName);
            fileExtensionLabel.setText(extension);

            fileTypesLabel.setVisibility(GONE);
            fileNameLayout.setVisibility(VISIBLE);

            fileSizeLabel.setText(IOUtils.getReadableFileSize(fileSize));
            fileSizeLabel.setVisibility(VISIBLE);

            deleteButton.setVisibility(View.VISIBLE);

            // query package manager for a preview of the selected file type
            fileIcon.setVisibility(VISIBLE);
            // The MIME type comes from the file name, not from the URI, so it depends entirely on
            // the extension.
            String mimeType = FileStorageUtils.getMimeTypeFromFilePath(filename);
            if (!TextUtils.isEmpty(mimeType)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType(mimeType);
                PackageManager pm = getContext().getPackageManager();
                List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

                // quick win: take first app that is able to view the file type
                if (!infos.isEmpty()) {
                    // If no MIME type is found or no app matches, the icon stays visible with
                    // whatever drawable it held before.
                    Drawable icon = infos.get(0).loadIcon(getContext().getPackageManager());
                    if (icon != null) {
                        fileIcon.setImageDrawable(icon);
                    }
                }
            }

            // Dropping data from an earlier setFileUpload makes getBase64 read the newly chosen
            // file through fileUri.
            base64Content = null;

            if (listener != null) {
                listener.onContentChanged();
            }
        } else {
            AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(R.string.error_file_no_extension)
                    .setPositiveButton(R.string.ok, null).create();
            dialog.show();
        }
    }

    public String getFileExtension() {
        String fileExtension = fileExtensionLabel.getText().toString();
        // Returns the extension without its leading dot: ".pdf" gives "pdf", and a lone "." or an
        // empty label gives "". Text of two or more characters without a dot is returned as is.
        if (TextUtils.isEmpty(fileExtension) || fileExtension.length() <= 1) {
            return "";
        }
        return fileExtension.charAt(0) == '.' ? fileExtension.substring(1) : fileExtension;
    }

    /**
     * @return <code>true</code> if a file's content has been set either
     * selected by the user or set programmatically, <code>false</code>
     * otherwise
     */
    public boolean isContentSet() {
        return contentSet != CONTENT_NONE;
    }

    /**
     * Stored Base64 data takes priority. Otherwise the bytes are read again through fileUri on
     * every call, so the whole file is loaded into memory each time. A read failure is logged,
     * shown as a toast and yields an empty string, and an unset view also yields an empty string.
     */
    public String getBase64() {
        if (isContentSet()) {
            if (!TextUtils.isEmpty(this.base64Content)) {
                return this.base64Content;
            }
            try {
                // A file URI is read directly from its path on disk.
                if ("file".equalsIgnoreCase(fileUri.getScheme())) {
                    File file = new File(fileUri.getPath());
                    byte[] bytes = IOUtils.streamToBytes(new FileInputStream(file));
                    return IOUtils.bytesToBase64(bytes);
                } else if ("content".equalsIgnoreCase(fileUri.getScheme())) {
                    ContentResolver contentResolver = getContext().getContentResolver();
                    InputStream inputStream = contentResolver.openInputStream(fileUri);
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        byte[] bytes = baos.toByteArray();
                        return IOUtils.bytesToBase64(bytes);
                    } finally {
                        // Closing in finally releases the provider stream even when reading
                        // throws.
                        inputStream.close();
                    }
                } else {
                    // Any other scheme is logged and reported, and execution then falls through to
                    // the empty-string return.
                    Logger.e(LOG_TAG, "file not found, unknown scheme " + fileUri.getScheme());
                    Toast.makeText(getContext(), R.string.error_file_not_found, Toast.LENGTH_SHORT).show();
                }
            } catch (FileNotFoundException e) {
                Logger.e(LOG_TAG, "file not found, FileNotFoundException: " + e);
                Toast.makeText(getContext(), R.string.error_file_not_found, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Logger.e(LOG_TAG, "file not found, IOException: " + e);
                Toast.makeText(getContext(), R.string.error_file_not_found, Toast.LENGTH_SHORT).show();
            }
        }
        return "";
    }

    public String getFilename() {
        // Returns only the base name without its extension, as split in onFileSelected or given by
        // setFileUpload.
        return fileNameEditField.getEditText().getText().toString();
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    public OnContentChangedListener getOnContentChangedListener() {
        return this.listener;
    }

    public void setOnContentChangedListener(OnContentChangedListener listener) {
        this.listener = listener;
    }

    /**
     * A non-null upload enables the view, fills in the name, extension and stored data, and marks
     * the content as set from code. Null clears that mark and hides the details. Neither branch
     * calls the content listener.
     */
    public void setFileUpload(FileUpload fileUpload) {
        if (fileUpload != null) {
            setEnabled(true);
            fileTypesLabel.setVisibility(GONE);
            fileNameLayout.setVisibility(VISIBLE);
            fileNameEditField.getEditText().setText(fileUpload.getFileName());
            fileExtensionLabel.setText(fileUpload.getFileExtension());
            base64Content = fileUpload.getFileData();
            contentSet = FileInputView.CONTENT_PROGRAMMATICALLY;

            // query package manager for a preview of the selected file type
            fileIcon.setVisibility(VISIBLE);
            // Here the MIME type is looked up from the upload's extension string, whereas
            // onFileSelected derives it from the full file name.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileUpload.getFileExtension());
            if (!TextUtils.isEmpty(mimeType)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType(mimeType);
                PackageManager pm = getContext().getPackageManager();
                List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

                // quick win: take first app that is able to view the file type
                if (!infos.isEmpty()) {
                    Drawable icon = infos.get(0).loadIcon(getContext().getPackageManager());
                    if (icon != null) {
                        fileIcon.setImageDrawable(icon);
                    }
                }
            }
        } else {
            contentSet = FileInputView.CONTENT_NONE;
            fileNameLayout.setVisibility(GONE);
            fileSizeLabel.setVisibility(GONE);
            deleteButton.setVisibility(View.GONE);
            fileIcon.setVisibility(GONE);
        }
    }

    /**
     * Interface definition for a callback to be invoked when a file change has been made.
     */
    public interface OnContentChangedListener {

        /**
         * Called when the content of the FileInputView was changed, either
         * by a user interaction or programmatically.
         */
        public void onContentChanged();
    }

}
