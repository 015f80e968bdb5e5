/*
 * Shows a scrollable day or week calendar that merges backend appointments with events from the
 * device calendar, and lets the user open details or start new appointments. newInstance fills the
 * configuration fields, onCreate pushes them to or restores them from the presenter, and
 * onSaveInstanceState writes them back, so the presenter carries them across recreation. When the
 * week view asks for a month, the month listener requests it from the backend once per year:month
 * key through the host callback, then returns what the persistence service already stores, plus
 * local and all-day events. A backend answer reaches dataResultReceived, which redraws and so
 * re-runs the listener against the stored items. onPause clears the keys, so months are requested
 * again after resuming.
 */
package com.dalverix.android.sap.ui.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.alamkanak.weekview.WeekViewUtil;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.calendar.AllDayCalendarItem;
import com.dalverix.android.sap.materials.calendar.CalendarItem;
import com.dalverix.android.sap.materials.dataservices.DataServiceError;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.materials.themes.SapStyle;
import com.dalverix.android.sap.permission.PermissionRequestController;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.presenter.BasePresenterFragment;
import com.dalverix.android.sap.util.CalendarUtils;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.android.sap.util.ThemeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements DataServiceDisplay so the host can hand back backend results, failures and status
 * text for the calendar page; the host context must implement OnFragmentInteractionListener, which
 * onAttach enforces.
 */
public class CalendarFragment extends BasePresenterFragment<EmptyPresenterView, CalendarPresenter> implements DataServiceDisplay {

    private static final String LOG_TAG = "CalendarFragment";

    /**
     * Identifies this fragment's page; generated once in newInstance, then kept in and restored
     * from the presenter.
     */
    private String pageGuid;
    private String backendId;
    private String calendarPageName;
    private String calendarCreatePageName;
    private String calendarCreatePageId;
    private OnFragmentInteractionListener callback;
    /**
     * Enables the "create local event" button; false is also the value meaning "not set" when
     * onCreate restores state.
     */
    private boolean calendarAllowCreateLocal;
    private TextView messageLabel;
    /**
     * Formats month bounds for the backend inputs; Locale.US keeps the digits and separators
     * independent of the device locale.
     */
    private SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private WeekView weekView;
    /**
     * Either 1 (day mode) or 7 (week mode), switched from the options menu and applied in
     * onCreateView and updateVisibleDays.
     */
    private int numberOfVisibleDays = 7;
    /**
     * First visible day used for the title; saved in onPause and used in onCreateView to return
     * the view to the same date.
     */
    private Calendar firstVisibleDay;
    private FloatingActionsMenu composeMenu;
    /**
     * Set in onPause and consumed in onResume to force one redraw, which re-runs the month
     * listener and re-requests the visible months.
     */
    private boolean refreshRequired;
    /**
     * Holds "year:month" keys of months already requested from the backend since the last pause,
     * so redraws do not send duplicate requests.
     */
    private List<String> retrievalKeys = new ArrayList<>();


    public CalendarFragment() {

    }

