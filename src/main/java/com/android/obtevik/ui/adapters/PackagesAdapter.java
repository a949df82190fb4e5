/*
 * Lists subscription packages, one row per CardDataPackages showing its name, description,
 * optional offer text and an action button. Each button carries its package in the view tag, and
 * all buttons share one click listener. That listener makes sure SessionManager holds a
 * subscription token, falling back to the default token, then dismisses the dialog through
 * listener and starts the purchase via SubscriptionHelper.
 */
package com.android.obtevik.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.myplex.ui.views.SubscriptionDialog;
import com.obtevik.util.SessionManager;
import com.obtevik.model.CardDataPackages;
import com.obtevik.subscribe.SubscriptionHelper;
import com.robi.aptvnew.R;

import java.util.List;

public final class PackagesAdapter extends BaseAdapter {

    private List<CardDataPackages> packages;
    private Context context;
    public SubscriptionDialog.DismissCallback listener;
    /**
     * Created once per adapter and reused for every subscribe tap.
     */
    private SubscriptionHelper subscriptionHelper;

    public PackagesAdapter(Context context, List<CardDataPackages> data) {
        this.context = context;
        this.packages = data;
        SessionManager.getInstance().getSubscriptionToken();
        subscriptionHelper = new SubscriptionHelper(this.context, (byte) 0);
    }

    @Override
    public int getCount() {
        // A null package list counts as empty, so getView is not asked for any rows.
        return packages == null ? 0 : packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof CardDataPackages) {
                // The token is filled in before subscribe reads it, so a session without one uses
                // the default token for this purchase and keeps it for later reads.
                if (SessionManager.getInstance().getSubscriptionToken() == null) {
                    String token = SessionManager.getInstance().getDefaultSubscriptionToken();
                    SessionManager.getInstance().setSubscriptionToken(token);
                }
                CardDataPackages cardData = (CardDataPackages) v.getTag();
                // The dialog callback is dismissed before the purchase starts; a null listener
                // skips that step.
                if (listener != null) {
                    listener.dismiss();
                }
                subscriptionHelper.subscribe(cardData, SessionManager.getInstance().getSubscriptionToken());
            }
        }
    };

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PackageViewHolder holder;
        View view = convertView;
        // Rows are inflated once and then recycled through the PackageViewHolder kept in the view
        // tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.carddetailpackages_listitem, null, false);
            holder = new PackageViewHolder();
            holder.subscribeButton = (TextView) view.findViewById(R.id.carddetailpack_subscribe_text);
            holder.nameView = (TextView) view.findViewById(R.id.carddetailpack_name);
            holder.descriptionView = (TextView) view.findViewById(R.id.carddetailpack_description);
            holder.offerView = (TextView) view.findViewById(R.id.carddetailpack_offer_description);
            view.setTag(holder);
        } else {
            holder = (PackageViewHolder) view.getTag();
        }

        CardDataPackages cardData = packages.get(position);

        if (cardData != null) {
            // Name and description are written only when present, while the offer view is hidden
            // when its text is absent, so a recycled row does not keep showing an earlier offer.
            if (cardData.displayName != null) {
                holder.nameView.setText(cardData.displayName);
            }
            if (cardData.bbDescription != null) {
                holder.descriptionView.setText(cardData.bbDescription);
            }
            if (cardData.cpDescripton != null) {
                holder.offerView.setVisibility(View.VISIBLE);
                holder.offerView.setText(cardData.cpDescripton);
            } else {
                holder.offerView.setVisibility(View.GONE);
            }

            // An empty action text keeps whatever label the button already shows.
            if (!TextUtils.isEmpty(cardData.actionButtonText)) {
                holder.subscribeButton.setText(cardData.actionButtonText);
            }
            // Tagging the button with its package tells the shared clickListener which package was
            // tapped.
            holder.subscribeButton.setTag(cardData);
            holder.subscribeButton.setOnClickListener(clickListener);
        }

        return view;
    }

    public final class PackageViewHolder {
        TextView nameView;
        TextView descriptionView;
        TextView offerView;
        TextView subscribeButton;
    }
}
