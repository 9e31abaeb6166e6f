/*
 * Robolectric tests for the programme grid, the current-programme display and programme alarms,
 * plus the schedule reply parser and the alarm store. Each screen test first fixes the local clock
 * with clock(), then launches the app through open(), which goes from the loader activity to the
 * screen it starts. It then steps the main looper with run() until texts or list sizes match.
 * ProgramsFragment's private check runnable and handler are reached by reflection, so a test can
 * fire the check directly or see whether it is still posted. Alarms and alerts are read back
 * through Robolectric's alarm and notification shadows.
 */
package com.cyranor.radio.coca_cola.fm_cl;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyranor.radio.AppHost;
import com.cyranor.radio.CCFMServices;
import com.cyranor.radio.businesslayer.DayParting;
import com.cyranor.radio.businesslayer.Program;
import com.cyranor.radio.businesslayer.Schedual;
import com.cyranor.radio.coca_cola.LoaderActivity;
import com.cyranor.radio.coca_cola.fm_cl.fragments.ProgramsFragment;
import com.cyranor.radio.coca_cola.fm_cl.receivers.AlarmasBroadcastReceiver;
import com.cyranor.radio.coca_cola.fm_cl.utils.AlarmasManager;
import com.cyranor.radio.coca_cola.fm_cl.views.AlarmDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.AlertaEliminadaDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Programme grid and current programme, programme alarms, and the rules they rest on: the
 * schedule parser, the current-programme choice and the alarm store and schedule. The local clock
 * is set through the default time zone, so each test runs on the weekday and hour it names.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramsTest extends AppHost {
    /**
     * Day offsets from Monday. clock() uses them as days after the coming Monday, and tab() uses
     * them as child indexes in the day strip, so SAT = 5 means five days after Monday and the
     * sixth tab.
     */
    private static final int MON = 0, FRI = 4, SAT = 5, SUN = 6;
    private static final String TABLET = "sw600dp-w1024dp-h600dp-large-land";
    /**
     * Expected grid order for a weekday. Index 2 is the programme on air at 10:30; the tests use
     * it as the row position and store its alarm under id 3.
     */
    private static final String[] MONDAY = {"NOCHE CONTINUA", "DESPIERTA", "MEDIODÍA POP", "LA TARDE", "NOCHE DE ÉXITOS"};
    private static final String[] SATURDAY = {"NOCHE CONTINUA", "FIN DE SEMANA", "TOP 40", "NOCHE DE ÉXITOS"};
    /**
     * This is captured when the class loads, before any clock() call, so it holds the JVM's own
     * zone for restoreClock().
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(). The alarm test pauses it so the app is in the background when the
     * notification's intent is sent.
     */
    private ActivityController<LoaderActivity> loader;

    /**
     * Runs once after every test in the class. Without it, later test classes in the same JVM
     * would inherit the shifted default zone.
     */
    @AfterClass
    public static void restoreClock() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void gridShowsTodayAndOtherDays() throws Exception {
        // 10:30 on Monday falls inside the 10:00 - 14:00 slot, so row 2 is both the current
        // programme and the open row.
        clock(MON, 10, 30);
        Activity screen = open().get();
        awaitText(screen, R.id.txvProgramAndHost, "MEDIODÍA POP - Carla Méndez");
        assertEquals("Lunes a Viernes 10:00 - 14:00", text(screen, R.id.txvSchedual));

        // The host picture opens the grid on today's tab, the current programme open.
        screen.findViewById(R.id.civHostPicture).performClick();
        ListView list = shownList(screen, MONDAY.length);
        assertTrue(tab(screen, MON).isSelected());
        assertEquals(Arrays.asList(MONDAY), names(list));
        // Only the current programme's row starts with its expandable part visible.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.expandable).getVisibility());

        tab(screen, SAT).performClick();
        assertEquals(Arrays.asList(SATURDAY), names(shownList(screen, SATURDAY.length)));
        assertTrue(tab(screen, SAT).isSelected());
    }

    /** The five-minute check, with another day on show, leaves that day's rows to its list. */
    @Test
    public void otherDayOnShowAtCheck() throws Exception {
        clock(SAT, 18, 30);
        Activity screen = open().get();
        awaitText(screen, R.id.txvProgramAndHost, "NOCHE DE ÉXITOS - Javiera Soto");
        screen.findViewById(R.id.civHostPicture).performClick();
        shownList(screen, SATURDAY.length);
        tab(screen, MON).performClick();
        ListView list = shownList(screen, MONDAY.length);
        // Runs the check while Monday's list is on show but the clock still reads Saturday
        // evening.
        assertProgramme(screen, SAT, 18, 30, "NOCHE DE ÉXITOS - Javiera Soto", "Todos los días 18:00 - 23:59");
        // Saturday has four programmes, so position 4 exists only while the list still holds
        // Monday's five. Expanding it shows that the check left Monday's rows in place.
        row(list, 4).findViewById(R.id.expandable_toggle_button).performClick();
        assertTrue(((Program) list.getItemAtPosition(4)).isExpanded());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletShowsCurrentProgrammeAndGrid() throws Exception {
        clock(SAT, 18, 30);
        Activity screen = open().get();
        // On the tablet layout the current programme sits in its own fragment, so texts are looked
        // up under it rather than under the whole screen.
        View current = screen.findViewById(R.id.frgCurrentProgram);
        awaitText(current, R.id.txvProgramAndHost, "NOCHE DE ÉXITOS - Javiera Soto");
        assertEquals("Todos los días 18:00 - 23:59", text(current, R.id.txvSchedual));

        // On the tablet the grid sits behind a top tab found by its title, not behind the host
        // picture.
        programsTab(screen).performClick();
        ListView list = shownList(screen, SATURDAY.length);
        assertTrue(tab(screen, SAT).isSelected());
        assertEquals(Arrays.asList(SATURDAY), names(list));
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.expandable).getVisibility());
    }

    @Test
    public void alarmFromGridAlertsAndIsRemovedFromNowPlaying() throws Exception {
        clock(MON, 10, 30);
        ActivityController<? extends Activity> controller = open();
        Activity screen = controller.get();
        awaitText(screen, R.id.txvProgramAndHost, "MEDIODÍA POP - Carla Méndez");
        // The alarm icon in the now-playing bar. Its alpha shows whether the current programme has
        // an alarm: 1 when set, .5 when not.
        View nowPlayingAlarm = screen.findViewById(R.id.layoutProgramBar).findViewById(R.id.imbAlarm);

        screen.findViewById(R.id.civHostPicture).performClick();
        View row = row(shownList(screen, MONDAY.length), 2);
        row.findViewById(R.id.layoutAlarm).performClick();
        // Lets the click's dialog be shown before ShadowDialog is read.
        run(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("MEDIODÍA POP", text(dialog.findViewById(android.R.id.content), R.id.txvAlarmProgramName));
        dialog.findViewById(R.id.btnAlarmAceptar).performClick();
        run(1);
        // A bare Program carrying only id 3 is enough, so the store matches programmes by id.
        assertTrue(AlarmasManager.isProgramAdded(app, bare(3)));
        assertEquals(1f, row.findViewById(R.id.imgSTRAlarma).getAlpha(), 0);
        assertEquals(1f, nowPlayingAlarm.getAlpha(), 0);
        // The pending intent of the scheduled alarm carries the programme's name and id as extras.
        // The receiver reads these same extras below.
        Intent alert = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("MEDIODÍA POP", alert.getStringExtra("_NEXT_PROGRAM_NAME_"));
        assertEquals(3, alert.getIntExtra("_NEXT_PROGRAM_ID_", 0));

        // At its time the receiver posts the alert.
        new AlarmasBroadcastReceiver().onReceive(app, alert);
        Notification notification = alerts().get(0);
        assertEquals("¡MEDIODÍA POP está a punto de empezar!", notification.extras.getString(Notification.EXTRA_TEXT));

        // The now-playing page's icon removes it.
        nowPlayingAlarm.performClick();
        run(1);
        assertEquals("MEDIODÍA POP", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.txvAlarmProgramName));
        assertFalse(AlarmasManager.isProgramAdded(app, bare(3)));
        // Removal also cancels the pending intent in AlarmManager, not only the stored entry.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(.5f, nowPlayingAlarm.getAlpha(), 0);
        // The grid row is fetched again, because the list rebinds its rows when the alarm state
        // changes.
        assertEquals(.5f, row(shownList(screen, MONDAY.length), 2).findViewById(R.id.imgSTRAlarma).getAlpha(), 0);
        // A removed alarm that still fires posts nothing.
        new AlarmasBroadcastReceiver().onReceive(app, alert);
        assertEquals(1, alerts().size());

        // With the app in the background, a tap on the alert opens it.
        loader.pause();
        controller.pause().stop();
        notification.contentIntent.send();
        Intent started = null;
        // Steps the looper up to 50 times until the pending intent has started an activity.
        for (int i = 0; i < 50 && started == null; i++) {
            run(1);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(LoaderActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletAlarmFromCurrentProgramme() throws Exception {
        clock(MON, 10, 30);
        Activity screen = open().get();
        View current = screen.findViewById(R.id.frgCurrentProgram);
        awaitText(current, R.id.txvProgramAndHost, "MEDIODÍA POP - Carla Méndez");
        programsTab(screen).performClick();
        ListView list = shownList(screen, MONDAY.length);

        // On the tablet the current-programme fragment's own alarm button toggles the alarm: the
        // first click adds it through the dialog, the second removes it.
        current.findViewById(R.id.layoutAlarm).performClick();
        run(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlarmAceptar).performClick();
        run(1);
        assertTrue(AlarmasManager.isProgramAdded(app, bare(3)));
        assertEquals(3, shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("_NEXT_PROGRAM_ID_", 0));
        assertEquals(1f, row(list, 2).findViewById(R.id.imgSTRAlarma).getAlpha(), 0);

        current.findViewById(R.id.layoutAlarm).performClick();
        run(1);
        assertEquals("MEDIODÍA POP", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.txvAlarmProgramName));
        assertFalse(AlarmasManager.isProgramAdded(app, bare(3)));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(.5f, row(list, 2).findViewById(R.id.imgSTRAlarma).getAlpha(), 0);
    }

    /** A screen re-created (e.g. on rotation) while the alarm dialog or the removal notice is open closes it, as it lost its programme. */
    @Test
    public void alarmDialogOnRecreatedScreen() throws Exception {
        clock(MON, 10, 30);
        ActivityController<? extends Activity> controller = open();
        awaitText(controller.get(), R.id.txvProgramAndHost, "MEDIODÍA POP - Carla Méndez");
        controller.get().findViewById(R.id.civHostPicture).performClick();
        row(shownList(controller.get(), MONDAY.length), 2).findViewById(R.id.layoutAlarm).performClick();
        run(1);
        // The dialog is registered with an empty tag in the platform fragment manager, not the
        // support one, so that is where the test looks.
        assertTrue(controller.get().getFragmentManager().findFragmentByTag("") instanceof AlarmDialog);
        controller.recreate();
        run(5);
        assertNull(controller.get().getFragmentManager().findFragmentByTag(""));
        // The same for the notice shown when an alarm is removed.
        Activity screen = controller.get();
        awaitText(screen, R.id.txvProgramAndHost, "MEDIODÍA POP - Carla Méndez");
        View alarm = screen.findViewById(R.id.layoutProgramBar).findViewById(R.id.imbAlarm);
        // The first click opens the alarm dialog and its accept button stores the alarm; the
        // second click then removes the alarm and opens the removal notice.
        alarm.performClick();
        run(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlarmAceptar).performClick();
        run(1);
        alarm.performClick();
        run(1);
        assertTrue(screen.getFragmentManager().findFragmentByTag("") instanceof AlertaEliminadaDialog);
        controller.recreate();
        run(5);
        assertNull(controller.get().getFragmentManager().findFragmentByTag(""));
    }

    /** CCFMServices.GetDayParting's reply handler, given replies of the server's form. */
    @Test
    public void scheduleParser() throws Exception {
        // A complete programme in the server's reply form. Single quotes keep the string readable;
        // parse() turns them into double quotes. The two schedule entries differ by day, which is
        // what lets the start times below be told apart.
        String full = "{'program_id':'7','program_name':'Noche','host_name':'Ana','texto_horario':'Todos los días|extra','type':'musical',"
                + "'program_description':'d','posts_url':'p','timezone':'America/Santiago','program_picture_small':'s','program_picture_medium':'m',"
                + "'program_picture_big':'b','program_picture_xbig':'x','program_picture_xxbig':'xx','program_picture_xxxbig':'xxx',"
                + "'schedual':[{'program_days_int':'1,2,3,4,5','program_starts':'19:00','program_ends':'23:59'},"
                + "{'program_days_int':'6,7','program_starts':'18:00','program_ends':'23:59'}]}";
        // Monday's list holds the full programme and an empty object. The size of 1 and the parsed
        // second day show that the empty object is dropped without ending the parse.
        DayParting week = parse("{'dayparting':[{'day':1,'programs':[" + full + ",{}]},{'day':6,'programs':[" + full + "]}]}");
        assertEquals(2, week.getDays().size());
        Program monday = week.getDays().get(0).getPrograms().get(0);
        assertEquals(1, week.getDays().get(0).getPrograms().size());
        assertEquals(7, monday.getId());
        // The name is stored upper-cased.
        assertEquals("NOCHE", monday.getProgram_name());
        assertEquals("Ana", monday.getHost_name());
        // Only the text before '|' in texto_horario is kept.
        assertEquals("Todos los días", monday.getProgram_days());
        assertEquals("m", monday.getProgram_picture_medium());
        assertEquals(2, monday.getSchedual().size());
        // The same programme object gives 19:00 under day 1 and 18:00 under day 6. Start and end
        // are taken from the schedule entry whose days include the day the programme is listed
        // under.
        assertEquals("19:00", monday.getProgram_hour_start());
        Program saturday = week.getDays().get(1).getPrograms().get(0);
        assertEquals("18:00", saturday.getProgram_hour_start());
        assertEquals("23:59", saturday.getProgram_hour_end());

        // A malformed programme ends the parse: the days before it are kept.
        week = parse("{'dayparting':[{'day':1,'programs':[" + full + "]},{'day':2,'programs':[" + full.replace("'7'", "'siete'") + "]},"
                + "{'day':3,'programs':[" + full + "]}]}");
        assertEquals(1, week.getDays().size());
        assertEquals(1, week.getDays().get(0).getDay());
    }

    /** ProgramsFragment finds the programme on air every five minutes, also across midnight. */
    @Test
    public void currentProgrammeChoice() throws Exception {
        // 23:30 on Friday lies in the 19:00 - 23:59 slot.
        clock(FRI, 23, 30);
        Activity screen = open().get();
        awaitText(screen, R.id.txvProgramAndHost, "NOCHE DE ÉXITOS - Javiera Soto");
        assertEquals("Todos los días 19:00 - 23:59", text(screen, R.id.txvSchedual));
        // Saturday's list is shorter than Friday's, and at 00:00 no programme has begun yet.
        assertProgramme(screen, SAT, 0, 0, "NOCHE CONTINUA - Selección musical", "Todos los días 00:00 - 06:00");
        // Sunday's entry of a programme with two schedule entries.
        assertProgramme(screen, SUN, 18, 30, "NOCHE DE ÉXITOS - Javiera Soto", "Todos los días 18:00 - 23:59");
        // Today's tab follows the day.
        screen.findViewById(R.id.civHostPicture).performClick();
        // Gives the grid two looper steps to pick today's tab after the clock moved to Sunday.
        run(2);
        assertTrue(tab(screen, SUN).isSelected());
    }

    /** The five-minute check ends with the screen. */
    @Test
    public void programmeCheckEndsWithScreen() throws Exception {
        clock(MON, 10, 30);
        ActivityController<? extends Activity> controller = open();
        awaitText(controller.get(), R.id.txvProgramAndHost, "MEDIODÍA POP - Carla Méndez");
        ProgramsFragment programs = programs(controller.get());
        controller.pause().stop().destroy();
        // The check's handler and runnable are private fields. Once the screen is destroyed, the
        // runnable must no longer be queued on that handler.
        Handler check = ReflectionHelpers.getField(programs, "hndHandlerNextProgram");
        assertFalse(check.hasCallbacks((Runnable) ReflectionHelpers.getField(programs, "LoadNextProgram")));
    }

    /** AlarmasManager: one entry a programme id, each scheduled 5 minutes before its next start. */
    @Test
    public void alarmStoreAndSchedule() throws Exception {
        // The clock is set to Monday 10:30, so each expected trigger time below is counted from
        // today.
        clock(MON, 10, 30);
        // Worked schedules at Monday 10:30. Id 4 next starts today at 14:00 and so triggers at
        // 13:55. Id 8 already started today at 10:00, so it moves to next Monday, 7 days on, at
        // 9:55. Id 6 runs on day 7, Sunday, which is 6 days on, and triggers at 11:55. Id 7's
        // earliest start is today at 19:00, so it triggers at 18:55.
        Program afternoon = program(4, "1,2,3,4,5 14:00");
        Program lastWeek = program(8, "1 10:00");
        Program sunday = program(6, "7 12:00");
        Program twoEntries = program(7, "1,2,3,4,5 19:00", "6,7 18:00");
        // afternoon is added twice. The count of 4 shows the second add does not make a new entry.
        for (Program p : Arrays.asList(afternoon, lastWeek, sunday, twoEntries, afternoon)) {
            AlarmasManager.addAlarm(app, p);
        }
        assertEquals(4, AlarmasManager.GetListPrograms(app).size());
        assertTrue(AlarmasManager.isProgramAdded(app, bare(8)));
        assertFalse(AlarmasManager.isProgramAdded(app, bare(5)));
        assertEquals(at(0, 13, 55), trigger(4));
        assertEquals(at(7, 9, 55), trigger(8));
        assertEquals(at(6, 11, 55), trigger(6));
        assertEquals(at(0, 18, 55), trigger(7));

        // Deleting by a bare id removes the stored entry and cancels its scheduled alarm, while
        // the other alarms stay.
        AlarmasManager.DeleteProgramAlarm(app, bare(8));
        assertFalse(AlarmasManager.isProgramAdded(app, lastWeek));
        assertEquals(3, AlarmasManager.GetListPrograms(app).size());
        assertNull(trigger(8));
        assertEquals(at(0, 13, 55), trigger(4));
    }

    // ---- helpers

    /** Sets the local clock, through the default time zone, to a day (0 the coming Monday) at hour:minute. */
    private static void clock(int day, int hour, int minute) {
        // The zone is set to UTC first, so the Calendar arithmetic below runs with no offset.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Calendar target = Calendar.getInstance();
        long now = target.getTimeInMillis();
        // Days from today to the coming Monday, which is 0 when today is Monday, plus the day
        // offset. Example: on a Wednesday (DAY_OF_WEEK 4), clock(MON, ...) adds (2 - 4 + 7) % 7 =
        // 5 days.
        target.add(Calendar.DAY_OF_YEAR, (Calendar.MONDAY - target.get(Calendar.DAY_OF_WEEK) + 7) % 7 + day);
        target.set(Calendar.HOUR_OF_DAY, hour);
        target.set(Calendar.MINUTE, minute);
        target.set(Calendar.SECOND, 0);
        // A zone whose fixed offset equals the distance from now to the target makes local time
        // read as the target at once. The offset stays within about 13 days, around 1.1e9 ms, so
        // it fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (target.getTimeInMillis() - now), "test"));
    }

    /** Moves the clock and runs ProgramsFragment's five-minute check. */
    private void assertProgramme(Activity screen, int day, int hour, int minute, String programme, String schedule) throws Exception {
        clock(day, hour, minute);
        // LoadNextProgram is the private runnable the fragment posts every five minutes. Calling
        // run() here performs one check at once, without waiting.
        Field check = ProgramsFragment.class.getDeclaredField("LoadNextProgram");
        check.setAccessible(true);
        ((Runnable) check.get(programs(screen))).run();
        awaitText(screen, R.id.txvProgramAndHost, programme);
        assertEquals(schedule, text(screen, R.id.txvSchedual));
    }

    private static ProgramsFragment programs(Activity screen) {
        // Searches the support fragment manager, and fails the test if no ProgramsFragment is
        // attached.
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProgramsFragment) {
                return (ProgramsFragment) fragment;
            }
        }
        throw new AssertionError("no programmes fragment");
    }

    /** Launches the app as a user does and returns the streaming screen's controller. */
    private ActivityController<? extends Activity> open() throws Exception {
        // launch() from AppHost starts the loader activity. The loop then steps up to 300 times
        // until the loader has started its next activity.
        loader = launch();
        for (int i = 0; i < 300 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            run(1);
        }
        // peekNextStartedActivity leaves the intent in place; getNextStartedActivity takes it, so
        // later calls see only newer starts.
        Intent next = shadowOf(app).getNextStartedActivity();
        // AppHost's start() builds whichever activity class the loader chose, phone or tablet,
        // with the loader's intent.
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    private static String text(Activity screen, int id) {
        return text(screen.findViewById(android.R.id.content), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void awaitText(Activity screen, int id, String expected) throws Exception {
        awaitText(screen.findViewById(android.R.id.content), id, expected);
    }

    private static void awaitText(View root, int id, String expected) throws Exception {
        // Polls up to 150 steps. The assertEquals after the loop makes a timeout fail with the
        // expected and actual text.
        for (int i = 0; i < 150 && !expected.equals(text(root, id)); i++) {
            run(1);
        }
        assertEquals(expected, text(root, id));
    }

    /** The grid list on show, once it holds the expected number of programmes. */
    private static ListView shownList(Activity screen, int count) throws Exception {
        ListView shown = null;
        // Two grid lists exist in the layout and the visible one changes with the selected day, so
        // each step takes whichever is shown until it holds count rows.
        for (int i = 0; i < 100 && (shown == null || shown.getCount() != count); i++) {
            run(1);
            ListView first = (ListView) screen.findViewById(R.id.lsvPRGPrograms);
            shown = first.isShown() ? first : (ListView) screen.findViewById(R.id.lsvPRGPrograms2);
        }
        assertTrue(shown.isShown());
        assertEquals(count, shown.getCount());
        return shown;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Program) list.getItemAtPosition(i)).getProgram_name());
        }
        return names;
    }

    private static View row(ListView list, int position) throws Exception {
        // A ListView keeps child views only for visible rows. The row is scrolled into view first,
        // and its child index is taken relative to the first visible position.
        list.setSelection(position);
        run(1);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static View tab(Activity screen, int day) {
        // Goes up two parents from the list to reach the grid that holds the day indicator. The
        // indicator's first child holds one view per day, Monday at 0.
        View grid = (View) screen.findViewById(R.id.lsvPRGPrograms).getParent().getParent();
        return ((ViewGroup) ((ViewGroup) grid.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(day);
    }

    private static View programsTab(Activity screen) {
        // The first child of the top tab bar holds one text view per tab. The programmes tab is
        // the one whose text equals the grid title string.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((TextView) strip.getChildAt(i)).getText().toString().equals(screen.getString(R.string.parrilla_de_programacion))) {
                return strip.getChildAt(i);
            }
        }
        throw new AssertionError("no programmes tab");
    }

    /** The alerts AlarmasBroadcastReceiver posted. */
    private List<Notification> alerts() {
        List<Notification> alerts = new ArrayList<Notification>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // The receiver's alerts are told apart from other notifications by their title
            // "Alerta".
            if ("Alerta".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                alerts.add(n);
            }
        }
        return alerts;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the trigger time of the scheduled alarm whose intent carries this id, or null when
     * none is scheduled. That is why it returns Long and not long.
     */
    private Long trigger(int programId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("_NEXT_PROGRAM_ID_", 0) == programId) {
                return alarm.triggerAtTime;
            }
        }
        return null;
    }

    /** Local time days from today at hour:minute. */
    private static Long at(int days, int hour, int minute) {
        // Computed in the default zone last set by clock(), the same zone the app uses when it
        // schedules.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_YEAR, days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /**
     * A programme with only its id set, which is all the store needs for its lookups and deletes.
     */
    private static Program bare(int id) {
        Program program = new Program();
        program.setId(id);
        return program;
    }

    /** A programme with schedule entries "days HH:mm". */
    private static Program program(int id, String... entries) {
        Program program = bare(id);
        program.setProgram_name("P" + id);
        List<Schedual> schedule = new ArrayList<Schedual>();
        for (String entry : entries) {
            Schedual schedual = new Schedual();
            // Each entry is "days HH:mm". Days is a comma list where 1 is Monday and 7 is Sunday,
            // as the expected triggers in alarmStoreAndSchedule show.
            schedual.setProgram_days_int(entry.split(" ")[0]);
            schedual.setProgram_starts(entry.split(" ")[1]);
            schedule.add(schedual);
        }
        program.setSchedual(schedule);
        return program;
    }

    /** Hands a reply to the handler that GetDayParting gives its request. */
    private static DayParting parse(String reply) throws Exception {
        final DayParting[] result = new DayParting[1];
        CCFMServices.IDayPartingResult callback = new CCFMServices.IDayPartingResult() {
            @Override
            public void Success(DayParting dayParting) {
                result[0] = dayParting;
            }

            @Override
            public void Failed(String error) {
            }
        };
        // Tries the nested classes CCFMServices$1, $2 and so on until it finds the
        // JsonHttpResponseHandler whose constructor takes an IDayPartingResult. If none matches,
        // Class.forName throws and the test fails.
        for (int i = 1; ; i++) {
            Class<?> type = Class.forName(CCFMServices.class.getName() + "$" + i);
            if (JsonHttpResponseHandler.class.isAssignableFrom(type)
                    && type.getDeclaredConstructors()[0].getParameterTypes()[0] == CCFMServices.IDayPartingResult.class) {
                java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                ((JsonHttpResponseHandler) constructor.newInstance(callback)).onSuccess(200, null, new JSONObject(reply.replace('\'', '"')));
                // Failed() stores nothing, so a reply the handler rejects leaves result[0] null
                // and fails here.
                assertNotNull(result[0]);
                return result[0];
            }
        }
    }
}
