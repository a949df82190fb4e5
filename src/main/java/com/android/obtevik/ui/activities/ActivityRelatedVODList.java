/*
 * Portrait screen that lists video-on-demand items related to a selected card through a
 * RelatedVodFragment. onCreate reads the selected CardData and the optional carousel extras from
 * the launching intent. It builds the fragment from a bundle of those extras, attaches the card,
 * context and host, then hands the fragment to showOverlay. onBackPressed consults that same
 * fragment before closing.
 */
package com.android.obtevik.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.myplex.download.NotificationHelper;
import com.android.myplex.ui.activities.BaseActivity;
import com.android.myplex.ui.fragments.BaseFragment;
import com.android.myplex.ui.fragments.RelatedVodFragment;
import com.obtevik.model.CardData;
import com.robi.aptvnew.R;

public class ActivityRelatedVODList extends BaseActivity {

	private BaseFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_related_vodlist);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		NotificationHelper.setup(this);
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		// Stays null when the intent lacks the selected-card extra, and the fragment then receives
		// null through setCardData.
		CardData cardData = null;
		if (intent != null && intent.hasExtra("selectedVODCardData")) {
			cardData = (CardData) intent.getSerializableExtra("selectedVODCardData");
		}
		if(intent.hasExtra("carousel_data")) {
			bundle.putSerializable("carousel_data", intent.getSerializableExtra("carousel_data"));
		}
		// The flag is copied only when present, so the fragment sees an absent key rather than an
		// explicit false when the caller did not set it.
		if(intent.hasExtra("from_view_carousel")) {
			bundle.putBoolean("from_view_carousel", intent.getBooleanExtra("from_view_carousel", false));
		}
		fragment = RelatedVodFragment.newInstance(bundle);
		fragment.setCardData(cardData);
		fragment.setContext(this);
		fragment.hostActivity = this;
		showOverlay(fragment);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public final void setOrientation(int orientation) {
		setRequestedOrientation(orientation);
	}

	@Override
	public final void onOverlayOpened() {

	}

	@Override
	public final void onOverlayClosed() {

	}

	@Override
	public void onBackPressed() {
		// When the fragment reports itself navigable, the press is consumed with no effect;
		// otherwise the activity finishes and the default back handling runs.
		if(!fragment.isNavigable()){
			finish();
			super.onBackPressed();
		}
	}

	@Override
	public final void showOverlay(BaseFragment overlayFragment) {
		if(overlayFragment == null) {
			return;
		}
		overlayFragment.setContext(this);
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// Only a RelatedVodFragment is placed in the content container; for any other type the
			// transaction still commits, carrying just the back-stack entry.
			if(overlayFragment instanceof RelatedVodFragment)
				fragmentTransaction.add(R.id.content, overlayFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