    /**
     * The configuration is stored directly in fields rather than in an arguments Bundle, so after
     * the system recreates the fragment these fields are null and onCreate takes them from the
     * presenter instead.
     */
    public static CalendarFragment newInstance(String backendId, String calendarPageName, String calendarCreatePageName, String calendarCreatePageId, boolean calendarAllowCreateLocal) {
        CalendarFragment fragment = new CalendarFragment();
        fragment.backendId = backendId;
        fragment.calendarPageName = calendarPageName;
        fragment.calendarCreatePageName = calendarCreatePageName;
        fragment.calendarAllowCreateLocal = calendarAllowCreateLocal;

        String pageGuid = DataServiceUtils.createGUID();

        fragment.pageGuid = pageGuid;
        fragment.calendarCreatePageId = calendarCreatePageId;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Each field follows the same rule: a non-null value means this is a fresh instance from
        // newInstance, so it is pushed into the presenter; null means the fragment was recreated,
        // so the value is read back from the presenter. A NullPointerException here is only
        // logged, leaving the fields as they are.
        try {
            // make sure all fragment fields were restored from instance state
            CalendarPresenter presenter = getPresenter();
            if (backendId == null) {
                backendId = presenter.getBackendId();
            } else {
                presenter.setBackendId(backendId);
            }
            if (calendarPageName == null) {
                calendarPageName = presenter.getCalendarPageName();
            } else {
                presenter.setCalendarPageName(calendarPageName);
            }
            if (calendarCreatePageName == null) {
                calendarCreatePageName = presenter.getCalendarCreatePageName();
            } else {
                presenter.setCalendarCreatePageName(calendarCreatePageName);
            }
            if (calendarCreatePageId == null) {
                calendarCreatePageId = presenter.getCalendarCreatePageId();
            } else {
                presenter.setCalendarCreatePageId(calendarCreatePageId);
            }
            if (pageGuid == null) {
                pageGuid = presenter.getPageGuid();
            } else {
                presenter.setPageGuid(pageGuid);
            }
            // A boolean cannot be null, so only true is pushed; false could mean "recreated" as
            // well as "really false", and in both cases the presenter's value wins.
            if (!calendarAllowCreateLocal) {
                calendarAllowCreateLocal = presenter.isCalendarAllowCreateLocal();
            } else {
                presenter.setCalendarAllowCreateLocal(true);
            }
        } catch (NullPointerException e) {
            Logger.e(LOG_TAG, "failed to create CalendarFragment", e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter, not the Bundle, keeps these values, so they are refreshed on every save
        // to reflect any change since onCreate.
        CalendarPresenter presenter = getPresenter();

        presenter.setBackendId(backendId);
        presenter.setCalendarPageName(calendarPageName);
        presenter.setCalendarCreatePageName(calendarCreatePageName);
        presenter.setCalendarCreatePageId(calendarCreatePageId);
        presenter.setPageGuid(pageGuid);
        presenter.setCalendarAllowCreateLocal(calendarAllowCreateLocal);
    }

    /**
     * when attaching, store the activity as callback (makes sure it implements the interface)
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Casting the host context both stores the callback and fails early with a clear message
        // if the host does not implement the listener.
        try {
            callback = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CalendarCallback");
        }

        // If local calendar display is enabled in the options but READ_CALENDAR is not granted,
        // the permission is requested right away. onAttach runs before onCreateView, so weekView
        // may still be null; a grant then only redraws when the view exists, while a denial turns
        // the option off and persists it so the request is not repeated.
        if (SAPApplication.getInstance().getPersistenceService().isLocalCalendarEnabled() && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            String dialogText = getContext().getString(R.string.grant_read_calendar_permission);

            callback.getPermissionRequestController().requestPermission(Manifest.permission.READ_CALENDAR, dialogText, false, new PermissionRequestController.PermissionRequestCallback() {
                @Override
                public void onPermissionResult(boolean granted) {
                    if (granted && weekView != null) {
                        weekView.notifyDatasetChanged();
                    } else if (!granted) {
                        SAPApplication.getInstance().getPersistenceService().setLocalCalendarEnabled(false);
                        SAPApplication.getInstance().getPersistenceService().saveOptions();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Resets the shared start date on MainActivity each time the calendar view is built.
        MainActivity.createAppointmentStartDate = null;

        View view = inflater.inflate(R.layout.fragment_calendar, container, false);

        // Styles the message label from the "page" theme: font size, text colour and font style
        // come from the persistence service.
        SapStyle theme = SAPApplication.getInstance().getPersistenceService().getStyle("page");

        messageLabel = (TextView) view.findViewById(R.id.calendar_message_label);
        messageLabel.setTextSize(SAPApplication.getInstance().getPersistenceService().getFontSize(theme));
        messageLabel.setTextColor(SAPApplication.getInstance().getPersistenceService().getColor(theme.getTextColor()).getValue());
        Typeface typeface = messageLabel.getTypeface();
        typeface = ThemeUtils.getTypeFace(SAPApplication.getInstance().getPersistenceService().getFontStyle(theme), typeface);
        messageLabel.setTypeface(typeface);

        composeMenu = (FloatingActionsMenu) view.findViewById(R.id.calendar_compose_menu);

        FloatingActionButton localEventButton = (FloatingActionButton) composeMenu.findViewById(R.id.calendar_compose_local);
        localEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLocalAppointment();
                composeMenu.collapse();
            }
        });
        // The local-event button depends only on calendarAllowCreateLocal, while the backend-event
        // button needs a configured create page name.
        localEventButton.setEnabled(calendarAllowCreateLocal);

        FloatingActionButton sapEventButton = (FloatingActionButton) composeMenu.findViewById(R.id.calendar_compose_sap);
        sapEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSapAppointment();
                composeMenu.collapse();
            }
        });
        sapEventButton.setEnabled(!TextUtils.isEmpty(calendarCreatePageName));

        // Get a reference for the week view in the layout.
        weekView = (WeekView) view.findViewById(R.id.calendar_weekView);

        weekView.setNumberOfVisibleDays(numberOfVisibleDays);

        // All-day row height is 18dp plus three times the event padding, the text size and another
        // 10dp; for example at a density of 2 with 8px padding and 24px text it is 36 + 24 + 24 +
        // 20 = 104 px.
        int minimumAllDayEventHeight = WeekViewUtil.dpToPx(18) + weekView.getEventPadding() * 3 + weekView.getTextSize() + WeekViewUtil.dpToPx(10);
        weekView.setAllDayEventHeight(minimumAllDayEventHeight);

        // Set up a date time interpreter which shows localized weekday/day and hour/minute values.
        weekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                // The "Ed" skeleton yields the abbreviated weekday and day of month, in the order
                // and form the default locale prefers.
                return DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), "Ed"), date).toString();
            }

            @Override
            public String interpretTime(int hour) {
                // Builds a Calendar at the given hour with zero minutes only so DateFormat can
                // render the hour and minutes in the locale's best "HHmm" pattern.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MILLISECOND, 0);

                CharSequence format = DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), "HHmm"), c);

                return format.toString();
            }
        });
        weekView.setScrollListener(new WeekView.ScrollListener() {
            @Override
            public void onFirstVisibleDayChanged(Calendar newFirstVisibleDay, Calendar oldFirstVisibleDay) {
                // The title shows month and year, so it is set on the first callback and
                // afterwards only when the month or the year of the first visible day changes, not
                // on every day scrolled.
                if (firstVisibleDay == null) {
                    firstVisibleDay = newFirstVisibleDay;
                    setTitle();
                } else {
                    if (newFirstVisibleDay.get(Calendar.MONTH) != firstVisibleDay.get(Calendar.MONTH) ||
                            newFirstVisibleDay.get(Calendar.YEAR) != firstVisibleDay.get(Calendar.YEAR)) {
                        firstVisibleDay = newFirstVisibleDay;
                        setTitle();
                    }

                }

            }
        });

        // Tapping and long-pressing an event both open its details.
        weekView.setOnEventClickListener(new WeekView.EventClickListener() {
            @Override
            public void onEventClick(WeekViewEvent event, RectF eventRect) {
                showDetails(event);
            }
        });

        weekView.setEventLongPressListener(new WeekView.EventLongPressListener() {
            @Override
            public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
                showDetails(event);
            }
        });

        weekView.setEmptyViewClickListener(new WeekView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClicked(Calendar time) {
                // A tap on an empty slot starts a backend appointment at the tapped time, but only
                // when a create page is configured; otherwise it only logs.
                if (!TextUtils.isEmpty(calendarCreatePageName)) {
                    createAppointment(time);
                } else {
                    Logger.w(LOG_TAG, "calendarCreatePageName is empty, cannot create calendar items");
                }
            }
        });

        weekView.setEmptyViewLongPressListener(new WeekView.EmptyViewLongPressListener() {
            @Override
            public void onEmptyViewLongPress(Calendar time) {
                if (!TextUtils.isEmpty(calendarCreatePageName)) {
                    createAppointment(time);
                } else {
                    Logger.w(LOG_TAG, "calendarCreatePageName is empty, cannot create calendar items");
                }
            }
        });


        weekView.setMonthChangeListener(new MonthLoader.MonthChangeListener() {
            @Override
            public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
                // newMonth is 1-based, hence the minus one. start is the first day of the month at
                // 00:00:00 and end is the first day of the following month, so the window covers
                // exactly one month; for newMonth 12, end rolls over to January 1 of the next
                // year.
                Calendar start = Calendar.getInstance();
                start.set(newYear, newMonth - 1, 1, 0, 0, 0);

                Calendar end = (Calendar) start.clone();
                end.add(Calendar.MONTH, 1);

                // request the month from the backend only once per key
                String retrievalKey = newYear + ":" + newMonth;
                // The backend is asked only once per key. The list returned below comes from what
                // is already stored; when the answer arrives, dataResultReceived redraws, this
                // listener runs again, the key is found, and the freshly stored items are returned
                // without a second request.
                if (!retrievalKeys.contains(retrievalKey)) {
                    retrievalKeys.add(retrievalKey);

                    // The request carries two text inputs, _CalendarDataStartDate and
                    // _CalendarDataEndDate, holding the window bounds in yyyy-MM-dd form.
                    OutgoingInputs outgoingInputs = new OutgoingInputs();
                    TextInput startDateInput = new TextInput();
                    startDateInput.setBoxname("");
                    startDateInput.setName("_CalendarDataStartDate");
                    startDateInput.setType("TextInput");
                    startDateInput.setValue(inputDateFormat.format(start.getTime()));
                    outgoingInputs.addTextInput(startDateInput);
                    TextInput endDateInput = new TextInput();
                    endDateInput.setBoxname("");
                    endDateInput.setName("_CalendarDataEndDate");
                    endDateInput.setType("TextInput");
                    endDateInput.setValue(inputDateFormat.format(end.getTime()));
                    outgoingInputs.addTextInput(endDateInput);

                    callback.loadCalendar(backendId, calendarPageName, outgoingInputs, CalendarFragment.this);
                }
                // Stored backend items for this page and window; local and all-day events are
                // appended to this same list before it is returned.
                List<WeekViewEvent> result = SAPApplication.getInstance().getPersistenceService().getCalendarItems(backendId, calendarPageName, start, end);

                if (SAPApplication.getInstance().getPersistenceService().isLocalCalendarEnabled()) {
                    // Without the permission this pass shows only backend items; a grant
                    // re-enables the option, saves it and redraws so local events appear on the
                    // next run, while a denial disables and saves the option.
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                        String dialogText = getContext().getString(R.string.grant_read_calendar_permission);

                        callback.getPermissionRequestController().requestPermission(Manifest.permission.READ_CALENDAR, dialogText, false, new PermissionRequestController.PermissionRequestCallback() {
                            @Override
                            public void onPermissionResult(boolean granted) {
                                if (granted && weekView != null) {
                                    SAPApplication.getInstance().getPersistenceService().setLocalCalendarEnabled(true);
                                    SAPApplication.getInstance().getPersistenceService().saveOptions();
                                    weekView.notifyDatasetChanged();
                                } else if (!granted) {
                                    SAPApplication.getInstance().getPersistenceService().setLocalCalendarEnabled(false);
                                    SAPApplication.getInstance().getPersistenceService().saveOptions();
                                }
                            }
                        });
                    } else {
                        // Reads device calendar events for the same start and end instants as the
                        // backend window.
                        List<WeekViewEvent> localEvents = CalendarUtils.readCalendar(start.getTimeInMillis(), end.getTimeInMillis(), getContext());

                        // Duplicate filtering runs only when the option is on and both lists have
                        // entries; otherwise every local event is appended.
                        if (SAPApplication.getInstance().getPersistenceService().isFilterDuplicateAppointments() && !result.isEmpty() && !localEvents.isEmpty()) {
                            // Groups backend items by lowercased, trimmed name, because several
                            // backend items can share a name on different days or times.
                            Map<String, List<WeekViewEvent>> resultMap = new HashMap<>();

                            for (WeekViewEvent calendarItem : result) {
                                List<WeekViewEvent> resultsWithName = resultMap.get(calendarItem.getName().toLowerCase().trim());
                                if (resultsWithName == null) {
                                    resultsWithName = new ArrayList<>();
                                    resultMap.put(calendarItem.getName().toLowerCase().trim(), resultsWithName);
                                }

                                resultsWithName.add(calendarItem);
                            }

                            // Walks the local list backwards so remove(i) never shifts an index
                            // not yet visited. A local event is dropped when a backend item with
                            // the same normalized name is all-day while it is all-day too, or has
                            // identical start and end times; break ensures it is removed at most
                            // once. For example a local "Team Sync " from 10:00 to 11:00 and a
                            // backend "team sync" with the same times share the key "team sync",
                            // so the local copy is removed.
                            for (int i = localEvents.size() - 1; i >= 0; i--) {
                                WeekViewEvent localEvent = localEvents.get(i);
                                List<WeekViewEvent> resultsWithSameName = resultMap.get(localEvent.getName().toLowerCase().trim());
                                if (resultsWithSameName != null && !resultsWithSameName.isEmpty()) {
                                    for (WeekViewEvent resultWithName : resultsWithSameName) {
                                        if (resultWithName.isAllDay() && localEvent.isAllDay()) {
                                            Logger.d(LOG_TAG, "removing duplicate all day local event " + localEvent.getName());
                                            localEvents.remove(i);
                                            break;
                                        } else if (resultWithName.getStartTime().compareTo(localEvent.getStartTime()) == 0 && resultWithName.getEndTime().compareTo(localEvent.getEndTime()) == 0) {
                                            Logger.d(LOG_TAG, "removing duplicate local event (same start/end) " + localEvent.getName() + " start " + java.text.DateFormat.getInstance().format(localEvent.getStartTime().getTime()) + " end " + java.text.DateFormat.getInstance().format(localEvent.getEndTime().getTime()));
                                            localEvents.remove(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        result.addAll(localEvents);
                    }
                }

                // All-day entries are built by CalendarUtils from the merged list for this window
                // and appended after it.
                List<WeekViewEvent> allDayEvents = CalendarUtils.getAllDayEvents(getContext(), result, start, end);

                result.addAll(allDayEvents);

                return result;
            }
        });

        // Returns to the date shown before the view was destroyed, since firstVisibleDay is saved
        // in onPause.
        if (firstVisibleDay != null) {
            weekView.goToDate(firstVisibleDay);
        }


        // Scrolls so the top row is three hours before now, clamped at midnight: at 14:20 the view
        // starts at 11, at 01:10 it starts at 0.
        int startHour = Math.max(0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - 3);
        weekView.goToHour(startHour);

        return view;
    }

    /**
     * Rounds the current time down to the half hour and proposes a 30-minute busy slot, for
     * example 09:47 becomes 09:30 to 10:00, then hands creation to whichever activity handles
     * calendar inserts.
     */
    private void createLocalAppointment() {
        Logger.d(LOG_TAG, "createLocalAppointment");
        Calendar start = Calendar.getInstance();
        // choose 0 or 30 minutes
        if (start.get(Calendar.MINUTE) >= 30) {
            start.set(Calendar.MINUTE, 30);
        } else {
            start.set(Calendar.MINUTE, 0);
        }
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, 30);

        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis())
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        startActivity(intent);
    }

