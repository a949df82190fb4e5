/*
 * Takes a mobile number and logs in with it. The submit button trims the input and calls login,
 * which queues an MsisdnLogin request. On success, the login status, number, user id and country
 * are stored in SessionManager, MainActivity is started and this screen's activity finishes; any
 * other outcome shows a message. The callbacks check getActivity first, so a detached fragment is
 * left untouched.
 */
package com.android.myplex.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obtevik.api.RequestManager;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.api.request.account.MsisdnLogin;
import com.obtevik.model.BaseResponseData;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

/**
 * The mobile number screen: the user enters (or, as a known user, confirms) the number and logs
 * in with it. Arguments: "msisdn" (the number to show) and
 * "is_existing_user_to_disable_mobile_number" (a known user's number can't be edited).
 */
public class MsisdnFragment extends BaseFragment {

    /** Named, not imported: the home screen's classes reach this screen through FragmentFactory. */
    private static final String MAIN_ACTIVITY = "com.android.myplex.ui.activities.MainActivity";
    private EditText numberView;
    private TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_msisdn, container, false);
        numberView = (EditText) rootView.findViewById(R.id.msisdn_number);
        messageView = (TextView) rootView.findViewById(R.id.msisdn_message);
        // The fragment must be created with arguments: a null bundle throws here.
        String msisdn = getArguments().getString("msisdn");
        numberView.setText(msisdn);
        // Editable when no number is given or the user is not an existing one. An existing user
        // with a number gets a locked field; an existing user without one can still type.
        numberView.setEnabled(TextUtils.isEmpty(msisdn)
                || !getArguments().getBoolean("is_existing_user_to_disable_mobile_number"));
        ((Button) rootView.findViewById(R.id.msisdn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberView.getText().toString().trim();
                // Blank input sends no request.
                if (!TextUtils.isEmpty(number)) {
                    login(number);
                }
            }
        });
        return rootView;
    }

    private void login(final String number) {
        // Clears the message left by an earlier attempt.
        messageView.setText("");
        MsisdnLogin request = new MsisdnLogin(new MsisdnLogin.MsisdnLoginParams(number, ""),
                new ResponseCallback<BaseResponseData>() {
                    @Override
                    public void onResponse(ApiResponse<BaseResponseData> response) {
                        // The fragment may have been detached while the request was in flight.
                        if (getActivity() == null) {
                            return;
                        }
                        // Both checks must pass: a "success" status (any case) with code 200 or
                        // 201. "SUCCESS" with code 400, for example, takes the error branch.
                        if (response != null && response.data != null
                                && "SUCCESS".equalsIgnoreCase(response.data.status)
                                && (response.data.code == 200 || response.data.code == 201)) {
                            SessionManager.getInstance().setLoginStatus("success");
                            SessionManager.getInstance().setMsisdn(number);
                            // A null or non-numeric userid makes parseInt throw; the country is
                            // then not stored, but the login still goes ahead.
                            try {
                                SessionManager.getInstance().setUserId(Integer.parseInt(response.data.userid));
                                SessionManager.getInstance().setCountry(response.data.country);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            startActivity(new Intent().setClassName(getActivity(), MAIN_ACTIVITY));
                            getActivity().finish();
                        } else {
                            // Prefers the server's message and falls back to the generic failure
                            // text.
                            messageView.setText(response != null && response.data != null && response.data.message != null
                                    ? response.data.message : getString(R.string.dev_auth_failed_message));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, int errorCode) {
                        if (getActivity() != null) {
                            // Error code -300 shows the network error; every other code shows the
                            // login failure text.
                            messageView.setText(errorCode == -300 ? R.string.network_error : R.string.dev_auth_failed_message);
                        }
                    }
                });
        RequestManager.getInstance();
        RequestManager.addRequest(request);
    }
}
