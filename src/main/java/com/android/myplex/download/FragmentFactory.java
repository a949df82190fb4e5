package com.android.myplex.download;

import android.os.Bundle;

import com.android.myplex.ui.fragments.BaseFragment;
import com.android.myplex.ui.fragments.CarouselGridFragment;
import com.android.myplex.ui.fragments.MsisdnFragment;

/**
 * Makes the screen a bundle asks for. A bundle with the "msisdn" key asks for the mobile number
 * screen, one with "carousel_data" for the carousel's view-all grid.
 */
public final class FragmentFactory {

    private FragmentFactory() {
    }

    public static BaseFragment create(Bundle bundle) {
        // msisdn is checked first, so a bundle holding both keys gets the mobile number screen.
        if (bundle.containsKey("msisdn")) {
            MsisdnFragment fragment = new MsisdnFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
        if (bundle.containsKey("carousel_data")) {
            return CarouselGridFragment.newInstance(bundle);
        }
        // Null when neither key is present, so callers must handle it.
        return null;
    }

    public static BaseFragment newInstance(Bundle bundle) {
        return create(bundle);
    }
}
