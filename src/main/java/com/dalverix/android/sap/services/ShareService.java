/*
 * Static helpers that hand a phone number, e-mail address, contact, URL, address, text or local
 * file to whatever app on the device handles the matching intent. Each method checks its input
 * first and only logs a warning when the input is empty or null. When no app answers,
 * ActivityNotFoundException is caught and logged, and the two file methods also show an alert
 * dialog on sender. joinNonEmpty builds the space-separated name and address strings used by
 * addToContacts, showOnMap and showRoute, and both file methods expose files as content URIs
 * through the same FileProvider authority.
 */
package com.dalverix.android.sap.services;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceContact;
import com.dalverix.android.sap.util.FileStorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Launches default apps for several actions.
 */
public final class ShareService {

    private static final String LOG_TAG = "ShareService";

    /**
     * No instances; every member is static.
     */
    private ShareService() {
    }

    /**
     * Skips null and empty parts and puts one space between the rest, so ("Main St 5", null, "",
     * "Berlin") gives "Main St 5 Berlin", and all-empty input gives an empty string with no stray
     * spaces.
     */
    private static String joinNonEmpty(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Opens the dialer with the number filled in rather than placing the call itself.
     */
    public static void call(String phoneNumber, Context sender) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Formats with the default locale's country code as region; formatNumber returns null
            // when it cannot format, and then the raw input is used unchanged.
            String formattedNumber = PhoneNumberUtils.formatNumber(
                    phoneNumber, Locale.getDefault().getCountry());
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                    + (formattedNumber != null ? formattedNumber : phoneNumber)));
            try {
                sender.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.w(LOG_TAG, "no activity found on system for handling CALL action");
            }
        } else {
            Logger.w(LOG_TAG, "empty target: no phone number for CALL action");
        }
    }

    /**
     * Overload with no subject and no body text.
     */
    public static void sendEmail(String emailAddress, Context sender) {
        sendEmail(emailAddress, sender, null, null);
    }

    /**
     * Subject and body extras are added only when non-empty, so receiving apps get no blank
     * fields. The chooser title is read from the application's resources, not from sender.
     */
    public static void sendEmail(String emailAddress, Context sender, String subject, String text) {
        if (!TextUtils.isEmpty(emailAddress)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            // EXTRA_EMAIL is read as a String array of recipients, so the single address is
            // wrapped in one.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
            if (!TextUtils.isEmpty(subject)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (!TextUtils.isEmpty(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }

            try {
                // The chooser makes the user pick the mail app each time instead of a saved
                // default being used.
                sender.startActivity(Intent.createChooser(intent, SAPApplication.getInstance()
                        .getString(R.string.logs_send_mail)));
            } catch (ActivityNotFoundException e) {
                Logger.w(LOG_TAG, "no activity found on system for handling EMAIL action");
            }
        } else {
            Logger.w(LOG_TAG, "empty target: no e-mail address for send EMAILl action");
        }
    }

    /**
     * Opens the system insert-or-edit contact screen filled from the contact. Name, e-mail and
     * company go into the plain Insert extras. The three phone numbers and the two postal
     * addresses are passed as ContactsContract.Data rows in the DATA list, each with its MIME type
     * and type.
     */
    public static void addToContacts(DataServiceContact contact, Context sender) {
        if (contact != null) {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            // This extra asks the contacts app to create a new entry straight away rather than
            // first offering an existing one to edit.
            intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);

            // With both names empty this is an empty string, which is still put as NAME.
            String completeName = joinNonEmpty(contact.getFirstname(), contact.getLastname());
            intent.putExtra(ContactsContract.Intents.Insert.NAME, completeName);

            // additional fields provided by ContactsContract.Data content provider
            ArrayList<ContentValues> extraData = new ArrayList<>();

            // Phone fields are checked only for null, so an empty string still yields a row.
            // MIMETYPE tells the provider the row is a phone entry, and TYPE marks it as work,
            // home or mobile.
            if (contact.getPhone() != null) {
                ContentValues officeNumber = new ContentValues();
                officeNumber.put(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                );
                officeNumber.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhone());
                officeNumber.put(
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK
                );
                extraData.add(officeNumber);
            }

            if (contact.getPrivatePhone() != null) {
                ContentValues privateNumber = new ContentValues();
                privateNumber.put(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                );
                privateNumber.put(
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        contact.getPrivatePhone()
                );
                privateNumber.put(
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_HOME
                );
                extraData.add(privateNumber);
            }

            if (contact.getMobile() != null) {
                ContentValues mobileNumber = new ContentValues();
                mobileNumber.put(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                );
                mobileNumber.put(
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        contact.getMobile()
                );
                mobileNumber.put(
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                );
                extraData.add(mobileNumber);
            }

            // slightly different representation for emails
            if (contact.getMail() != null) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.getMail());
                intent.putExtra(
                        ContactsContract.Intents.Insert.EMAIL_TYPE,
                        ContactsContract.CommonDataKinds.Email.TYPE_WORK
                );
            }
            // Insert has one primary and one secondary e-mail slot. The work address takes the
            // primary slot when present, which moves the private one to SECONDARY_EMAIL; without a
            // work address the private one becomes the primary, still typed as home.
            if (contact.getPrivateMail() != null) {
                if (contact.getMail() != null) {
                    // there's already an EMAIL field provided
                    intent.putExtra(
                            ContactsContract.Intents.Insert.SECONDARY_EMAIL,
                            contact.getPrivateMail()
                    );
                    intent.putExtra(
                            ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_HOME
                    );
                } else {
                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.getPrivateMail());
                    intent.putExtra(
                            ContactsContract.Intents.Insert.EMAIL_TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_HOME
                    );
                }
            }

            if (contact.getCompanyname() != null) {
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getCompanyname());
            }

            // A work address row is built only when at least one part is non-empty, and each part
            // is put only when non-empty, so a contact with just a city yields a row holding
            // MIMETYPE, TYPE and CITY.
            if (!TextUtils.isEmpty(contact.getCountry()) || !TextUtils.isEmpty(contact
                    .getPostalCode())
                    || !TextUtils.isEmpty(contact.getRegion())
                    || !TextUtils.isEmpty(contact.getStreet())
                    || !TextUtils.isEmpty(contact.getCity())) {
                ContentValues workAddress = new ContentValues();
                workAddress.put(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                );
                workAddress.put(
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK
                );

                if (!TextUtils.isEmpty(contact.getStreet())) {
                    workAddress.put(
                            ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                            contact.getStreet()
                    );
                }
                if (!TextUtils.isEmpty(contact.getCity())) {
                    workAddress.put(
                            ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                            contact.getCity()
                    );
                }
                if (!TextUtils.isEmpty(contact.getRegion())) {
                    workAddress.put(
                            ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                            contact.getRegion()
                    );
                }
                if (!TextUtils.isEmpty(contact.getPostalCode())) {
                    workAddress.put(
                            ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                            contact.getPostalCode()
                    );
                }
                if (!TextUtils.isEmpty(contact.getCountry())) {
                    workAddress.put(
                            ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                            contact.getCountry()
                    );
                }

                extraData.add(workAddress);
            }

            // Same rule for the home address, read from the private fields.
            if (!TextUtils.isEmpty(contact.getPrivateCountry()) || !TextUtils.isEmpty(contact
                    .getPrivatePostalCode())
                    || !TextUtils.isEmpty(contact.getPrivateRegion())
                    || !TextUtils.isEmpty(contact.getPrivateStreet())
                    || !TextUtils.isEmpty(contact.getPrivateCity())) {
                ContentValues homeAddress = new ContentValues();
                homeAddress.put(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                );
                homeAddress.put(
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME
                );

                if (!TextUtils.isEmpty(contact.getPrivateStreet())) {
                    homeAddress.put(
                            ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                            contact.getPrivateStreet()
                    );
                }
                if (!TextUtils.isEmpty(contact.getPrivateCity())) {
                    homeAddress.put(
                            ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                            contact.getPrivateCity()
                    );
                }
                if (!TextUtils.isEmpty(contact.getPrivateRegion())) {
                    homeAddress.put(
                            ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                            contact.getPrivateRegion()
                    );
                }
                if (!TextUtils.isEmpty(contact.getPrivatePostalCode())) {
                    homeAddress.put(
                            ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                            contact.getPrivatePostalCode()
                    );
                }
                if (!TextUtils.isEmpty(contact.getPrivateCountry())) {
                    homeAddress.put(
                            ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                            contact.getPrivateCountry()
                    );
                }

                extraData.add(homeAddress);
            }

            // DATA is attached only when at least one row exists, so a contact with only a name
            // and e-mail sends no empty list.
            if (!extraData.isEmpty()) {
                intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, extraData);
            }

            try {
                sender.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.w(LOG_TAG, "no activity found on system for handling ADDTOCONTACTS action");
            }
        } else {
            Logger.w(LOG_TAG, "empty contact: no contact information for ADDTOCONTACTS action");
        }
    }

    /**
     * The string is parsed as given, with no check of its scheme; whichever app handles VIEW for
     * that URI opens it.
     */
    public static void openURL(String url, Context sender) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                sender.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.w(LOG_TAG, "no activity found on system for handling URL action");
            }
        } else {
            Logger.w(LOG_TAG, "empty target: no url for URL action");
        }
    }

    /**
     * Builds a geo URI with 0,0 coordinates and a free-text query, which map apps treat as an
     * address search; the region is left out. Street "Main St 5", postal code "10115" and city
     * "Berlin" join to "Main St 5 10115 Berlin". Spaces then become '+', and Uri.encode keeps '+'
     * while escaping other reserved characters, giving q=Main+St+5+10115+Berlin.
     */
    public static void showOnMap(DataServiceContact contact, Context sender) {
        if (contact != null) {
            String query = joinNonEmpty(contact.getStreet(), contact.getPostalCode(),
                    contact.getCity(),
                    contact.getCountry()).replace(' ', '+');
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:0,0?q=" + Uri.encode(query, "+")));

            try {
                sender.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.w(LOG_TAG, "no activity found on system for handling ROUTE action");
            }
        } else {
            Logger.w(LOG_TAG, "empty contact: no contact information for MAP action");
        }
    }

    /**
     * Same query as showOnMap but as a navigation URI, and the intent is bound to a single
     * package. When that app is absent or disabled, startActivity throws
     * ActivityNotFoundException, which is only logged; no other map app is tried.
     */
    public static void showRoute(DataServiceContact contact, Context sender) {
        if (contact != null) {
            String targetLocation = "google.navigation:q=" + Uri.encode(
                    joinNonEmpty(contact.getStreet(), contact.getPostalCode(), contact.getCity(),
                    contact.getCountry()).replace(' ', '+'), "+");
            Uri gmmIntentUri = Uri.parse(targetLocation);

            Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            intent.setPackage("com.google.android.apps.maps");
            try {
                sender.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.w(LOG_TAG, "no activity found on system for handling ROUTE action");
            }
        } else {
            Logger.w(LOG_TAG, "empty contact: no contact information for ROUTE action");
        }
    }

    /**
     * The clip has a null label and holds only the text; if the clipboard service is unavailable,
     * the call does nothing and logs nothing.
     */
    public static void copyToClipboard(String text, Context sender) {
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager clipboard = (ClipboardManager) sender
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(null, text);
                clipboard.setPrimaryClip(clip);
            }
        } else {
            Logger.w(LOG_TAG, "empty target: no text for CLIPBOARD action");
        }
    }

    /**
     * Opens the file in a viewer app through a content URI. A missing file or a missing handler
     * each show an AlertDialog on sender, so sender has to be a context that can show dialogs,
     * such as an Activity.
     */
    public static void openLocalFileInApp(String filename, String filePath, Context sender) {
        StringBuilder logMsg = new StringBuilder().append("opening file");
        if (filename != null) {
            logMsg.append(" ").append(filename);
        }

        Intent target = new Intent(Intent.ACTION_VIEW);

        File file = new File(filePath);
        // The existence check comes first so that a missing file ends in a dialog and never
        // reaches FileProvider.
        if (!file.exists()) {
            Logger.w(LOG_TAG, "File not found, filePath is " + filePath);

            AlertDialog alert = new AlertDialog.Builder(sender)
                    .setTitle(R.string.error_file_not_found)
                    .setPositiveButton(R.string.ok, null).create();
            alert.show();
            return;
        }

        // getUriForFile maps the file to a content URI through the paths configured for this
        // authority, so the file has to lie under one of them.
        Uri uri = FileProvider.getUriForFile(
                sender,
                "com.dalverix.android.sap.contentproviders.SapFileProvider",
                file
        );
        // Without this grant the viewer app cannot read the content URI.
        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String mimetype = FileStorageUtils.getMimeTypeFromFilePath(filePath);
        if (TextUtils.isEmpty(mimetype)) {
            logMsg.append(" with unknown MIME-type ");
            mimetype = "*/*";
        } else {
            logMsg.append(" with MIME-type ").append(mimetype);
        }
        target.setDataAndType(uri, mimetype);

        Logger.d(LOG_TAG, logMsg.toString());

        try {
            sender.startActivity(target);
        } catch (ActivityNotFoundException e) {
            Logger.w(LOG_TAG, "No application found to open file " + filename);

            AlertDialog alert = new AlertDialog.Builder(sender)
                    .setTitle(R.string.error_no_share)
                    .setPositiveButton(R.string.ok,
                            null).create();
            alert.show();
        }
    }

    /**
     * Offers the file through a chooser of sending apps, with a fixed subject and the filename as
     * body text. Unlike openLocalFileInApp, the MIME type is set only when known; otherwise the
     * intent carries no type.
     */
    public static void sendLocalFile(String filename, String filePath, Context sender) {
        StringBuilder logMsg = new StringBuilder().append("sending file");
        if (filename != null) {
            logMsg.append(" ").append(filename);
        }

        Intent target = new Intent(Intent.ACTION_SEND);
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String mimetype = FileStorageUtils.getMimeTypeFromFilePath(filePath);
        if (mimetype != null) {
            target.setType(mimetype);
            logMsg.append(" with MIME-type ").append(mimetype);
        }

        File file = new File(filePath);
        if (!file.exists()) {
            Logger.w(LOG_TAG, "File not found, path is " + filePath);

            AlertDialog alert = new AlertDialog.Builder(sender)
                    .setTitle(R.string.error_file_not_found)
                    .setPositiveButton(R.string.ok, null).create();
            alert.show();
            return;
        }

        Uri uri = FileProvider.getUriForFile(
                sender,
                "com.dalverix.android.sap.contentproviders.SapFileProvider",
                file
        );
        // EXTRA_STREAM carries the content URI from which the receiving app reads the file.
        target.putExtra(Intent.EXTRA_STREAM, uri);

        // Grants the chosen app read access to that content URI.
        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        target.putExtra(
                Intent.EXTRA_SUBJECT,
                sender.getResources().getString(R.string.data_services_file_send_subject)
        );
        // Body text is added only for a non-null, non-empty filename.
        if (!(filename == null || "".equals(filename))) {
            target.putExtra(Intent.EXTRA_TEXT, filename);
        }

        Logger.d(LOG_TAG, logMsg.toString());

        try {
            // The chooser title and the subject come from sender's resources; a missing handler
            // shows the same no-share alert as openLocalFileInApp.
            sender.startActivity(Intent.createChooser(
                    target,
                    sender.getResources().getString(R.string.data_services_file_send_with_app)
            ));
        } catch (ActivityNotFoundException e) {
            Logger.w(LOG_TAG, "No application found to open file");

            AlertDialog alert = new AlertDialog.Builder(sender)
                    .setTitle(R.string.error_no_share)
                    .setPositiveButton(R.string.ok,
                            null).create();
            alert.show();
        }
    }

}
