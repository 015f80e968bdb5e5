/*
 * Shows a fallback screen when no backend is available: a styled message plus either two buttons
 * (request a trial license, or enter an existing configuration) or a single check-settings button.
 * The message and the button choice come in through newInstance and are mirrored into a
 * NoBackendsPresenter in onCreate and onSaveInstanceState, so a fragment rebuilt without them can
 * take them back from the presenter. The view is built in code from the persistence service's
 * "page" style. onResume reports the title and home-as-up state to the host listener captured in
 * onAttach.
 */
package com.dalverix.android.sap.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.meta.StyleTextView;
import com.dalverix.android.sap.ui.preferences.PreferencesMainActivity;
import com.dalverix.android.sap.ui.presenter.BasePresenterFragment;

public class NoBackendsFragment extends BasePresenterFragment<EmptyPresenterView, NoBackendsPresenter> {
    private static final String LOG_TAG = "NoBackendsFragment";

    private OnFragmentInteractionListener callback;
    private String message;
    private boolean displayTrialRequestButton;

    /**
     * The values go into plain fields, not an arguments Bundle, so a fragment the system rebuilds
     * through the no-argument constructor starts with a null message and false, which onCreate
     * reads as "not set".
     */
    public static NoBackendsFragment newInstance(String message, boolean displayTrialRequestButton) {
        NoBackendsFragment fragment = new NoBackendsFragment();
        fragment.message = message;
        fragment.displayTrialRequestButton = displayTrialRequestButton;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final NoBackendsPresenter presenter = getPresenter();
        // A null message means none was passed, so the presenter's value is used; a non-null
        // message overwrites the presenter's.
        if (message == null) {
            message = presenter.getMessage();
        } else {
            presenter.setMessage(message);
        }
        // Only true is pushed to the presenter; false takes whatever the presenter holds, so a
        // presenter holding true turns the buttons on even after newInstance(message, false).
        if (!displayTrialRequestButton) {
            displayTrialRequestButton = presenter.isDisplayTrialRequestButton();
        } else {
            presenter.setDisplayTrialRequestButton(displayTrialRequestButton);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final NoBackendsPresenter presenter = getPresenter();
        // The state is written into the presenter rather than into outState, so the Bundle carries
        // none of it.
        presenter.setMessage(message);
        presenter.setDisplayTrialRequestButton(displayTrialRequestButton);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // As in the logo screen, a host that doesn't implement the listener fails here with
            // its own description in the message.
            callback = (OnFragmentInteractionListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a persistence service the layout stays an empty padded column and only an error
        // is logged.
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.no_backends_display_padding);
        layout.setPadding(padding, padding, padding, padding);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        if (SAPApplication.getInstance().getPersistenceService() != null) {
            // The "page" style gives the message its text colour and font style, and its font size
            // is reused for every button.
            SapStyle dataviewStyle = SAPApplication.getInstance().getPersistenceService().getStyle("page");

            int dataviewStyleTextColor = SAPApplication.getInstance().getPersistenceService()
                                               .getColor(dataviewStyle.getTextColor()).getValue();
            String dataviewStyleTextFontStyle = SAPApplication.getInstance().getPersistenceService().getFontStyle(
                    dataviewStyle);

            StyleTextView messageText = new StyleTextView(inflater.getContext(), dataviewStyleTextColor,
                    dataviewStyleTextFontStyle);

            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            int margin_top = inflater.getContext().getResources()
                                     .getDimensionPixelSize(R.dimen.no_backends_message_top_margin);
            int margin_bottom = inflater.getContext().getResources()
                                        .getDimensionPixelSize(R.dimen.no_backends_message_bottom_margin);
            int margin_side = inflater.getContext().getResources()
                                      .getDimensionPixelSize(R.dimen.no_backends_message_side_margin);

            infoParams.setMargins(margin_side, margin_top, margin_side, margin_bottom);
            messageText.setLayoutParams(infoParams);

            messageText.setBackgroundResource(R.drawable.roundedcornerbackground);
            messageText.setPadding(
                    inflater.getContext().getResources().getDimensionPixelSize(
                            R.dimen.no_backends_message_side_padding),
                    inflater.getContext().getResources().getDimensionPixelSize(
                            R.dimen.no_backends_message_top_padding),
                    inflater.getContext().getResources().getDimensionPixelSize(
                            R.dimen.no_backends_message_side_padding),
                    inflater.getContext().getResources().getDimensionPixelSize(
                            R.dimen.no_backends_message_bottom_padding));
            messageText.setGravity(Gravity.CENTER);
            messageText.setText(message);
            messageText.setTextSize(SAPApplication.getInstance().getPersistenceService().getFontSize(dataviewStyle));
            layout.addView(messageText);

            // One intent with show_backends set to true is shared by the enter-configuration and
            // check-settings buttons, so both open the same preferences screen.
            final Intent preferencesIntent = new Intent(inflater.getContext(), PreferencesMainActivity.class);
            preferencesIntent.putExtra("show_backends", true);

            if (displayTrialRequestButton) {
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Both trial-mode buttons share this params object: full width with only a bottom
                // margin, which also spaces the two buttons apart.
                buttonParams.setMargins(0, 0, 0, inflater.getContext().getResources()
                                                          .getDimensionPixelSize(
                                                                  R.dimen.no_backends_button_bottom_margin));

                Button buttonRequestTrial = new AppCompatButton(inflater.getContext());
                buttonRequestTrial.setLayoutParams(buttonParams);
                buttonRequestTrial.setText(R.string.request_trial_license);
                buttonRequestTrial
                        .setTextSize(SAPApplication.getInstance().getPersistenceService().getFontSize(dataviewStyle));

                buttonRequestTrial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any host other than MainActivity gets an error log, and the click does
                        // nothing.
                        if (getActivity() instanceof MainActivity) {
                            // dialog id 1 is the trial license request dialog
                            getActivity().showDialog(1);
                        } else {
                            Logger.e(LOG_TAG, "unable to start trial license dialog, main activity not found");
                        }
                    }
                });

                layout.addView(buttonRequestTrial);

                Button buttonConfig = new AppCompatButton(inflater.getContext());
                buttonConfig.setLayoutParams(buttonParams);
                buttonConfig.setText(R.string.enter_existing_config);
                buttonConfig.setTextSize(SAPApplication.getInstance().getPersistenceService().getFontSize(dataviewStyle));

                buttonConfig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(preferencesIntent);
                    }
                });

                layout.addView(buttonConfig);
            } else {
                // Added without layout params, so the vertical LinearLayout gives it its defaults
                // (full width, wrapped height) and no bottom margin.
                Button checkSettings = new AppCompatButton(inflater.getContext());
                checkSettings.setText(R.string.check_settings);
                checkSettings.setTextSize(SAPApplication.getInstance().getPersistenceService().getFontSize(dataviewStyle));

                checkSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(preferencesIntent);
                    }
                });

                layout.addView(checkSettings);
            }
        } else {
            Logger.e(LOG_TAG, "Error onCreateView, no PersistenceService");
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // On tablets the title is cleared to an empty string; on phones it follows the same
            // alternate-title rule as the logo screen.
            if (callback.isTablet()) {
                callback.onTitleChanged("");
            } else {
                String alternateAppTitle = SAPApplication.getInstance().getPersistenceService().getAlternateAppTitle();

                if (!TextUtils.isEmpty(alternateAppTitle)) {
                    callback.onTitleChanged(alternateAppTitle);
                } else {
                    callback.onTitleChanged(getContext().getResources().getString(R.string.app_name));
                }
            }

            // Runs after both title branches, so home-as-up is turned off on tablets and phones
            // alike.
            callback.onDisplayHomeAsUpEnabledChanged(false);
        } catch (NullPointerException e) {
            Logger.w(LOG_TAG, "Failed in onResume", e);
        }
    }

    @Override
    public NoBackendsPresenter onCreatePresenter() {
        return new NoBackendsPresenter();
    }
}
