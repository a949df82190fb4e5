/*
 * Portrait screen that shows a carousel's full contents in a grid through a CarouselGridFragment.
 * onCreate clears the toolbar's content insets and copies the carousel data, menu group type and
 * grid flag from the intent into a bundle. It builds the fragment from that bundle and passes it
 * to showOverlay, which adds it to the content container with a back-stack entry. Back presses
 * defer to the stored fragment before the activity closes.
 */
package com.android.obtevik.ui.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.myplex.ui.activities.BaseActivity;
import com.android.myplex.ui.fragments.BaseFragment;
import com.android.myplex.ui.fragments.CarouselGridFragment;
import com.robi.aptvnew.R;

public class ActivityViewAllCarousel extends BaseActivity {

	private Context context;
	private Toolbar toolbar;

	private BaseFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_list);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Zero start and end insets let the toolbar's content reach both edges instead of being
		// indented.
		toolbar.setContentInsetsAbsolute(0, 0);

		Bundle bundle = new Bundle();
		// The extras are copied into the bundle of the grid fragment this screen hosts.
		if (getIntent() != null && getIntent().hasExtra("carousel_data")) {
			bundle.putSerializable("carousel_data", getIntent().getSerializableExtra("carousel_data"));
		}
		if (getIntent() != null && getIntent().hasExtra("menu_group_type")) {
			bundle.putString("menu_group_type", getIntent().getStringExtra("menu_group_type"));
		}
		// Unlike the two extras above, the grid flag is written whenever an intent exists, and it
		// falls back to false when the caller did not supply it.
		if (getIntent() != null) {
			bundle.putBoolean("carousel_grid", getIntent().getBooleanExtra("carousel_grid", false));
		}
		fragment = CarouselGridFragment.newInstance(bundle);
		fragment.setContext(context);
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

	/**
	 * Closes the screen by finishing the activity when the view it is attached to is clicked.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
			fragmentTransaction.add(R.id.content, overlayFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// A navigable fragment keeps the press and nothing happens here; otherwise the activity
		// finishes and the default back handling runs.
		if(!fragment.isNavigable()){
			finish();
			super.onBackPressed();
		}
	}
}
