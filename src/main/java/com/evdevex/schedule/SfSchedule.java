/*
 * Shows a calendar schedule as a FrameLayout in day, week, work-week or month mode, with a header
 * line above a horizontal row of pages. Each page is a ViewRenderer built from the shared
 * visibleDates list, which is cleared and refilled for the current mode whenever the schedule
 * moves to a date. Navigation picks a target date from the current visible dates and keeps it
 * inside the min and max display dates. It then stores the target as the selected date, rebuilds
 * visibleDates, and swaps in a new page with an animation chosen by transitionMode. Pages are only
 * built once onSizeChanged has stored a height above 10, so calls made before the first layout
 * only fill visibleDates. Most public setters then call refreshSchedule or updateSchedule to
 * rebuild.
 */
package com.evdevex.schedule;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevex.schedule.enums.ScheduleView;
import com.evdevex.schedule.enums.TransitionMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SfSchedule extends FrameLayout {

    /**
     * Static, so it is shared by every instance; each init call overwrites it with the display
     * density, and it stays -1 until the first schedule is created.
     */
    static float DENSITY = -1.0f;
    /**
     * Context the schedule was created with
     */
    Context context;
    /**
     * Member variables of Schedule
     */
    View currentView;
    ArrayList<View> viewsCollection;
    /**
     * Horizontal row inside viewScroller that holds the page views; navigation adds the new page
     * beside the old one and then removes the old one.
     */
    LinearLayout scheduleLayout;
    LinearLayout linearLayout;
    /**
     * Vertical root container stacking the header above the scroller; the constructors create it
     * before init, because init adds children to it.
     */
    LinearLayout controlLinearLayout;
    ArrayList<Integer> idForNonWorkingDays;
    /**
     * Starts as an empty collection created in init and is replaced as a whole by setAppointments.
     */
    ScheduleAppointmentCollection Appointments;
    protected SimpleDateFormat dateFormat;
    /**
     * Dates on the current page: one in day view, seven in week view, seven minus non-working days
     * in work week view, and 42 in month view. Navigation uses its size to choose how far to step.
     */
    ArrayList<Calendar> visibleDates;
    /**
     * Anchor date for navigation and rebuilding; setSelectedDate stores the given object itself,
     * so later changes to that object change the selection.
     */
    Calendar mSelectedDate;
    Calendar scheduleCalendar;
    Calendar moveToDate;
    /**
     * Upper bound applied by dateWithinRange; null means no upper bound.
     */
    Calendar maxDisplayDate;
    /**
     * Lower bound applied by dateWithinRange; null means no lower bound.
     */
    Calendar minDisplayDate;
    ScheduleHeader scheduleHeader;
    String dateTimeFormat;
    /**
     * Calendar DAY_OF_WEEK of the date taken in init; day view uses it to pick a weekday when it
     * follows a week-style page.
     */
    int selectedDayInWeek;
    boolean isMinDateEnable;
    boolean isMaxDateEnable;
    boolean isMoveToDateEnabled;
    ScheduleView scheduleView;
    TextView headerText;
    /**
     * Day of month of the last date moved to, used to place the single date in day view.
     */
    int dayOfTheMonth;
    /**
     * Calendar DAY_OF_WEEK values skipped by work week view; the constructors add 1 and 7, which
     * are Calendar.SUNDAY and Calendar.SATURDAY.
     */
    ArrayList<Integer> nonWorkingDays;
    MonthViewSettings monthViewSettings;
    WeekViewSettings weekViewSettings;
    WorkWeekViewSettings workWeekViewSettings;
    DayViewSettings dayViewSettings;
    boolean enableNavigation;
    String scheduleDateHeaderFormat;
    /**
     * Header height in pixels before scaling; init multiplies it by 1.4 on large screens.
     */
    double scheduleHeaderHeight;
    double viewHeaderHeight;
    double intervalHeight;
    /**
     * Calendar DAY_OF_WEEK constant for the first column of week, work week and month pages; 1 is
     * Calendar.SUNDAY.
     */
    int firstDayOfWeek;
    int scheduleDateHeaderSize;
    /**
     * Set once setScheduleDateHeaderSize is called; after that the header text also gets size
     * limits derived from the schedule size.
     */
    boolean scheduleDateSizeEnabled;
    TransitionMode transitionMode;
    scheduleTappedListener scheduleTappedListener;
    monthViewItemChangedListener monthViewItemChangedListener;
    appointmentTemplateChangedListener appointmentTemplateChangedListener;
    protected ScheduleViewChangedListener ScheduleViewChangedListener;
    /**
     * Copy of the selected date taken after a move; the swipe and forward/backward methods add a
     * page only while visibleDates does not contain it.
     */
    private Calendar checkCalendar;
    int previousState;
    int currentState;
    boolean canProcessMoveToDateEnabled;
    CustomHorizontalViewScroller viewScroller;
    SfSchedule sfSchedule;
    VelocityTracker velocityTracker;
    Handler m_handler;
    Runnable m_handlerTask;
    /**
     * Paging touch slop, read from the platform configuration in init.
     */
    float mTouchSlop = 0;
    float mMinimumVelocity = 0;
    float mMaximumVelocity = 0;
    /**
     * Touch coordinates; x2 feeds getDuration.
     */
    float x1 = 0, x2 = 0, y1 = 0, y2 = 0, dx = 0, dy = 0;
    ScheduleHeader viewHeader;
    /**
     * Width in pixels, set by onSizeChanged; it is 0 until the first layout and sets the scroll
     * and animation distances.
     */
    protected double scheduleWidth;
    /**
     * Height in pixels, set by onSizeChanged; page building is skipped while it is 10 or less.
     */
    protected double scheduleHeight;
    boolean NEXT_SWIPE;
    boolean PREVIOUS_SWIPE;
    boolean SWIPING;
    int count;
    Locale locale;
    /**
     * Creates the schedule from XML attributes.
     */
    public SfSchedule(Context context, AttributeSet attrs) {
        // Both attribute constructors set the same defaults field by field, so a changed default
        // has to be changed in both.
        super(context, attrs);
        scheduleHeaderHeight = 80.0;
        viewHeaderHeight = 40.0;
        intervalHeight = 100.0;
        scheduleView = ScheduleView.DayView;
        nonWorkingDays = new ArrayList<Integer>();
        idForNonWorkingDays = new ArrayList<Integer>();
        dateTimeFormat = "hh aaa";
        locale = Locale.US;
        NEXT_SWIPE = false;
        PREVIOUS_SWIPE = false;
        SWIPING = false;
        enableNavigation = true;
        isMinDateEnable = false;
        isMaxDateEnable = false;
        isMoveToDateEnabled = false;
        canProcessMoveToDateEnabled = true;
        weekViewSettings = new WeekViewSettings();
        monthViewSettings = new MonthViewSettings();
        dayViewSettings = new DayViewSettings();
        workWeekViewSettings = new WorkWeekViewSettings();
        // SimpleDateFormat pattern for the header, giving the full month name and the four-digit
        // year.
        scheduleDateHeaderFormat = "MMMM yyyy";
        firstDayOfWeek = 1;
        scheduleDateSizeEnabled = false;
        scheduleDateHeaderSize = 20;
        transitionMode = TransitionMode.Scroll;
        // Must exist before init runs, because init adds the header and the scroller to it.
        controlLinearLayout = new LinearLayout(context);
        controlLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // The context field is assigned here and init reads it, which is why init comes last.
        this.context = context;
        nonWorkingDays.add(1);
        nonWorkingDays.add(7);
        // Runs after every default above is set, because init reads scheduleHeaderHeight, the
        // non-working days and controlLinearLayout.
        init();
    }

    /**
     * Creates the schedule from XML attributes with an additional default
     * style <b>defStyle</b>.
     */
    public SfSchedule(Context context, AttributeSet attrs, int defStyle) {
        // Same defaults as the two-argument constructor, with the style passed on to FrameLayout.
        super(context, attrs, defStyle);
        scheduleHeaderHeight = 80.0;
        viewHeaderHeight = 40.0;
        intervalHeight = 100.0;
        scheduleView = ScheduleView.DayView;
        nonWorkingDays = new ArrayList<Integer>();
        idForNonWorkingDays = new ArrayList<Integer>();
        dateTimeFormat = "hh aaa";
        locale = Locale.US;
        NEXT_SWIPE = false;
        PREVIOUS_SWIPE = false;
        SWIPING = false;
        enableNavigation = true;
        isMinDateEnable = false;
        isMaxDateEnable = false;
        isMoveToDateEnabled = false;
        canProcessMoveToDateEnabled = true;
        weekViewSettings = new WeekViewSettings();
        monthViewSettings = new MonthViewSettings();
        dayViewSettings = new DayViewSettings();
        workWeekViewSettings = new WorkWeekViewSettings();
        scheduleDateHeaderFormat = "MMMM yyyy";
        firstDayOfWeek = 1;
        scheduleDateSizeEnabled = false;
        scheduleDateHeaderSize = 20;
        transitionMode = TransitionMode.Scroll;
        controlLinearLayout = new LinearLayout(context);
        controlLinearLayout.setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        nonWorkingDays.add(1);
        nonWorkingDays.add(7);
        init();
    }

    public Calendar getScheduleCalendar() {
        return scheduleCalendar;
    }

    public void setScheduleCalendar(Calendar scheduleCalendar) {
        this.scheduleCalendar = scheduleCalendar;
    }

    /**
     * This method is get the locale for schedule.
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * It is used to set the locale for the schedule.
     */
    public void setLocale(Locale locale) {
        // The locale only affects header formatting in getHeaderString; updateSchedule rebuilds
        // the page and header at once when a page can be shown.
        this.locale = locale;
        updateSchedule();
    }

    /**
     * Using this method get enable navigation for the schedule.
     */
    public boolean isEnableNavigation() {
        return enableNavigation;
    }

    /**
     * This method is used to set enable navigation for the schedule.
     */
    public void setEnableNavigation(boolean enableNavigation) {
        // refreshSchedule moves again to the selected date after clamping it to the display range.
        this.enableNavigation = enableNavigation;
        refreshSchedule();
    }

    public void setScheduleViewChangedListener(ScheduleViewChangedListener val) {
        this.ScheduleViewChangedListener = val;
    }

    private void ScheduleViewChanged(Object sender, ScheduleView value) {
        // Nothing happens when no listener is set.
        if (ScheduleViewChangedListener != null)
            this.ScheduleViewChangedListener.TypeChanged(sender, value);
    }

    /**
     * This method is get Week view property settings for the schedule.
     */
    public WeekViewSettings getWeekViewSettings() {
        return weekViewSettings;
    }

    /**
     * This method is used to set Week view property settings for the schedule.
     */
    public void setWeekViewSettings(WeekViewSettings mWeekViewSettings) {
        this.weekViewSettings = mWeekViewSettings;
        refreshSchedule();
    }

    /**
     * This method is get Month view property values for the schedule.
     */
    public MonthViewSettings getMonthViewSettings() {
        return monthViewSettings;
    }

    /**
     * This method is used to set Month view property values for the schedule.
     */
    public void setMonthViewSettings(MonthViewSettings mMonthViewSettings) {
        this.monthViewSettings = mMonthViewSettings;
        refreshSchedule();
    }

    /**
     * This method is get DayView Properties for schedule.
     */
    public DayViewSettings getDayViewSettings() {
        return dayViewSettings;
    }

    /**
     * This method is used toset DayView Properties for schedule.
     */
    public void setDayViewSettings(DayViewSettings mDayViewSettings) {
        this.dayViewSettings = mDayViewSettings;
        refreshSchedule();
    }

    /**
     * This method is get work week view properties for schedule.
     */
    public WorkWeekViewSettings getWorkWeekViewSettings() {
        return workWeekViewSettings;
    }

    /**
     * This method is used to set work week view properties for schedule.
     */
    public void setWorkWeekViewSettings(WorkWeekViewSettings mWorkWeekViewSettings) {
        this.workWeekViewSettings = mWorkWeekViewSettings;
        refreshSchedule();
    }

    /**
     * This method is get schedule date Header format. The default value for
     * ScheduleDateHeaderFormat is"MMMM yyyy".
     */
    public String getScheduleDateHeaderFormat() {
        return scheduleDateHeaderFormat;
    }

    /**
     * It is used to set schedule date header format.
     */
    public void setScheduleDateHeaderFormat(String scheduleDateHeaderFormat) {
        // Takes effect at the next setHeaderDate call; nothing is rebuilt here.
        this.scheduleDateHeaderFormat = scheduleDateHeaderFormat;
    }

    /**
     * This method is get schedule first day of week.
     */
    public int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    /**
     * It is used to set schedule first day of week
     */
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        // Nothing is rebuilt here; the value is used when the next week start or month grid is
        // computed.
        this.firstDayOfWeek = firstDayOfWeek;
    }

    /**
     * Get header text size
     */
    public int getScheduleDateHeaderSize() {
        return scheduleDateHeaderSize;
    }

    /**
     * Header text size and dimensions is set based on this property, if not set
     * headersize it comes based on predefined sizes.
     */
    public void setScheduleDateHeaderSize(int scheduleDateHeaderSize) {
        // Turning the flag on makes scheduleHeaderView apply size limits based on the current
        // schedule width and height.
        this.scheduleDateHeaderSize = scheduleDateHeaderSize;
        scheduleDateSizeEnabled = true;
        scheduleHeaderView();
    }

    /**
     * This method is get minimum display date for schedule.
     */
    public Calendar getMinDisplayDate() {
        return minDisplayDate;
    }

    /**
     * It is used to set minimum display date for schedule.
     */
    public void setMinDisplayDate(Calendar minDate) {
        this.minDisplayDate = minDate;
        // dateWithinRange tests minDisplayDate itself for null, so this refresh already clamps the
        // selected date to the new minimum.
        refreshSchedule();
        isMinDateEnable = true;
    }

    /**
     * This method is get maximum display date for schedule.
     */
    public Calendar getMaxDisplayDate() {
        return maxDisplayDate;
    }

    /**
     * It is used to set maximum display date for schedule.
     */
    public void setMaxDisplayDate(Calendar maxDate) {
        this.maxDisplayDate = maxDate;
        // The refresh clamps the selected date to the new maximum, because dateWithinRange checks
        // maxDisplayDate directly.
        refreshSchedule();
        isMaxDateEnable = true;
    }

    /**
     * This method is get move to date for schedule.
     */
    public Calendar getMoveToDate() {
        return moveToDate;
    }


    public void setMoveToDate(Calendar moveToDate) {
        // The same object becomes the selected date, and updateSchedule then rebuilds the visible
        // dates and the page around it.
        this.moveToDate = moveToDate;
        setSelectedDate(moveToDate);
        updateSchedule();
    }

    public TransitionMode getTransitionMode() {
        return transitionMode;
    }

    public void setTransitionMode(TransitionMode transitionMode) {
        // Not applied until the next page swap, when the animation methods read it.
        this.transitionMode = transitionMode;
    }

    public void setMonthViewItemChangedListener(monthViewItemChangedListener val) {
        this.monthViewItemChangedListener = val;
    }

    View MonthViewItemChanged(Object sender, View view, Calendar calendar, ScheduleAppointmentCollection appointments) {
        // When a listener is set, the view it returns replaces the default month cell view;
        // otherwise the given view is passed back unchanged.
        if (monthViewItemChangedListener != null)
            return this.monthViewItemChangedListener.onMonthViewItemChanged(sender, view, calendar, appointments);
        return view;
    }

    public void setScheduleTappedListener(scheduleTappedListener val) {
        this.scheduleTappedListener = val;
    }

    void ScheduleTapped(Object sender, Calendar calendar, ScheduleAppointmentCollection appointments,
                        ScheduleAppointment selectedAppointment) {
        // Passes on the tapped date, the appointments and the appointment that was hit; nothing
        // happens when no listener is set.
        if (scheduleTappedListener != null)
            this.scheduleTappedListener.onScheduleTapped(sender, calendar, appointments, selectedAppointment);
    }

    public void setAppointmentTemplateChangedListener(appointmentTemplateChangedListener val) {
        this.appointmentTemplateChangedListener = val;
    }

    View AppointmentTemplateChanged(Object sender, View view, ScheduleAppointment appointment) {
        // When a listener is set, its returned view replaces the default appointment view;
        // otherwise the given view is used.
        if (appointmentTemplateChangedListener != null)
            return this.appointmentTemplateChangedListener.onAppointmentTemplateChanged(sender, view, appointment);
        return view;
    }

    /**
     * This interface is monthviewitemchanged listener for schedule.
     */
    public interface monthViewItemChangedListener {
        /**
         * The view returned here is used by MonthViewItemChanged in place of the given one.
         */
        View onMonthViewItemChanged(Object sender, View view, Calendar calendar,
                                    ScheduleAppointmentCollection appointments);
    }

    /**
     * This interface is schedule tapped listener for schedule.
     */
    public interface scheduleTappedListener {
        void onScheduleTapped(Object sender, Calendar calendar, ScheduleAppointmentCollection appointments,
                              ScheduleAppointment selectedAppointment);
    }

    /**
     * This interface is appointment template changed listener for schedule.
     */
    public interface appointmentTemplateChangedListener {
        View onAppointmentTemplateChanged(Object sender, View view, ScheduleAppointment appointment);
    }

    public interface ScheduleViewChangedListener {
        /**
         * Called by setScheduleView after the schedule has been rebuilt for the new view.
         */
        void TypeChanged(Object sender, ScheduleView value);
    }

    /**
     * Only for default initialization - used to know whether the device is
     * tablet or phone.
     */
    static boolean isTablet(Context context) {
        // Masks out the screen size bits and counts both large and extra-large layouts as tablets;
        // the result scales header height and header text by 1.4.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public SfSchedule(Context context) {
        // Delegates to the attribute constructor, so defaults and init run exactly once.
        this(context, null);
    }

    /**
     * This method is get appointments that should be occurred in schedule.
     */
    public ScheduleAppointmentCollection getAppointments() {
        return Appointments;
    }

    /**
     * It is used to set appointments to be populated in schedule
     */
    public void setAppointments(ScheduleAppointmentCollection appointments) {
        // Replaces the whole collection and rebuilds the page so it can show the new appointments.
        Appointments = appointments;
        this.updateSchedule();
    }

    /**
     * This method returns the list of dates that are displayed by the current
     * <b>ScheduleView</b>.
     */
    public ArrayList<Calendar> getVisibleDates() {
        // Returns the live list, which each move or rebuild clears and refills.
        return visibleDates;
    }

    /**
     * Adds a date to the visible dates collection.
     */
    private void setVisibleDates(Calendar currentDate) {
        // Appends rather than replaces; callers clear visibleDates first.
        visibleDates.add(currentDate);
    }

    /**
     * This method is get ScheduleView for schedule. The default value for
     * ScheduleView is DayView.
     */
    public ScheduleView getScheduleView() {
        return scheduleView;
    }

    /**
     * This is used to set ScheduleView for schedule. The view is rebuilt and
     * the ScheduleViewChangedListener is notified.
     */
    public void setScheduleView(ScheduleView scheduleType) {
        scheduleView = scheduleType;
        // The listener is told after the rebuild, and also when the new view equals the old one.
        updateSchedule();
        this.ScheduleViewChanged(this, scheduleType);
    }

    /**
     * This method is get the days of week treated as non working days for
     * schedule.
     */
    public ArrayList<Integer> getNonWorkingDays() {
        return nonWorkingDays;
    }

    /**
     * Set non working days for schedule.
     */
    public void setNonWorkingDays(ArrayList<Integer> mNonWorkingDays) {
        // Keeps the caller's list object, so later changes to it apply at the next rebuild.
        this.nonWorkingDays = mNonWorkingDays;
        updateSchedule();
    }

    /**
     * Returns the 42 dates (six weeks) shown in the month view for the month
     * of the given date.
     */
    private ArrayList<Calendar> getMonthViewDates(Calendar _Date) {
        ArrayList<Calendar> mDates = new ArrayList<Calendar>();
        // Works on a clone so the caller's date is not moved to day 1.
        Calendar mSelected_Date = (Calendar) _Date.clone();
        mSelected_Date.set(Calendar.DAY_OF_MONTH, 1);
        // Zero-based weekday of day 1, with 0 for Sunday; it feeds the step-back offset below.
        int previousMonth = mSelected_Date.get(Calendar.DAY_OF_WEEK) - 1;
        int numberOfDaysInMonth = mSelected_Date.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar tempEndDate = (Calendar) mSelected_Date.clone();
        tempEndDate.add(Calendar.DAY_OF_YEAR, numberOfDaysInMonth);
        int nextMonth = tempEndDate.get(Calendar.DAY_OF_WEEK) - 1;
        // Steps back from day 1 to the first day of week on or before it. Example: day 1 on a
        // Wednesday (DAY_OF_WEEK 4) gives previousMonth 3; with firstDayOfWeek 1 the offset is -3
        // (the Sunday before), with firstDayOfWeek 2 it is -2 (the Monday before), and day 1 on a
        // Sunday with firstDayOfWeek 2 gives -6.
        mSelected_Date.add(Calendar.DAY_OF_YEAR, -((previousMonth - getFirstDayOfWeek() + 8) % 7));
        int tempDays = numberOfDaysInMonth + previousMonth;
        if (tempDays % 7 != 0)
            numberOfDaysInMonth = (numberOfDaysInMonth + previousMonth) + (7 - nextMonth);
        // The grid is a fixed six weeks of seven days, enough for any month. Example: a 31-day
        // month whose day 1 falls in the seventh column needs 6 + 31 = 37 cells, which fits in six
        // rows.
        numberOfDaysInMonth = 42;
        for (int i = 0; i < numberOfDaysInMonth; i++) {
            Calendar tempDate = (Calendar) mSelected_Date.clone();
            mDates.add(tempDate);
            // Adding one to DAY_OF_WEEK advances by one day and rolls over into the next month or
            // year as needed.
            mSelected_Date.add(Calendar.DAY_OF_WEEK, 1);
        }
        return mDates;
    }

    /**
     * Initialization of defined Schedule becomes fully active.
     */
    private void init() {
        // Scale factor for converting density-independent sizes, stored in the shared static
        // field.
        DENSITY = getContext().getResources().getDisplayMetrics().density;
        Appointments = new ScheduleAppointmentCollection();
        // The scroller is given this schedule, so it can call back into it.
        viewScroller = new CustomHorizontalViewScroller(context, this);
        viewScroller.setHorizontalScrollBarEnabled(false);
        scheduleLayout = new LinearLayout(context);
        checkCalendar = Calendar.getInstance(Locale.ENGLISH);
        scheduleLayout.setOrientation(LinearLayout.HORIZONTAL);
        viewsCollection = new ArrayList<View>();
        visibleDates = new ArrayList<Calendar>();
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Starts at the current date and time; the time of day is kept through later moves and
        // affects range checks.
        mSelectedDate = Calendar.getInstance(Locale.ENGLISH);
        dayOfTheMonth = mSelectedDate.get(Calendar.DATE);
        selectedDayInWeek = mSelectedDate.get(Calendar.DAY_OF_WEEK);
        // Seeds one date so updateSchedule's size check can pass and the first navigation steps by
        // a day.
        visibleDates.add(mSelectedDate);
        dateFormat = new SimpleDateFormat("dd");
        // Example: 80 becomes 112 pixels on a large screen; it must happen before the header is
        // created with this height.
        if (isTablet(context))
            scheduleHeaderHeight *= 1.4;
        scheduleHeader = new ScheduleHeader(context, this, scheduleHeaderHeight);
        // Builds the header text before the header is placed in the layout.
        scheduleHeaderView();
        // Replaces the settings objects made by the constructors with fresh defaults.
        weekViewSettings = new WeekViewSettings();
        dayViewSettings = new DayViewSettings();
        monthViewSettings = new MonthViewSettings();
        workWeekViewSettings = new WorkWeekViewSettings();
        // Order matters: the header is added first, so it sits above the scroller in the vertical
        // container.
        controlLinearLayout.addView(scheduleHeader);
        viewScroller.addView(scheduleLayout);
        controlLinearLayout.addView(viewScroller);
        this.addView(controlLinearLayout);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The height is still 0 here, so this only fills visibleDates; the first page is added
        // later, when onSizeChanged calls refreshSchedule.
        moveToDate(mSelectedDate);
        sfSchedule = this;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Paging slop and fling velocity limits come from the platform, scaled for the screen.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private long getDuration() {
        // The ratio (2w - 2x2) / (w - x2) equals 2, so the result is 1000 ms whenever
        // scheduleWidth differs from x2. When they are equal, the double division gives NaN, which
        // the cast turns into 0.
        long duration = (long) ((2 * scheduleWidth - 2 * x2) * 500 / (scheduleWidth - x2));
        return duration;
    }

    /**
     * Creates the header date text and adds it to the schedule header
     */
    private void scheduleHeaderView() {
        // A header text already shown gives way to the new one, which keeps its text.
        TextView shown = headerText;
        headerText = new TextView(context);
        if (shown != null) {
            scheduleHeader.removeView(shown);
            headerText.setText(shown.getText());
        }
        // Dark grey header text.
        headerText.setTextColor(Color.parseColor("#484848"));
        // Example: a size of 20 becomes 28 on a large screen.
        int headerTextSize = scheduleDateHeaderSize;
        if (isTablet(context))
            headerTextSize = (int) (scheduleDateHeaderSize * 1.4);
        // These limits use the current schedule size, which is 0 before the first layout;
        // onSizeChanged builds the header again once the size is known.
        if (scheduleDateSizeEnabled) {
            // Example: with width 1080 and height 1920, the text is capped at 274 pixels high,
            // held at 154 pixels wide, and at least 83 pixels high.
            headerText.setMaxHeight((int) scheduleHeight / 7);
            headerText.setMaxWidth((int) scheduleWidth / 7);
            headerText.setMinimumWidth((int) scheduleWidth / 7);
            headerText.setMinHeight((int) scheduleWidth / 13);
        }
        headerText.setTypeface(null, Typeface.BOLD);
        headerText.setTextSize(headerTextSize);
        // Top padding is half the header height minus the text size. Example: 80 / 2 - 20 gives 20
        // pixels on a phone, and 112 / 2 - 28 gives 28 on a large screen.
        headerText.setPadding(20, (int) (scheduleHeaderHeight / 2.00 - headerTextSize), 0, 0);
        scheduleHeader.addView(headerText);
    }

    /**
     * Return Schedule height
     */
    double getScheduleHeight() {
        return scheduleHeight;
    }

    /**
     * Set Schedule height
     */
    void setScheduleHeight(double scheduleHeight) {
        this.scheduleHeight = scheduleHeight;
    }

    /**
     * Return Schedule width
     */
    double getScheduleWidth() {
        return scheduleWidth;
    }

    /**
     * Set Schedule width
     */
    void setScheduleWidth(double scheduleWidth) {
        this.scheduleWidth = scheduleWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stored size sets the animation distances, the scroll offset and the header limits.
        setScheduleWidth(w);
        setScheduleHeight(h);
        // Rebuilds the header text now that the size used for its limits is known.
        if (scheduleDateSizeEnabled)
            scheduleHeaderView();
        // Sizes below 20 pixels in either direction store the values but build no page.
        if (w >= 20 && h >= 20) {
            refreshSchedule();
        }
    }

    public void refreshSchedule() {
        // Works on a clone, so clamping does not change the current selected date object.
        Calendar clonedDate = (Calendar) mSelectedDate.clone();
        // moveToDate clones again and stores that copy as the new selected date.
        moveToDate((Calendar) dateWithinRange(clonedDate).clone());
    }

    private Calendar dateWithinRange(Calendar clonedDate) {
        Calendar instance;
        // Compares full instants, so the time of day counts. Example: a date at 09:00 on the same
        // day as a 10:00 minimum is replaced by the minimum.
        if (minDisplayDate != null && clonedDate.getTime().before(minDisplayDate.getTime())) {
            // A fresh Calendar at the bound's instant is returned, so the caller never holds the
            // bound object itself.
            instance = Calendar.getInstance(Locale.ENGLISH);
            instance.setTime(minDisplayDate.getTime());
        } else if (maxDisplayDate != null && clonedDate.getTime().after(maxDisplayDate.getTime())) {
            instance = Calendar.getInstance(Locale.ENGLISH);
            instance.setTime(maxDisplayDate.getTime());
        } else {
            // A date within range is returned as the same object that was passed in.
            instance = clonedDate;
        }
        return instance;
    }

    /**
     * Navigate to next panels.
     */
    protected void next() {
        Calendar Date = (Calendar) getSelectedDate().clone();
        Calendar move;
        // The step depends on the visible date count: one date moves a day, two to seven move a
        // week, and more move a month. Example: in month view, index 21 of the 42 dates is day 16
        // to 22 of the shown month when firstDayOfWeek is 1 to 7, so adding one month lands in the
        // next month.
        if (visibleDates.size() == 1) {
            move = visibleDates.get(0);
            // Changes the visible date object in place rather than a clone, and a lenient Calendar
            // rolls day 366 or 367 into the next year.
            move.set(Calendar.DAY_OF_YEAR, move.get(Calendar.DAY_OF_YEAR) + 1);
        } else if (visibleDates.size() > 1 && visibleDates.size() < 8) {
            // Uses the middle date: index 3 of a seven-day week, or index 2 of a five-day work
            // week.
            move = (Calendar) visibleDates.get(visibleDates.size() / 2).clone();
            move.add(Calendar.DAY_OF_YEAR, 7);
        } else {
            move = (Calendar) visibleDates.get(visibleDates.size() / 2).clone();
            move.add(Calendar.MONTH, 1);
        }
        isMoveToDateEnabled = true;
        // Clamped to the display range, so at a bound the move can land on the bound instead of a
        // full step.
        Calendar tempDate = dateWithinRange((Calendar) move.clone());
        setSelectedDate(tempDate);
        // Rebuilds visibleDates for the new date before the new page is created from it.
        internalMoveToDate(tempDate);
        if (scheduleLayout.getChildCount() > 0) {
            // Each pass adds one page at the end and removes the first, so the child count stays
            // the same; with one page shown it runs once.
            for (int i = 0; i < scheduleLayout.getChildCount(); i++) {
                // The header is updated from the new visibleDates before the page is built.
                setHeaderDate();
                currentView = getCurrentView();
                scheduleLayout.addView(currentView);
                // Records the date now shown for the swipe and forward checks.
                checkCalendar = (Calendar) mSelectedDate.clone();
                nextAnimationSettings();
                // Scrolls one schedule width along the row of pages.
                viewScroller.customScrollPosition((int) scheduleWidth, 0);
                // The old page at index 0 is hidden and removed right after its exit animation
                // starts.
                scheduleLayout.getChildAt(0).setVisibility(View.GONE);
                scheduleLayout.removeViewAt(0);
            }
        } else {
            checkCalendar = (Calendar) mSelectedDate.clone();
        }
    }

    /**
     * Navigate to previous panels
     */
    protected void previous() {
        getSelectedDate();
        Calendar move;
        if (visibleDates.size() == 1) {
            move = visibleDates.get(0);
            // Day view steps back one day in place on the visible date object.
            move.set(Calendar.DAY_OF_YEAR, move.get(Calendar.DAY_OF_YEAR) - 1);
        } else if (visibleDates.size() > 1 && visibleDates.size() < 8) {
            move = (Calendar) visibleDates.get(visibleDates.size() / 2).clone();
            // Week-style views step back seven days from the middle date.
            move.add(Calendar.DAY_OF_YEAR, -7);
        } else {
            move = (Calendar) visibleDates.get(visibleDates.size() / 2).clone();
            // Month view steps back one month from index 21, which lies inside the shown month.
            move.add(Calendar.MONTH, -1);
        }
        Calendar tempDate = dateWithinRange((Calendar) move.clone());
        isMoveToDateEnabled = true;
        setSelectedDate(tempDate);
        internalMoveToDate(tempDate);
        if (scheduleLayout.getChildCount() > 0) {
            for (int i = 0; i < scheduleLayout.getChildCount(); i++) {
                setHeaderDate();
                currentView = getCurrentView();
                // The new page goes in front, so the old page is now at index 1, which
                // previousAnimationSettings and the removal below expect.
                scheduleLayout.addView(currentView, 0);
                previousAnimationSettings();
                viewScroller.customScrollPosition((int) scheduleWidth, 0);
                scheduleLayout.getChildAt(1).setVisibility(View.GONE);
                scheduleLayout.removeViewAt(1);
            }
        } else {
            checkCalendar = (Calendar) mSelectedDate.clone();
        }
    }

    /**
     * Steps like next, but adds the new page only when checkCalendar is missing from the rebuilt
     * dates, without header update, animation or removal of the old page.
     */
    protected void swipeGestureToNext() {
        Calendar Date = (Calendar) getSelectedDate().clone();
        Calendar move;
        if (visibleDates.size() == 1) {
            move = visibleDates.get(0);
            move.set(Calendar.DAY_OF_YEAR, move.get(Calendar.DAY_OF_YEAR) + 1);
        } else if (visibleDates.size() > 1 && visibleDates.size() < 8) {
            move = (Calendar) visibleDates.get(visibleDates.size() / 2).clone();
            move.add(Calendar.DAY_OF_YEAR, 7);
        } else {
            move = (Calendar) visibleDates.get(visibleDates.size() / 2).clone();
            move.add(Calendar.MONTH, 1);
        }
        isMoveToDateEnabled = true;
        Calendar tempDate = dateWithinRange((Calendar) move.clone());
        setSelectedDate(tempDate);
        internalMoveToDate(tempDate);
        if (scheduleLayout.getChildCount() > 0) {
            for (int i = 0; i < scheduleLayout.getChildCount(); i++) {
                // Calendar.equals compares the instant and calendar settings, so only a date
                // identical to checkCalendar stops a page being added.
                if (!visibleDates.contains(checkCalendar)) {
                    View currentView = getCurrentView();
                    scheduleLayout.addView(currentView);
                    // Once a page is added, checkCalendar becomes the new selected date, which
                    // normally makes later passes in the loop skip.
                    checkCalendar = (Calendar) mSelectedDate.clone();
                }
            }
        } else {
            checkCalendar = (Calendar) mSelectedDate.clone();
        }
    }

    /**
     * Mirror of swipeGestureToNext that inserts the new page in front of the old one.
     */
    protected void swipeGestureToPrevious() {
        Calendar Date = (Calendar) getSelectedDate().clone();
        Calendar move;
        if (visibleDates.size() == 1) {
            move = visibleDates.get(0);
            move.set(Calendar.DAY_OF_YEAR, move.get(Calendar.DAY_OF_YEAR) - 1);
        } else if (visibleDates.size() > 1 && visibleDates.size() < 8) {
            move = (Calendar) visibleDates.get(visibleDates.size() / 2).clone();
            move.add(Calendar.DAY_OF_YEAR, -7);
        } else {
            move = (Calendar) visibleDates.get(visibleDates.size() / 2).clone();
            move.add(Calendar.MONTH, -1);
        }
        Calendar tempDate = dateWithinRange((Calendar) move.clone());
        isMoveToDateEnabled = true;
        setSelectedDate(tempDate);
        internalMoveToDate(tempDate);
        if (scheduleLayout.getChildCount() > 0) {
            for (int i = 0; i < scheduleLayout.getChildCount(); i++) {
                if (!visibleDates.contains(checkCalendar)) {
                    View currentView = getCurrentView();
                    scheduleLayout.addView(currentView, 0);
                    checkCalendar = (Calendar) mSelectedDate.clone();
                    // After inserting at index 0, scrolling one width keeps the view on the page
                    // that was already shown.
                    viewScroller.customScrollPosition((int) scheduleWidth, 0);
                }
            }
        } else {
            checkCalendar = (Calendar) mSelectedDate.clone();
        }
    }

    /**
     * Forward - Go to next panels from the primary visible panel
     */
    public void forward() {
        Calendar Date = (Calendar) getSelectedDate().clone();
        Calendar move;
        if (visibleDates.size() == 1) {
            move = visibleDates.get(0);
            move.set(Calendar.DAY_OF_YEAR, move.get(Calendar.DAY_OF_YEAR) + 1);
        } else if (visibleDates.size() > 1 && visibleDates.size() < 8) {
            move = (Calendar) visibleDates.get(visibleDates.size() / 2).clone();
            move.add(Calendar.DAY_OF_YEAR, 7);
        } else {
            move = (Calendar) visibleDates.get(visibleDates.size() / 2).clone();
            move.add(Calendar.MONTH, 1);
        }
        isMoveToDateEnabled = true;
        Calendar tempDate = dateWithinRange((Calendar) move.clone());
        setSelectedDate(tempDate);
        internalMoveToDate(tempDate);
        if (scheduleLayout.getChildCount() > 0) {
            for (int i = 0; i < scheduleLayout.getChildCount(); i++) {
                if (!visibleDates.contains(checkCalendar)) {
                    // Header, new page at the end, exit and entry animations, then removal of the
                    // old page at index 0, in that order.
                    setHeaderDate();
                    currentView = getCurrentView();
                    scheduleLayout.addView(currentView);
                    nextAnimationSettings();
                    viewScroller.customScrollPosition((int) scheduleWidth, 0);
                    scheduleLayout.getChildAt(0).setVisibility(View.GONE);
                    scheduleLayout.removeViewAt(0);
                }
            }
        } else {
            checkCalendar = (Calendar) mSelectedDate.clone();
        }
    }

    /**
     * Backward - Go to previous panels from the primary visible panel.
     */
    public void backward() {
        // Public counterpart of previous that swaps pages only when checkCalendar is not among the
        // new visible dates.
        getSelectedDate();
        Calendar move;
        if (visibleDates.size() == 1) {
            move = visibleDates.get(0);
            move.set(Calendar.DAY_OF_YEAR, move.get(Calendar.DAY_OF_YEAR) - 1);
        } else if (visibleDates.size() > 1 && visibleDates.size() < 8) {
            move = (Calendar) visibleDates.get(visibleDates.size() / 2).clone();
            move.add(Calendar.DAY_OF_YEAR, -7);
        } else {
            move = (Calendar) visibleDates.get(visibleDates.size() / 2).clone();
            move.add(Calendar.MONTH, -1);
        }
        Calendar tempDate = dateWithinRange((Calendar) move.clone());
        isMoveToDateEnabled = true;
        setSelectedDate(tempDate);
        internalMoveToDate(tempDate);
        if (scheduleLayout.getChildCount() > 0) {
            for (int i = 0; i < scheduleLayout.getChildCount(); i++) {
                if (!visibleDates.contains(checkCalendar)) {
                    setHeaderDate();
                    currentView = getCurrentView();
                    // New page in front; the old page is at index 1 for the animation and removal.
                    scheduleLayout.addView(currentView, 0);
                    previousAnimationSettings();
                    viewScroller.customScrollPosition((int) scheduleWidth, 0);
                    scheduleLayout.getChildAt(1).setVisibility(View.GONE);
                    scheduleLayout.removeViewAt(1);
                }
            }
        } else {
            checkCalendar = (Calendar) mSelectedDate.clone();
        }
    }

    /**
     * Expects the new page in currentView and the outgoing page at index 1 of scheduleLayout.
     * setFillAfter keeps each final transform after the animation ends.
     */
    private void previousAnimationSettings() {
        if (this.getTransitionMode() == TransitionMode.Scroll) {
            // Scroll mode: the old page slides right by the full width while the new one slides in
            // from the left, both over 500 ms.
            TranslateAnimation removeAnimation = new TranslateAnimation(0, (int) scheduleWidth, 0, 0);
            removeAnimation.setDuration(500);
            removeAnimation.setFillAfter(true);
            scheduleLayout.getChildAt(1).startAnimation(removeAnimation);
            TranslateAnimation animate = new TranslateAnimation(-(int) scheduleWidth, 0, 0, 0);
            animate.setDuration(500);
            animate.setFillAfter(true);
            currentView.startAnimation(animate);
        } else if (this.getTransitionMode() == TransitionMode.Float) {
            // Float mode: the old page grows to 1.5 times its size about its centre and fades out,
            // over 1000 ms.
            ScaleAnimation removeAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            removeAnimation.setDuration(1000);
            removeAnimation.setFillAfter(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setFillAfter(true);
            AnimationSet animationSet1 = new AnimationSet(true);
            animationSet1.addAnimation(removeAnimation);
            animationSet1.addAnimation(alphaAnimation);
            animationSet1.setDuration(1000);
            animationSet1.setFillAfter(true);
            scheduleLayout.getChildAt(1).startAnimation(animationSet1);
            // The new page grows from half size to full size and fades in over the same 1000 ms.
            ScaleAnimation animate = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animate.setDuration(1000);
            animate.setFillAfter(true);
            AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation1.setDuration(1000);
            alphaAnimation1.setFillAfter(true);
            AnimationSet animationSet2 = new AnimationSet(true);
            animationSet2.addAnimation(animate);
            animationSet2.addAnimation(alphaAnimation1);
            animationSet2.setDuration(1000);
            animationSet2.setFillAfter(true);
            currentView.startAnimation(animationSet2);
        } else if (this.getTransitionMode() == TransitionMode.Reveal) {
            // Reveal mode: the old page slides right over 800 ms, and the new page gets a zero
            // translation, so it stays in place beneath.
            TranslateAnimation removeAnimation = new TranslateAnimation(0, (int) scheduleWidth, 0, 0);
            removeAnimation.setDuration(800);
            removeAnimation.setFillAfter(true);
            scheduleLayout.getChildAt(1).startAnimation(removeAnimation);
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 0);
            animate.setFillAfter(true);
            currentView.startAnimation(animate);
        } else {
            // Any other transition mode slides the old page out over 1000 ms and zooms and fades
            // the new one in.
            TranslateAnimation removeAnimation = new TranslateAnimation(0, (int) scheduleWidth, 0, 0);
            removeAnimation.setDuration(1000);
            removeAnimation.setFillAfter(true);
            scheduleLayout.getChildAt(1).startAnimation(removeAnimation);
            ScaleAnimation animate = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animate.setDuration(1000);
            animate.setFillAfter(true);
            AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation1.setDuration(1000);
            alphaAnimation1.setFillAfter(true);
            AnimationSet animationSet2 = new AnimationSet(true);
            animationSet2.addAnimation(animate);
            animationSet2.addAnimation(alphaAnimation1);
            animationSet2.setDuration(1000);
            animationSet2.setFillAfter(true);
            currentView.startAnimation(animationSet2);
        }
    }

    /**
     * Mirror of previousAnimationSettings for forward moves: the outgoing page is at index 0 and
     * leaves to the left.
     */
    private void nextAnimationSettings() {
        if (this.getTransitionMode() == TransitionMode.Scroll) {
            // Scroll mode forward: the old page moves left by the full width while the new one
            // enters from the right, both over 400 ms, faster than the 500 ms backward slide.
            TranslateAnimation removeAnimation = new TranslateAnimation(0, -(int) scheduleWidth, 0, 0);
            removeAnimation.setDuration(400);
            removeAnimation.setFillAfter(true);
            TranslateAnimation animate = new TranslateAnimation((int) scheduleWidth, 0, 0, 0);
            animate.setDuration(400);
            animate.setFillAfter(true);
            currentView.startAnimation(animate);
            scheduleLayout.getChildAt(0).startAnimation(removeAnimation);
        } else if (this.getTransitionMode() == TransitionMode.Float) {
            ScaleAnimation removeAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            removeAnimation.setDuration(1000);
            removeAnimation.setFillAfter(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setFillAfter(true);
            AnimationSet animationSet1 = new AnimationSet(true);
            animationSet1.addAnimation(removeAnimation);
            animationSet1.addAnimation(alphaAnimation);
            animationSet1.setDuration(1000);
            animationSet1.setFillAfter(true);
            scheduleLayout.getChildAt(0).startAnimation(animationSet1);
            ScaleAnimation animate = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animate.setDuration(1000);
            animate.setFillAfter(true);
            AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation1.setDuration(1000);
            alphaAnimation1.setFillAfter(true);
            AnimationSet animationSet2 = new AnimationSet(true);
            animationSet2.addAnimation(animate);
            animationSet2.addAnimation(alphaAnimation1);
            animationSet2.setDuration(1000);
            animationSet2.setFillAfter(true);
            currentView.startAnimation(animationSet2);
        } else if (this.getTransitionMode() == TransitionMode.Reveal) {
            // Reveal mode: the old page slides left over 800 ms to uncover the new page, which has
            // a zero translation.
            TranslateAnimation removeAnimation = new TranslateAnimation(0, -(int) scheduleWidth, 0, 0);
            removeAnimation.setDuration(800);
            removeAnimation.setFillAfter(true);
            scheduleLayout.getChildAt(0).startAnimation(removeAnimation);
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 0);
            animate.setFillAfter(true);
            currentView.startAnimation(animate);
        } else {
            // Any other transition mode: slide the old page out left and zoom and fade the new one
            // in, over 1000 ms.
            TranslateAnimation removeAnimation = new TranslateAnimation(0, -(int) scheduleWidth, 0, 0);
            removeAnimation.setDuration(1000);
            removeAnimation.setFillAfter(true);
            scheduleLayout.getChildAt(0).startAnimation(removeAnimation);
            ScaleAnimation animate = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animate.setDuration(1000);
            animate.setFillAfter(true);
            AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation1.setDuration(1000);
            alphaAnimation1.setFillAfter(true);
            AnimationSet animationSet2 = new AnimationSet(true);
            animationSet2.addAnimation(animate);
            animationSet2.addAnimation(alphaAnimation1);
            animationSet2.setDuration(1000);
            animationSet2.setFillAfter(true);
            currentView.startAnimation(animationSet2);
        }
    }

    /**
     * Unlike moveToDate, this always replaces whatever pages are shown with one fresh page, so
     * setter changes become visible.
     */
    private void updateView() {
        Calendar Date = (Calendar) getSelectedDate().clone();
        // Two clamped copies: tempDate is reshaped for the view, while tempDate1 only supplies the
        // day of month.
        Calendar tempDate = dateWithinRange((Calendar) Date.clone());
        Calendar tempDate1 = dateWithinRange((Calendar) Date.clone());
        // The size before clearing tells whether the last page was week-style, which changes how
        // day view picks its date.
        int visibleDatesCount = visibleDates.size();
        dayOfTheMonth = tempDate1.get(Calendar.DAY_OF_MONTH);
        visibleDates.clear();
        if (this.getScheduleView() == ScheduleView.DayView) {
            Calendar tempCurrentDate = tempDate;
            // Coming from a week or work week page (two to seven dates), day view shows the
            // selectedDayInWeek weekday within the selected date's week.
            if (visibleDatesCount > 1 && visibleDatesCount < 8) {
                tempCurrentDate.set(Calendar.DAY_OF_WEEK, selectedDayInWeek);
            } else {
                int tempDayOfTheMonth = dayOfTheMonth;
                // Caps the day at the month's length. Example: 31 in a 30-day month becomes 30.
                if (dayOfTheMonth > tempCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH))
                    tempDayOfTheMonth = tempCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                tempCurrentDate.set(Calendar.DAY_OF_MONTH, tempDayOfTheMonth);
            }
            setVisibleDates(tempCurrentDate);
        } else if (scheduleView == ScheduleView.WeekView) {
            // Week view lists seven consecutive days starting at the first day of week on or
            // before the date.
            Calendar tempCurrentDate = getWeekStart(tempDate);
            Calendar.getInstance(Locale.ENGLISH);
            for (int i = 0; i < 7; i++) {
                Calendar _date = (Calendar) tempCurrentDate.clone();
                setVisibleDates(_date);
                tempCurrentDate.add(Calendar.DAY_OF_WEEK, 1);
            }
        } else if (scheduleView == ScheduleView.WorkWeekView) {
            Calendar tempCurrentDate = getWeekStart(tempDate);
            Calendar.getInstance(Locale.ENGLISH);
            for (int i = 0; i < 7; i++) {
                Calendar _date = (Calendar) tempCurrentDate.clone();
                // With the default non-working days 1 and 7 and firstDayOfWeek 1, this keeps
                // Monday to Friday, five dates.
                if (!nonWorkingDays.contains(tempCurrentDate.get(Calendar.DAY_OF_WEEK))) {
                    setVisibleDates(_date);
                }
                tempCurrentDate.add(Calendar.DAY_OF_WEEK, 1);
            }
        } else {
            // Month view takes all 42 grid dates from getMonthViewDates.
            Calendar tempCurrentDate = (Calendar) tempDate.clone();
            ArrayList<Calendar> tempCurrentDatesCollection = getMonthViewDates(tempCurrentDate);
            for (Calendar date : tempCurrentDatesCollection) {
                setVisibleDates(date);
            }
        }
        // All pages are dropped, the header is set from the new dates, and one new page is added.
        scheduleLayout.removeAllViews();
        setHeaderDate();
        View currentView = getCurrentView();
        scheduleLayout.addView(currentView);
    }

    /**
     * The first day of week on or before the date, at its time of day. Calendar.set(DAY_OF_WEEK)
     * resolves within the week as the Calendar itself defines it, so a start after the date steps
     * back seven days.
     */
    private Calendar getWeekStart(Calendar date) {
        Calendar start = (Calendar) date.clone();
        start.set(Calendar.DAY_OF_WEEK, this.getFirstDayOfWeek());
        // Example: in a Calendar whose week starts on Sunday, with firstDayOfWeek 2 and the date
        // Sunday the 10th, set gives Monday the 11th, which is after the date, so the start
        // becomes Monday the 4th.
        if (start.after(date))
            start.add(Calendar.DAY_OF_YEAR, -7);
        return start;
    }

    /**
     * Rebuilds visibleDates for a date without changing the selected date. Week and work week use
     * the Calendar's own week for the start, with no step back, unlike moveToDate and updateView.
     */
    void internalMoveToDate(Calendar _mdate) {
        Calendar mDate = (Calendar) _mdate.clone();
        int visibleDatesCount = visibleDates.size();
        // Taken from the argument before the clone below is changed.
        dayOfTheMonth = _mdate.get(Calendar.DAY_OF_MONTH);
        visibleDates.clear();
        if (this.getScheduleView() == ScheduleView.DayView) {
            Calendar tempCurrentDate = mDate;
            // Same rule as in updateView: after a week-style page, day view picks the
            // selectedDayInWeek weekday in the date's week.
            if (visibleDatesCount > 1 && visibleDatesCount < 8) {
                tempCurrentDate.set(Calendar.DAY_OF_WEEK, selectedDayInWeek);
            } else {
                int tempDayOfTheMonth = dayOfTheMonth;
                if (dayOfTheMonth > tempCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH))
                    tempDayOfTheMonth = tempCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                tempCurrentDate.set(Calendar.DAY_OF_MONTH, tempDayOfTheMonth);
            }
            setVisibleDates(tempCurrentDate);
        } else if (scheduleView == ScheduleView.WeekView) {
            Calendar tempCurrentDate = (Calendar) mDate.clone();
            // Sets the weekday within the Calendar's own week, so with a Monday start in a
            // Sunday-based Calendar, a Sunday date yields the following Monday.
            tempCurrentDate.set(Calendar.DAY_OF_WEEK, this.getFirstDayOfWeek());
            for (int i = 0; i < 7; i++) {
                Calendar _date = (Calendar) tempCurrentDate.clone();
                setVisibleDates(_date);
                tempCurrentDate.add(Calendar.DAY_OF_WEEK, 1);
            }
        } else if (scheduleView == ScheduleView.WorkWeekView) {
            Calendar tempCurrentDate = (Calendar) mDate.clone();
            tempCurrentDate.set(Calendar.DAY_OF_WEEK, this.getFirstDayOfWeek());
            Calendar tempPrevDate;
            Calendar tempNextDate;
            tempPrevDate = (Calendar) tempCurrentDate.clone();
            tempPrevDate.add(Calendar.WEEK_OF_YEAR, -1);
            tempNextDate = (Calendar) tempCurrentDate.clone();
            tempNextDate.add(Calendar.WEEK_OF_YEAR, 1);
            for (int i = 0; i < 7; i++) {
                Calendar _date = (Calendar) tempCurrentDate.clone();
                Calendar calendar = (Calendar) tempPrevDate.clone();
                Calendar calendar1 = (Calendar) tempNextDate.clone();
                // Only days absent from nonWorkingDays are added, so the list has seven or fewer
                // dates.
                if (!nonWorkingDays.contains(tempCurrentDate.get(Calendar.DAY_OF_WEEK))) {
                    setVisibleDates(_date);
                }
                tempCurrentDate.add(Calendar.DAY_OF_WEEK, 1);
            }
        } else {
            Calendar tempCurrentDate = (Calendar) mDate.clone();
            ArrayList<Calendar> tempCurrentDatesCollection = getMonthViewDates(tempCurrentDate);
            for (Calendar date : tempCurrentDatesCollection) {
                setVisibleDates(date);
            }
        }
        // A page is built only when dates exist and the schedule has been measured taller than 10
        // pixels.
        if (visibleDates.size() > 0 && scheduleHeight > 10) {
            this.setView();
        }
    }

    /**
     * This method is to move to a specific date with in the selected view mode.
     * If The mode is DayMode, it moves to a specific day on the date If the
     * mode is weekmode, it moves to a specific date in a week. If the mode is
     * monthmode,it moves to a specific date on month.
     */
    void moveToDate(Calendar _mdate) {
        Calendar mDate = (Calendar) _mdate.clone();
        // The clone becomes the selected date and, in day view, is also the single visible date
        // object, so later changes to one change the other.
        setSelectedDate(mDate);
        // The count before clearing decides the day view branch below.
        int visibleDatesCount = visibleDates.size();
        dayOfTheMonth = _mdate.get(Calendar.DAY_OF_MONTH);
        visibleDates.clear();
        if (this.getScheduleView() == ScheduleView.DayView) {
            Calendar tempCurrentDate = mDate;
            // After a week or work week page, day view keeps the selectedDayInWeek weekday rather
            // than the given day.
            if (visibleDatesCount > 1 && visibleDatesCount < 8) {
                tempCurrentDate.set(Calendar.DAY_OF_WEEK, selectedDayInWeek);
            } else {
                int tempDayOfTheMonth = dayOfTheMonth;
                if (dayOfTheMonth > tempCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH))
                    tempDayOfTheMonth = tempCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                tempCurrentDate.set(Calendar.DAY_OF_MONTH, tempDayOfTheMonth);
            }
            setVisibleDates(tempCurrentDate);
        } else if (scheduleView == ScheduleView.WeekView) {
            // Uses getWeekStart, so the week always begins on or before the given date.
            Calendar tempCurrentDate = getWeekStart(mDate);
            for (int i = 0; i < 7; i++) {
                Calendar _date = (Calendar) tempCurrentDate.clone();
                setVisibleDates(_date);
                tempCurrentDate.add(Calendar.DAY_OF_WEEK, 1);
            }
        } else if (scheduleView == ScheduleView.WorkWeekView) {
            Calendar tempCurrentDate = getWeekStart(mDate);
            Calendar tempPrevDate = (Calendar) tempCurrentDate.clone();
            tempPrevDate.add(Calendar.WEEK_OF_YEAR, -1);
            Calendar tempNextDate = (Calendar) tempCurrentDate.clone();
            tempNextDate.add(Calendar.WEEK_OF_YEAR, 1);
            for (int i = 0; i < 7; i++) {
                Calendar _date = (Calendar) tempCurrentDate.clone();
                Calendar calendar = (Calendar) tempPrevDate.clone();
                Calendar calendar1 = (Calendar) tempNextDate.clone();
                // Keeps the working days only; with defaults 1 and 7 that is five dates.
                if (!nonWorkingDays.contains(tempCurrentDate.get(Calendar.DAY_OF_WEEK))) {
                    setVisibleDates(_date);
                }
                tempCurrentDate.add(Calendar.DAY_OF_WEEK, 1);
            }
        } else {
            // Month grid of 42 dates around the given date's month.
            Calendar tempCurrentDate = (Calendar) mDate.clone();
            ArrayList<Calendar> tempCurrentDatesCollection = getMonthViewDates(tempCurrentDate);
            for (Calendar date : tempCurrentDatesCollection) {
                setVisibleDates(date);
            }
        }
        // Before the first layout, only visibleDates is refilled, and the page is added later by
        // onSizeChanged's refresh.
        if (visibleDates.size() > 0 && scheduleHeight > 10) {
            this.setView();
        }
    }

    /**
     * Adds the current view when the schedule layout is still empty
     */
    private void setView() {
        // Adds a page only when none is shown, so moveToDate and refreshSchedule keep an existing
        // page as it is.
        if (scheduleLayout.getChildCount() < 1) {
            scheduleLayout.removeAllViews();
            setHeaderDate();
            View currentView = getCurrentView();
            scheduleLayout.addView(currentView);
        }
    }

    /**
     * This method is to update the dates and settings in the selected view.
     */
    public void updateSchedule() {
        // Nothing is rebuilt before the first layout, or when visibleDates is empty, for example
        // in work week view when nonWorkingDays covers all seven days.
        if (visibleDates.size() > 0 && scheduleHeight > 10)
            updateView();
    }

    private Calendar getSelectedDate() {
        // Returns the live object, not a copy.
        return mSelectedDate;
    }

    private void setSelectedDate(Calendar _date) {
        // Stores the reference as given.
        mSelectedDate = _date;
    }

    /**
     * ViewRenderer - Adapter method for populating schedule Views into
     * schedule.
     */
    protected View getCurrentView() {
        // A new renderer is made on each call and is given the live visibleDates list, which later
        // moves clear and refill.
        ViewRenderer currentView = new ViewRenderer(context, this, visibleDates);
        return currentView;
    }

    /**
     * Set Schedule header
     */
    protected void setHeaderDate() {
        // Uses the middle date, so a month page (index 21) shows the shown month, and a week
        // across two months shows the month of its fourth day.
        Calendar currentCal = (Calendar) visibleDates.get(visibleDates.size() / 2).clone();
        headerText.setText(getHeaderString(currentCal));
    }

    /**
     * Formats a date with the schedule date header format and locale.
     */
    private String getHeaderString(Calendar _cal) {
        // A new formatter per call applies the current pattern and locale. Example: with "MMMM
        // yyyy" and Locale.US, a date in March prints the full month name and the four-digit year.
        return new SimpleDateFormat(scheduleDateHeaderFormat, locale).format(_cal.getTime());
    }
}
