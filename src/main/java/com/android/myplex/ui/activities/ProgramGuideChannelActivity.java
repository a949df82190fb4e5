/*
 * Loads the programme guide of one channel for one day. onCreate works out the local day from the
 * date position and formats its midnight-to-midnight span in UTC. It queues a ChannelEpg request
 * for that span, and the callback refills the programs list that backs the list's ArrayAdapter.
 * The same UTC formatter is shared with the callback, so time can parse each programme's start
 * with it before reformatting.
 */
package com.android.myplex.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.obtevik.ApplicationController;
import com.obtevik.api.RequestManager;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.api.request.epg.ChannelEpg;
import com.obtevik.model.CardData;
import com.obtevik.model.CardResponseData;
import com.robi.aptvnew.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The programme guide of one channel for one day: extra "_id" is the channel, "date_pos" the
 * day's position in the date list, where ApplicationController.defaultDatePosition is today.
 */
public class ProgramGuideChannelActivity extends AppCompatActivity {

    /** The server's dates, in UTC. */
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private TextView header;
    private ListView programList;
    /**
     * Backs the ArrayAdapter directly: both callbacks change this list in place and then notify
     * the adapter, so the list object must never be replaced.
     */
    final List<String> programs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_guide_channel);
        header = (TextView) findViewById(R.id.program_guide_header);
        programList = (ListView) findViewById(R.id.program_guide_list);
        programList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, programs));

        String channelId = getIntent().getStringExtra("_id");
        int datePos = getIntent().getIntExtra("date_pos", ApplicationController.defaultDatePosition);
        // Local midnight of today, then moved by the offset from today's position; with
        // defaultDatePosition 3, a date_pos of 5 gives two days ahead and 1 gives two days back.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.add(Calendar.DAY_OF_YEAR, datePos - ApplicationController.defaultDatePosition);
        header.setText(channelId + "  " + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
        // The local midnight is written out in UTC, so on a device at UTC+6 fromDate shows 18:00
        // of the previous day.
        final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String fromDate = format.format(day.getTime());
        // toDate is the next local midnight, also in UTC, so the request covers one local day.
        day.add(Calendar.DAY_OF_YEAR, 1);
        String toDate = format.format(day.getTime());

        ChannelEpg request = new ChannelEpg(new ChannelEpg.ChannelEpgParams(channelId, fromDate, toDate,
                TimeZone.getDefault().getID()), new ResponseCallback<CardResponseData>() {
            @Override
            public void onResponse(ApiResponse<CardResponseData> response) {
                programs.clear();
                if (response != null && response.data != null) {
                    for (CardData card : response.data.results) {
                        // Cards without general info are listed by their id.
                        String title = card.generalInfo != null ? card.generalInfo.title : card._id;
                        programs.add(time(format, card.startDate) + "  " + title);
                        if (card.globalServiceName != null) {
                            // The header ends up with the service name of the last card that
                            // carries one.
                            header.setText(card.globalServiceName);
                        }
                    }
                }
                // An empty or null response shows one "none" line rather than an empty list.
                if (programs.isEmpty()) {
                    programs.add(getString(R.string.program_guide_none));
                }
                ((ArrayAdapter) programList.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable ex, int requestCode) {
                programs.clear();
                programs.add(getString(R.string.network_error));
                ((ArrayAdapter) programList.getAdapter()).notifyDataSetChanged();
            }
        });
        RequestManager.getInstance();
        RequestManager.addRequest(request);
    }

    /** The local hour and minute of a programme's start, as "HH:mm". */
    static String time(SimpleDateFormat format, String date) {
        try {
            // Parses the UTC string and formats it in the device's zone; a start at 18:30 UTC
            // shows as 00:30 at UTC+6.
            return new SimpleDateFormat("HH:mm", Locale.US).format(format.parse(date));
        } catch (ParseException | NullPointerException e) {
            // A null start date makes parse throw NullPointerException, so a missing or malformed
            // date shows as an empty time.
            return "";
        }
    }
}
