/*
 * Builds a themed AppCompatActivity. tapReminder wraps a "program" CardData, starting two hours
 * ahead and given as a UTC date string, in an ImageView's tag, clicks a ReminderClickListener with
 * it and returns the dialog that opens. The first test confirms a reminder, then checks the toast,
 * the alarm time, and the notification raised when the alarm fires, including the ids its tap
 * intent carries. The second sets a reminder and then taps the same programme and another one at
 * the same start time, checking each dialog and the replacement.
 */
package com.android.obtevik.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevik.model.CardData;
import com.robi.aptvnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private AppCompatActivity activity;
    /**
     * Whole seconds, two hours ahead. Integer division drops the milliseconds that the
     * second-precision date string cannot carry, so the alarm time parsed back from it can equal
     * start exactly. For example, 5,000,750 ms gives 5,000 + 7,200 = 12,200 s, that is 12,200,000
     * ms.
     */
    private final long start = (System.currentTimeMillis() / 1000 + 7200) * 1000;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    /** Taps the reminder icon of an EPG row holding the programme; returns the dialog it opens. */
    private Dialog tapReminder(String id, String title) {
        CardData card = new CardData();
        card._id = id;
        card.generalInfo = new CardData.GeneralInfo();
        card.generalInfo.type = "program";
        card.generalInfo.title = title;
        // Literal T and Z with the zone set to UTC, so the string names the same instant as start
        // whatever the JVM's default zone is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        card.startDate = format.format(new Date(start));
        ImageView icon = new ImageView(activity);
        icon.setTag(card);
        // The card reaches the listener as the clicked view's tag; the confirmation dialog it
        // opens is then fetched with getLatestDialog.
        new ReminderClickListener(activity, null, 0).onClick(icon);
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString();
    }

    @Test
    public void confirmedReminderSchedulesAlarmWhoseFiringRaisesNotification() {
        Dialog dialog = tapReminder("p1", "Evening News");
        assertTrue(message(dialog).contains("Evening News"));
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(activity.getString(R.string.reminder_set_msg), ShadowToast.getTextOfLatestToast());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The alarm is expected to trigger exactly at the programme's start.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(start, alarm.triggerAtTime);
        // fireAlarm delivers the alarm's PendingIntent, and idle runs the work it posts to the
        // main looper, after which exactly one notification is expected.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> notifications = shadowOf((NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Evening News " + activity.getString(R.string.notification_livetv_message),
                shadowOf(notifications.get(0)).getContentTitle().toString());
        // The notification's tap intent must carry the programme's id and type under _id and
        // content_type.
        Intent intent = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals("p1", intent.getStringExtra("_id"));
        assertEquals("program", intent.getStringExtra("content_type"));
    }

    @Test
    public void reminderAlreadySetAtThatTimeIsOfferedForReplaceOrOnlyAcknowledged() {
        tapReminder("p1", "Evening News").findViewById(R.id.ok_button).performClick();

        // Tapping the same programme again hides OK, leaving only an acknowledgement of the
        // existing reminder.
        Dialog same = tapReminder("p1", "Evening News");
        assertEquals(View.GONE, same.findViewById(R.id.ok_button).getVisibility());
        assertTrue(message(same).startsWith(activity.getString(R.string.reminder_message_already_available_same_program)));

        // A different programme at the same start time gets a visible OK that offers to replace
        // the earlier reminder.
        Dialog other = tapReminder("p2", "Late Movie");
        assertEquals(View.VISIBLE, other.findViewById(R.id.ok_button).getVisibility());
        assertTrue(message(other).contains("replace previous reminder with Late Movie"));
        // the replacing reminder's alarm takes the place of the old one
        other.findViewById(R.id.ok_button).performClick();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager)
                activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // After the replacement, a single scheduled alarm remains and its intent names p2, so the
        // alarm for p1 no longer exists.
        assertEquals(1, alarms.size());
        assertEquals("p2", shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("_id"));
    }
}
