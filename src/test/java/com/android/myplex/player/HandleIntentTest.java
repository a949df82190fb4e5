package com.android.myplex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.myplex.ui.activities.ProgramGuideChannelActivity;
import com.android.obtevik.ApplicationController;
import com.obtevik.api.ServerTestBase;
import com.robi.aptvnew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** Notification / deep-link intents and the channel guide they open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandleIntentTest extends ServerTestBase {

    @Test
    public void channelGuideListsTheChannelsProgrammesOfTheDay() {
        registerAndLogin("1713333333");
        // the stand-in's programmes are on 2026-12-12
        int days = (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2026, 12, 12));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramGuideChannelActivity.class)
                .putExtra("_id", "ch2").putExtra("date_pos", ApplicationController.defaultDatePosition + days);
        ProgramGuideChannelActivity guide = Robolectric.buildActivity(ProgramGuideChannelActivity.class, intent).setup().get();
        ListView list = (ListView) guide.findViewById(R.id.program_guide_list);
        for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("Cricket Live"));
        assertTrue(list.getAdapter().getItem(1).toString().endsWith("Football Today"));
    }
}
