/*
 * Portrait screen that hosts a single MyPacksFragment as an overlay. onCreate builds the fragment
 * and gives it this activity as context and host, then passes it to showOverlay, which adds it to
 * the content container with a back-stack entry. onBackPressed later asks that same stored
 * fragment whether the screen may close.
 */
package com.android.obtevik.ui.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.android.myplex.download.NotificationHelper;
import com.android.myplex.ui.activities.BaseActivity;
import com.android.myplex.ui.fragments.BaseFragment;
import com.android.myplex.ui.fragments.MyPacksFragment;
import com.robi.aptvnew.R;

public class ActivityMyPacks extends BaseActivity {
	private static final String TAG = ActivityMyPacks.class.getSimpleName();

	/**
	 * Assigned in onCreate and dereferenced by onBackPressed, so it must be set before any back
	 * press arrives.
	 */
	private BaseFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_related_vodlist);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		NotificationHelper.setup(this);

		fragment = MyPacksFragment.newInstance();
		fragment.setContext(this);
		fragment.hostActivity = this;
		showOverlay(fragment);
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
		// When the fragment reports itself navigable, the press is consumed here and nothing
		// happens; otherwise the activity finishes and the default back handling runs.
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
		// commitAllowingStateLoss lets the add go through even after state has been saved, and any
		// failure is only logged rather than propagated.
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.content, overlayFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();

		} catch (Throwable e) {
			Log.e(TAG, "overlayFragment Throwable- " + e);
			e.printStackTrace();
		}
	}
}
