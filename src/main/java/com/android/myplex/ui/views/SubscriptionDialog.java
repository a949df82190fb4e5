/*
 * Shows an AlertDialog listing a card's subscription packages, optionally with an operator picker.
 * The picker row is visible only when the session has an operator list but no subscribed operator.
 * The picker is filled from CardTracker.operators, and each selection is stored in SessionManager
 * and in its preferences. The packages adapter gets a DismissCallback so it can close the dialog,
 * and the cancel button closes it too. Nothing is shown when the card has no packages or the
 * activity is finishing.
 */
package com.android.myplex.ui.views;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.myplex.data.CardTracker;
import com.android.obtevik.ui.adapters.PackagesAdapter;
import com.android.obtevik.ui.adapters.SpinnerTextAdapter;
import com.obtevik.model.CardData;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

/**
 *
 * Dialog listing the subscription packs of a card
 */
public final class SubscriptionDialog {
    Spinner operatorSpinner;
    private final Context context;
    private View separatorView;
    private TextView operatorLabel;

    public SubscriptionDialog(Context context) {
        this.context = context;
    }

    /**
     * cardData must be non-null, and the context must be an Activity, since it is cast to one
     * before showing.
     */
    public final void showSubscriptionDialog(final CardData cardData) {

        if(cardData.packages != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            View dialogView = LayoutInflater.from(this.context)
                    .inflate(R.layout.dialog_subscriptions_packs, null);
            this.operatorLabel = (TextView) dialogView.findViewById(R.id.subscribe_operator_selection_txt);
            this.operatorSpinner = (Spinner) dialogView.findViewById(R.id.subscribe_operator_selection_spinner);
            this.separatorView = dialogView.findViewById(R.id.pack_messageheading_separator2);

            // Visibility depends on SessionManager while filling the spinner depends on
            // CardTracker.operators, so a hidden spinner can still get an adapter and listener.
            if(SessionManager.getInstance().getSubscribedOperator() == null && SessionManager.getInstance().getOperatorList() != null){
                this.operatorLabel.setVisibility(View.VISIBLE);
                this.operatorSpinner.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.VISIBLE);
            }else {
                this.operatorLabel.setVisibility(View.GONE);
                this.operatorSpinner.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
            }

            if (CardTracker.operators != null) {
                final SpinnerTextAdapter adapter = new SpinnerTextAdapter(this.context,
                        CardTracker.operators,
                        context.getResources());
                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                operatorSpinner.setAdapter(adapter);
                operatorSpinner.setPrompt("Choose");
                // Selecting the first operator before the listener is set keeps this initial
                // selection from being saved as the user's choice.
                operatorSpinner.setSelection(0, false);
                operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The item's toString is used as the operator name; the same string goes
                        // to memory and to the "operator_subscribed_selection" preference, which
                        // apply writes in the background.
                        String operatorSelection = operatorSpinner.getSelectedItem().toString();
                        SessionManager sessionManager = SessionManager.getInstance();
                        sessionManager.selectedOperator = operatorSelection;
                        sessionManager.preferences.edit().putString("operator_subscribed_selection", operatorSelection).apply();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            final ListView packagesList = (ListView) dialogView.findViewById(R.id.carddetail_list_packages);
            final Button cancelButton = (Button) dialogView.findViewById(R.id.feedback_cancel_button);

            PackagesAdapter packagesAdapter = new PackagesAdapter(this.context, cardData.packages);
            packagesList.setAdapter(packagesAdapter);

            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();

            // Set after create() because the callback captures the dialog it closes.
            packagesAdapter.listener = new DismissCallback() {
                @Override
                public void dismiss() {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
            };

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
            });

            // Skipped while the activity is finishing, since a dialog cannot be attached to a
            // window that is going away.
            if (dialog != null && !((Activity) this.context).isFinishing()) {

                dialog.show();

            }
        }

    }

    /**
     * Lets the packages adapter close the dialog without holding a reference to it.
     */
    public  interface DismissCallback {
        public void dismiss();
    }
}
