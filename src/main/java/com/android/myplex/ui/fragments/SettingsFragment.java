/*
 * Settings screen whose controls write straight to SessionManager: a notification toggle, an
 * auto-play toggle and a video quality picker. The quality label shows the stored quality in
 * parentheses. Tapping the label swaps it for a radio group with the matching button checked, and
 * each radio change saves a quality string.
 */
package com.android.myplex.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

public final class SettingsFragment extends BaseFragment {

    RadioGroup qualityGroup;
    TextView qualityLabel;
    /**
     * Read from SessionManager when the view is created. Radio changes do not update it, so the
     * preselection uses the value from that moment.
     */
    String quality = "Auto";

    @Override
    public final View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

		// With no host activity, no view is created.
		if (hostActivity == null) {
			return null;
		}
		context = getActivity();
		View v = inflater.inflate(R.layout.fragment_settings, container,
				false);
		  qualityGroup = (RadioGroup)v.findViewById(R.id.myRadioGroup);
	
		  quality = SessionManager.getInstance().getQuality();
		
		  qualityLabel = (TextView)v.findViewById(R.id.videoplayerquality);
		try {
			// The literal string "null" shows "(Auto)". A null value throws at equalsIgnoreCase
			// and is caught below, also showing "(Auto)". "High" shows "(High)".
			if (quality != "null" && !quality.equalsIgnoreCase("null")) {
				qualityLabel.setText("("+quality+")");
			} else {
				qualityLabel.setText("(Auto)");
			}
		} catch (Exception e) {
			qualityLabel.setText("(Auto)");
		}

		  qualityLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				qualityLabel.setVisibility(View.INVISIBLE);
				qualityGroup.setVisibility(View.VISIBLE);
				// High, Medium and Low select hd, sd and ld; Auto, null or any other value selects
				// auto.
				if (quality != null && !quality.equalsIgnoreCase("Auto")) {
					if (quality.equalsIgnoreCase("High")) {
						qualityGroup.check(R.id.hd);
					} else if (quality.equalsIgnoreCase("Medium")) {
						qualityGroup.check(R.id.sd);
					} else if (quality.equalsIgnoreCase("Low")) {
						qualityGroup.check(R.id.ld);
					} else {
						qualityGroup.check(R.id.auto);
					}

				} else {
					qualityGroup.check(R.id.auto);
				}
			}
		});
		// Each toggle saves its new checked state to SessionManager whenever it changes.
		ToggleButton notificationtoggle = (ToggleButton) v
				.findViewById(R.id.toggle_notification);
		ToggleButton autoplaytoggle = (ToggleButton) v
				.findViewById(R.id.toggle_autoplay);
		notificationtoggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							SessionManager.getInstance().setNotificationEnabled(
									true);
						} else {
							SessionManager.getInstance().setNotificationEnabled(
									false);
						}

					}
				});

		autoplaytoggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							SessionManager.getInstance().setAutoPlayEnabled(true);
						} else {
							SessionManager.getInstance().setAutoPlayEnabled(false);
						}

					}
				});
		qualityGroup
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is the radiobutton selected
				switch(checkedId) {
				case R.id.auto:
					SessionManager.getInstance().setQuality("Auto");
					break;
				case R.id.hd:
					SessionManager.getInstance().setQuality("High");
					break;
				case R.id.sd:
					SessionManager.getInstance().setQuality("Medium");
					break;
				case R.id.ld:
					SessionManager.getInstance().setQuality("Low");
					break;
				// NO_ID comes when the group is cleared, and it saves "Auto".
				case View.NO_ID:
					// Default VALUE FOR CHECKEDID - NOTHING HAS BEEN SELECTED 
					SessionManager.getInstance().setQuality("Auto");
					break;
				}
			}
		});

		return v;

	}

}