    /**
     * Uses the same half-hour rounding as createLocalAppointment but passes only the start; the
     * host opens the configured create page. Without a create page name it only logs and returns.
     */
    private void createSapAppointment() {
        Logger.d(LOG_TAG, "createSapAppointment");
        Calendar start = Calendar.getInstance();
        // choose 0 or 30 minutes
        if (start.get(Calendar.MINUTE) >= 30) {
            start.set(Calendar.MINUTE, 30);
        } else {
            start.set(Calendar.MINUTE, 0);
        }
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);

        if (TextUtils.isEmpty(calendarCreatePageName)) {
            Logger.w(LOG_TAG, "calendarCreatePageName is empty, cannot create calendar items");
            return;
        }

        callback.createAppointment(backendId, calendarCreatePageName, calendarCreatePageId, start.getTime());
    }

    /**
     * All-day entries group the items of one day: exactly one item is opened directly, several
     * produce a choice dialog. The casts require every event and every grouped item to be a
     * CalendarItem. Local items show an in-app dialog, others open their detail page through the
     * callback using the item's link page name and id.
     */
    private void showDetails(WeekViewEvent event) {
        if (event instanceof AllDayCalendarItem) {
            final AllDayCalendarItem allDayEvent = (AllDayCalendarItem) event;


            if (allDayEvent.getCalendarItemsForDay().size() == 1) {
                CalendarItem calendarItem = (CalendarItem) allDayEvent.getCalendarItemsForDay().get(0);

                if (calendarItem.isLocal()) {
                    Logger.d(LOG_TAG, calendarItem.getName() + " is a local event, show details dialog");
                    showLocalDetails(calendarItem);
                } else {
                    Logger.d(LOG_TAG, "open details for " + calendarItem.getName());
                    callback.openCalendarDetailPage(backendId, calendarItem.getDetailLinkPageName(), calendarItem.getDetailLinkPageId());
                }
            } else {
                showAllDayChoice(allDayEvent.getCalendarItemsForDay(), event.getStartTime());
            }
        } else {
            CalendarItem calendarItem = (CalendarItem) event;

            if (calendarItem.isLocal()) {
                Logger.d(LOG_TAG, calendarItem.getName() + " is a local event, show details dialog");
                showLocalDetails(calendarItem);
            } else {
                Logger.d(LOG_TAG, "open details for " + calendarItem.getName());
                callback.openCalendarDetailPage(backendId, calendarItem.getDetailLinkPageName(), calendarItem.getDetailLinkPageId());
            }
        }
    }

    private void showAllDayChoice(final List<WeekViewEvent> calendarItemsForDay, Calendar day) {
        // The adapter is built from an array copy, but getView reads the original list by
        // position, so both must keep the same order and size while the dialog is shown.
        ArrayAdapter<Object> dataAdapter = new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_single_choice, calendarItemsForDay.toArray()) {


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View listItemView = convertView;
                if (null == convertView) {
                    listItemView = LayoutInflater.from(getContext()).inflate(R.layout.calendar_list_item, parent, false);
                }
                WeekViewEvent calendarItem = calendarItemsForDay.get(position);

                TextView subject = (TextView) listItemView.findViewById(R.id.calendar_list_item_subject);
                subject.setText(calendarItem.getName());

                TextView location = (TextView) listItemView.findViewById(R.id.calendar_list_item_location);
                if (!TextUtils.isEmpty(calendarItem.getLocation())) {
                    location.setVisibility(View.VISIBLE);
                    location.setText(calendarItem.getLocation());
                } else {
                    location.setVisibility(View.GONE);
                }

                listItemView.findViewById(R.id.calendar_list_item_folderColor).setBackgroundColor(calendarItem.getColor());

                View divider = listItemView.findViewById(R.id.calendar_list_item_divider);
                // The divider line is hidden on the first row so it only ever separates two rows.
                if (position == 0) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }


                return listItemView;
            }
        };

        // The dialog title is the day in the locale's medium date format.
        String formattedDate = DateFormat.getMediumDateFormat(getContext()).format(day.getTime());

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(formattedDate)
                .setAdapter(dataAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // A chosen item goes back through showDetails, so it is handled exactly as
                        // if it had been tapped directly in the week view.
                        showDetails(calendarItemsForDay.get(which));
                    }
                })
                .create();
        dialog.show();


    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the position and clears the requested months, so the redraw triggered in onResume
        // asks the backend again for every visible month.
        firstVisibleDay = weekView.getFirstVisibleDay();
        // trigger redownload on resume
        refreshRequired = true;
        this.retrievalKeys.clear();
    }

    /**
     * Rounds the tapped time down to the half hour by changing the passed Calendar in place, for
     * example 14:52 becomes 14:30 with seconds and milliseconds cleared.
     */
    private void createAppointment(Calendar start) {
        // choose 0 or 30 minutes
        if (start.get(Calendar.MINUTE) >= 30) {
            start.set(Calendar.MINUTE, 30);
        } else {
            start.set(Calendar.MINUTE, 0);
        }
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Logger.d(LOG_TAG, "create new event on " + start.toString());

        callback.createAppointment(backendId, calendarCreatePageName, calendarCreatePageId, start.getTime());
    }

    /**
     * Falls back to today when no day is known yet; the "MMMyyyy" skeleton yields the abbreviated
     * month and the year in the locale's form.
     */
    private void setTitle() {
        if (firstVisibleDay == null) {
            firstVisibleDay = Calendar.getInstance();
        }
        String formattedDate = DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMyyyy"), firstVisibleDay).toString();

        callback.onTitleChanged(formattedDate);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_calendar, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem dayItem = menu.findItem(R.id.calendar_day);
        MenuItem weekItem = menu.findItem(R.id.calendar_week);

        // Only the option for the other mode is shown: in day mode the week item, in week mode the
        // day item. Other day counts leave the items as inflated.
        switch (weekView.getNumberOfVisibleDays()) {
            case 1:
                dayItem.setVisible(false);
                weekItem.setVisible(true);
                break;
            case 7:
                dayItem.setVisible(true);
                weekItem.setVisible(false);
                break;

        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Switching mode updates the view and invalidates the menu so onPrepareOptionsMenu
            // swaps which item is visible.
            case R.id.calendar_day:
                numberOfVisibleDays = 1;
                updateVisibleDays();
                getActivity().invalidateOptionsMenu();
                break;

            case R.id.calendar_week:
                numberOfVisibleDays = 7;
                updateVisibleDays();
                getActivity().invalidateOptionsMenu();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    private void updateVisibleDays() {

        // Captures the first visible day and hour before changing the number of days, then goes
        // back to both, so switching mode keeps the same date and time of day on screen. The local
        // variable shadows the field, which stays unchanged.
        Calendar firstVisibleDay = weekView.getFirstVisibleDay();
        double maxHour = weekView.getFirstVisibleHour();
        weekView.setNumberOfVisibleDays(numberOfVisibleDays);
        weekView.goToDate(firstVisibleDay);
        weekView.goToHour(maxHour);

    }

    private void showLocalDetails(CalendarItem calendarItem) {

        // The dialog is created first and gets its content through setView before show.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(calendarItem.getName());
        AlertDialog dialog = builder.create();

        View localView = getLayoutInflater().inflate(R.layout.calendar_local_details, null);

        TextView duration = (TextView) localView.findViewById(R.id.calendar_details_duration);
        TextView date = (TextView) localView.findViewById(R.id.calendar_details_date);
        if (calendarItem.isAllDay()) {
            Calendar startTime = calendarItem.getStartTime();
            // The end is moved back one millisecond before comparing days, so an end falling
            // exactly at midnight counts as the previous day and an event from one midnight to the
            // next is treated as a single day.
            Calendar endTime = (Calendar) calendarItem.getEndTime().clone();
            endTime.add(Calendar.MILLISECOND, -1);
            if (startTime.get(Calendar.YEAR) == endTime.get(Calendar.YEAR) && startTime.get(Calendar.DAY_OF_YEAR) == endTime.get(Calendar.DAY_OF_YEAR)) {
                // only one day, simply show all day title and the date below
                duration.setText(R.string.all_day);
                // A single all-day event shows the "all day" label with the start date in the
                // locale's short date format below it.
                date.setText(android.text.format.DateFormat.getDateFormat(getActivity()).format(calendarItem.getStartTime().getTime()));
                date.setVisibility(View.VISIBLE);
            } else {
                // multiple days, use date range
                String durationString = DateUtils.formatDateRange(getActivity(), calendarItem.getStartTime().getTimeInMillis(), calendarItem.getEndTime().getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                duration.setText(durationString);
            }
        } else {
            // Timed events show date and time for start and end with abbreviated names.
            int format = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
            // add one millisecond to the end time before formatting the range
            String durationString = DateUtils.formatDateRange(getActivity(), calendarItem.getStartTime().getTimeInMillis(), calendarItem.getEndTime().getTimeInMillis() + 1, format);

            duration.setText(durationString);
        }

        LinearLayout locationContainer = (LinearLayout) localView.findViewById(R.id.calendar_details_location);
        TextView location = (TextView) localView.findViewById(R.id.calendar_details_location_value);
        // The location row is hidden when the item has no location; the calendar name row below
        // follows the same rule.
        if (!TextUtils.isEmpty(calendarItem.getLocation())) {
            location.setText(calendarItem.getLocation());
            locationContainer.setVisibility(View.VISIBLE);
        } else {
            locationContainer.setVisibility(View.GONE);
        }


        LinearLayout calendarNameContainer = (LinearLayout) localView.findViewById(R.id.calendar_details_calendar_name);
        TextView calendarName = (TextView) localView.findViewById(R.id.calendar_details_calendar_name_value);
        if (!TextUtils.isEmpty(calendarItem.getLocalCalendarName())) {
            calendarName.setText(calendarItem.getLocalCalendarName());
            calendarNameContainer.setVisibility(View.VISIBLE);
        } else {
            calendarNameContainer.setVisibility(View.GONE);
        }


        dialog.setView(localView);
        dialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The up arrow is shown only on non-tablet layouts; the title is refreshed because another
        // screen may have changed it.
        boolean tablet = LayoutUtils.isTablet(getActivity());

        callback.onDisplayHomeAsUpEnabledChanged(!tablet);
        setTitle();

        // Redraws once after a pause so the month listener runs again with the cleared keys and
        // requests fresh data.
        if (refreshRequired && weekView != null) {
            refreshRequired = false;
            weekView.notifyDatasetChanged();
        }
    }

    @Override
    public CalendarPresenter onCreatePresenter() {
        return new CalendarPresenter();
    }

    @Override
    public void setMessageText(String text) {
        // The label exists only after onCreateView, so text arriving earlier is dropped.
        if (messageLabel != null) {
            messageLabel.setText(text);
            messageLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageGuid() {
        return pageGuid;
    }

    @Override
    public void dataResultReceived(DataServicePage page, DataServiceError dataServiceError, boolean onForeground, String errorText, boolean keepData) {
        // Only results for this calendar page are used; the other parameters are ignored. The
        // redraw re-runs the month listener, which now reads the newly stored items, and any
        // status text is cleared.
        if (calendarPageName.equals(page.getPagename())) {
            weekView.notifyDatasetChanged();

            if (messageLabel != null) {
                messageLabel.setText("");
                messageLabel.setVisibility(View.GONE);
            }
        } else {
            Logger.w(LOG_TAG, "dataResultReceived for different page: " + page.getPagename());
        }
    }

    @Override
    public void loadDataFailed() {
        // The text reflects the likely cause: a generic load failure when a connection is
        // available, otherwise a no-coverage message.
        String errorMessage = IOUtils.isConnectivityAvailable(getContext()) ? getResources().getString(R.string.crm_load_data_failed) : getResources().getString(R.string.error_no_coverage);
        if (messageLabel != null) {
            messageLabel.setText(errorMessage);
            messageLabel.setVisibility(View.VISIBLE);
        }

    }
}
