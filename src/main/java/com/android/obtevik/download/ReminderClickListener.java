/*
 * Handles a tap on a programme's reminder icon by showing a confirmation dialog built from the
 * tapped view's CardData tag, then on confirm marking the icon active and scheduling an alarm
 * through NotificationHelper. The adapter position picks the date label from NotificationHelper's
 * date list, and existing AlarmData for the card turns the dialog into a replace prompt or, for
 * the same title, into a notice with only a dismiss button. The nested receiver turns the alarm
 * into a notification that opens the main activity.
 */
package com.android.obtevik.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.myplex.download.NotificationHelper;
import com.android.obtevik.analytics.AnalyticsTracker;
import com.obtevik.model.AlarmData;
import com.obtevik.model.CardData;
import com.obtevik.util.DialogUtils;
import com.robi.aptvnew.R;

import java.util.ArrayList;

public final class ReminderClickListener implements View.OnClickListener {
    Context context;
    BaseAdapter adapter;
    /**
     * Index into NotificationHelper.getDateList(); it must lie inside that list or onClick throws
     * IndexOutOfBoundsException.
     */
    private int position;

    public ReminderClickListener(Context context, BaseAdapter adapter, int position) {
        this.context = context;
        this.adapter = adapter;
        this.position = position;
    }

    public final void onClick(View view) {
        if ((view.getTag() instanceof CardData)) {
            // The tagged view is taken to be the reminder ImageView, whose image switches to the
            // active icon after confirmation.
            final ImageView imageView = (ImageView) view;
            final CardData cardData = (CardData) view.getTag();
            if ((cardData != null) && (cardData.generalInfo != null) && (cardData.generalInfo.title != null)) {

                ArrayList<String> dates = NotificationHelper.getDateList();
                Typeface typeface;
                try {
                    // If the font cannot be loaded, typeface stays null and the dialog keeps its
                    // layout fonts.
                    typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Vodafone-Regular.ttf");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    typeface = null;
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                LayoutInflater inflater = LayoutInflater.from(this.context);
                View dialogView = inflater.inflate(R.layout.layout_custom_alert_dialog, null);
                TextView title = (TextView) dialogView.findViewById(R.id.alert_title);
                TextView message = (TextView) dialogView.findViewById(R.id.alert_message);
                Button cancel_button = (Button) dialogView.findViewById(R.id.cancel_button);
                Button ok_button = (Button) dialogView.findViewById(R.id.ok_button);
                title.setText(context.getString(R.string.reminder_title));
                ok_button.setText(context.getString(R.string.confirm));
                cancel_button.setText(context.getString(R.string.cancel));
                if (typeface != null) {
                    title.setTypeface(typeface);
                    message.setTypeface(typeface);
                    cancel_button.setTypeface(typeface);
                    ok_button.setTypeface(typeface);
                }

                builder.setView(dialogView);
                String dateText = "";
                String replacedDate = dates.get(this.position);
                // A label containing "Today" gives dateText " Today"; any other label L gives " on
                // L".
                if (replacedDate.contains("Today")) {
                    dateText = dateText + " Today";
                } else {
                    // This assigns rather than appends; it only works because dateText is still
                    // empty here.
                    dateText = " on " + replacedDate;
                }
                // Existing reminder for this card, if any; a non-null title replaces the default
                // message built on the next line.
                final AlarmData data = NotificationHelper.getAlarmData(cardData);
                String msg = context.getResources().getString(R.string.reminder_message) + " " + cardData.generalInfo.title + ", starting at " + NotificationHelper.formatTime(NotificationHelper.parseDate(cardData.startDate)) + dateText + context.getResources().getString(R.string.reminder_message_part_press_confirm);
                if (data != null && data.title != null) {
                    String previousReminderTitle = data.title;
                    // Same title, compared ignoring case: the confirm button is hidden and cancel,
                    // relabelled Ok, only closes the dialog.
                    if (previousReminderTitle.equalsIgnoreCase(cardData.generalInfo.title)) {
                        msg = context.getResources().getString(R.string.reminder_message_already_available_same_program) + " " + previousReminderTitle + ", starting at " + NotificationHelper.formatTime(NotificationHelper.parseDate(cardData.startDate)) + " " + dateText + ".";
                        ok_button.setVisibility(View.GONE);
                        cancel_button.setText("Ok");
                    } else {
                        // Different title: the confirm button stays and runs the same scheduling
                        // as for a new reminder.
                        msg = context.getResources().getString(R.string.reminder_message_already_available) + " " + previousReminderTitle + ", would you like to replace previous reminder with " + cardData.generalInfo.title + ", starting at " + NotificationHelper.formatTime(NotificationHelper.parseDate(cardData.startDate)) + " " + dateText + ".";
                    }
                }
                int superscriptStart = 0;
                if (!replacedDate.contains("Today")) {
                    // superscript two characters inside the date label
                    superscriptStart = msg.indexOf(replacedDate) + 7;
                    // Both spans cover the same two characters, start to start+2, and the
                    // RelativeSizeSpan shrinks them to 70% of the surrounding text size.
                    Spannable spanRange = new SpannableString(msg);
                    spanRange.setSpan(new SuperscriptSpan(), superscriptStart, superscriptStart + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanRange.setSpan(new RelativeSizeSpan(0.7f), superscriptStart, superscriptStart + 2, 0);
                    message.setText(spanRange);
                } else {
                    message.setText(msg);
                }

                // The dialog is created and shown before the buttons get listeners; the listeners
                // capture it so either button can dismiss it.
                final AlertDialog dialog = builder.create();
                dialog.show();

                // Confirm path: marks the icon active, dismisses, calls updateReminder(cardData,
                // false), schedules the alarm at the programme's parsed start time, then toasts,
                // refreshes the adapter when one was given and counts the event for analytics.
                ok_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        imageView.setImageResource(R.drawable.epg_set_reminder_icon_active);
                        dialog.dismiss();
                        NotificationHelper.updateReminder(cardData, false);
                        NotificationHelper.scheduleReminder(context, cardData.generalInfo.title, cardData._id, NotificationHelper.parseDate(cardData.startDate),
                                context.getString(R.string.notification_livetv_message), cardData.generalInfo.type);
                        DialogUtils.showToast(context.getString(R.string.reminder_set_msg));
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        AnalyticsTracker.mixpanelIncrementPeopleProperty("epg reminder set");
                    }
                });

                cancel_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Target of the reminder alarm set by NotificationHelper.scheduleReminder: raises the reminder
     * notification, titled with the programme's title and the message, which opens MainActivity on
     * the programme with the alarm's extras.
     */
    public static final class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies the alarm intent so its extras reach the activity; FLAG_ACTIVITY_NEW_TASK is
            // needed to start an activity from a receiver's context, and CLEAR_TASK clears the
            // task the activity starts in first.
            Intent open = new Intent(intent).setClassName(context, "com.android.myplex.ui.activities.MainActivity")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Reads the "title" extra for the notification title; a missing extra gives null.
            NotificationHelper.showNotification(context, intent.getStringExtra("title"), null, open);
        }
    }
}
