/*
 * The stored list is the record of alarms: each change reads the whole list with GetListPrograms,
 * edits it and writes it back with SavePrograms. addAlarm and DeleteProgramAlarm keep that list
 * and the system alarms in step, using the programme id both to match entries and as the
 * PendingIntent request code, so each programme has at most one pending alarm. nextStart turns a
 * programme's schedules into its next start time, which addAlarm moves five minutes earlier.
 */
package com.cyranor.radio.coca_cola.fm_cl.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyranor.radio.businesslayer.Program;
import com.cyranor.radio.businesslayer.Schedual;
import com.cyranor.radio.coca_cola.fm_cl.receivers.AlarmasBroadcastReceiver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The programmes the user set an alarm for: one list kept in preferences as Gson JSON, and for
 * each an AlarmManager broadcast to AlarmasBroadcastReceiver a few minutes before its next start.
 * Programmes are matched by id only. Schedule days are numbered Monday 1 to Sunday 7.
 */
public class AlarmasManager {
    private static final String PREFERENCES = "_ALARMS";
    private static final String KEY_PROGRAMS = "_PROGRAMS";
    private static final int MINUTES_BEFORE = 5;

    public static List<Program> GetListPrograms(Context context) {
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_PROGRAMS, "");
        List<Program> programs = new Gson().fromJson(json, new TypeToken<List<Program>>() { }.getType());
        // Falls back to an empty list when Gson returns null, as when nothing is stored yet, so
        // callers can iterate at once.
        return programs != null ? programs : new ArrayList<Program>();
    }

    public static void SavePrograms(Context context, List<Program> programs) {
        // commit writes synchronously, so a GetListPrograms right after sees the change.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_PROGRAMS, new Gson().toJson(programs)).commit();
    }

    public static boolean isProgramAdded(Context context, Program program) {
        for (Program p : GetListPrograms(context)) {
            if (p.getId() == program.getId()) {
                return true;
            }
        }
        return false;
    }

    public static void addAlarm(Context context, Program program) {
        // Dropping any entry with the same id before appending keeps one entry per programme and
        // lets a re-added programme replace its older copy.
        List<Program> programs = removeProgram(GetListPrograms(context), program);
        programs.add(program);
        SavePrograms(context, programs);
        Calendar start = nextStart(program);
        // With no schedule, the programme is stored but no alarm is set.
        if (start != null) {
            start.add(Calendar.MINUTE, -MINUTES_BEFORE);
            // Example: a start of Monday 10:00 fires at 09:55. An equal PendingIntent replaces any
            // alarm already set for this programme; a start less than five minutes away gives a
            // past time, which AlarmManager delivers at once. The alarm fires only once.
            getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(), getPendingIntent(context, program));
        }
    }

    public static void DeleteProgramAlarm(Context context, Program program) {
        SavePrograms(context, removeProgram(GetListPrograms(context), program));
        PendingIntent pendingIntent = getPendingIntent(context, program);
        // The rebuilt PendingIntent matches the one set earlier because it has the same receiver
        // and request code; extras take no part in the match.
        getAlarmManager(context).cancel(pendingIntent);
        // Cancelling the PendingIntent itself also drops it from the system, not only the
        // scheduled alarm.
        pendingIntent.cancel();
    }

    private static List<Program> removeProgram(List<Program> programs, Program program) {
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i = programs.size() - 1; i >= 0; i--) {
            if (programs.get(i).getId() == program.getId()) {
                programs.remove(i);
            }
        }
        return programs;
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent getPendingIntent(Context context, Program program) {
        Intent intent = new Intent(context, AlarmasBroadcastReceiver.class);
        intent.putExtra("_NEXT_PROGRAM_NAME_", program.getProgram_name());
        intent.putExtra("_NEXT_PROGRAM_ID_", program.getId());
        // FLAG_UPDATE_CURRENT puts the current name and id into a matching PendingIntent that
        // already exists, instead of keeping its old extras.
        return PendingIntent.getBroadcast(context, program.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The earliest start after now of the schedule's days (program_days_int) at program_starts
     * ("HH:mm"), in local time; null without a schedule.
     */
    private static Calendar nextStart(Program program) {
        Calendar now = Calendar.getInstance();
        Calendar next = null;
        if (program.getSchedual() == null) {
            return null;
        }
        for (Schedual schedual : program.getSchedual()) {
            // A time without ':' or a day that is not a plain number throws, from the array index
            // or from parseInt; days are separated by commas with no spaces.
            String[] hourMinute = schedual.getProgram_starts().split(":");
            for (String strDay : schedual.getProgram_days_int().split(",")) {
                Calendar start = (Calendar) now.clone();
                start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
                start.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                // Monday 1 .. Sunday 7 is Calendar's Monday 2 .. Saturday 7, Sunday 1.
                int days = (Integer.parseInt(strDay) % 7 + 1 - now.get(Calendar.DAY_OF_WEEK) + 7) % 7;
                // Example: on a Wednesday (Calendar 4), day 1, Monday (Calendar 2), gives (2 - 4 +
                // 7) % 7 = 5 days ahead; day 3 on a Wednesday gives 0, which is today.
                start.add(Calendar.DAY_OF_YEAR, days);
                // A start today at or before now moves a week on: Monday 10:00 checked on Monday
                // at 10:30 becomes the following Monday at 10:00.
                if (!start.after(now)) {
                    start.add(Calendar.DAY_OF_YEAR, 7);
                }
                // Keeps the earliest candidate across all schedules and days.
                if (next == null || start.before(next)) {
                    next = start;
                }
            }
        }
        return next;
    }
}
