/*
 * Drives an expandable filter list in which each FilterData is a header row and each FilterItem a
 * checkable child row, with the checked state kept on the FilterItem objects themselves.
 * getGroupView captures the hosting ExpandableListView and shows a clear icon when any item in the
 * group is checked. On its first call it also schedules group 0 to expand one second later.
 * Tapping a child toggles its item, and a child titled "All" toggles its whole group while keeping
 * selectedGroupZero or selectedGroupOne in step. applyFilters then gathers the checked titles of
 * every group and hands them to listener.
 */
package com.android.obtevik.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtevik.model.FilterData;
import com.obtevik.model.FilterItem;
import com.robi.aptvnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FilterExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    public List<FilterData> filterGroups;
    private Handler handler = new Handler();
    /**
     * Set on the first getGroupView call so the auto-expand of group 0 is posted only once per
     * adapter.
     */
    private boolean expandedOnce = false;
    /**
     * Taken from the parent passed to getGroupView; expandFirstGroup, getChildView and the click
     * handlers all use it, so a header has to be bound before they run.
     */
    private ExpandableListView listView;
    public FilterChangeListener listener;
    private ImageView headerIcon;
    public int selectedPosition;
    /**
     * Expands group 0 on the captured listView; it is posted with a 1000 ms delay from the first
     * getGroupView call.
     */
    private Runnable expandFirstGroup = new Runnable() {

        @Override
        public void run() {
            listView.expandGroup(0);
        }

    };

    public interface FilterChangeListener {
        public void onFilterChanged(HashMap<Integer, ArrayList<String>> appliedSettings);
    }

    /**
     * Selection lists for groups 0 and 1, filled and drained by the "All" rows.
     */
    public ArrayList<String> selectedGroupZero = new ArrayList<String>();

    public ArrayList<String> selectedGroupOne = new ArrayList<String>();

    /** Section type of the tab the filter was opened for (set by MainActivity). */
    public int sectionType;



    public FilterExpandableAdapter(Context context, List<FilterData> filterGroups, FilterChangeListener listener) {
        this.context = context;
        this.filterGroups = filterGroups;
        this.listener = listener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildTitle(groupPosition, childPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getGroupCount() {
        return filterGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return filterGroups.get(groupPosition).mFilterItemList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return filterGroups.get(groupPosition);
    }

    public String getChildTitle(int groupPosition, int childPosition) {
        return filterGroups.get(groupPosition).mFilterItemList.get(childPosition).getTitle();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ids are plain group and child positions, which this declares stable as long as groups and
     * items keep their order.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        final FilterViewHolder holder;
        // Header views are inflated once and then reused through the FilterViewHolder kept in the
        // view tag; headerIcon ends up holding the minus icon of the most recently inflated
        // header.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.carddetailtitlesectionview, null);
            holder = new FilterViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.carddetail_title_text);
            holder.minusView = (ImageView) convertView.findViewById(R.id.carddetail_minusbar);
            holder.minusView.setVisibility(View.VISIBLE);
            holder.clearView = (ImageView) convertView.findViewById(R.id.thumbnail_filter_clear);
            holder.applyLayout = (LinearLayout) convertView.findViewById(R.id.apply_layout);
            convertView.setTag(holder);
            headerIcon = holder.minusView;

        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }
        holder.applyLayout.setVisibility(View.GONE);

        holder.group = filterGroups.get(groupPosition);
        holder.titleView.setText(holder.group.title);

        // The clear icon appears only while at least one item of this group is checked, and its
        // tag carries the group position for the clear handler in both cases.
        boolean hasChecked = false;
        for (FilterItem item : filterGroups.get(groupPosition).mFilterItemList) {
            if (item.isChecked()) {
                hasChecked = true;
                break;
            }
        }
        if (hasChecked) {
            holder.clearView.setVisibility(View.VISIBLE);
            holder.clearView.setTag(groupPosition);
        } else {
            holder.clearView.setVisibility(View.GONE);
            holder.clearView.setTag(groupPosition);
        }


        // The parent is cast to ExpandableListView; getChildView passes listView back in when it
        // builds headers itself.
        listView = (ExpandableListView) parent;
        if (isExpanded) {
            holder.minusView.setImageResource(R.drawable.filter_collapse_icon);
        } else {
            holder.minusView.setImageResource(R.drawable.filter_expand_icon);
        }

        if (!expandedOnce) {
            expandedOnce = true;
            handler.postDelayed(expandFirstGroup, 1000);
        }

            holder.minusView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removing all pending callbacks cancels an expandFirstGroup that has not run
                    // yet, so the scheduled expansion of group 0 cannot override this tap.
                    handler.removeCallbacksAndMessages(null);
                    // isExpanded is the state this header was bound with, so the tap toggles away
                    // from that state and swaps the icon to match.
                    if (isExpanded) {
                        listView.collapseGroup(groupPosition);
                        holder.minusView.setImageResource(R.drawable.filter_expand_icon);

                    } else {
                        listView.expandGroup(groupPosition);
                        holder.minusView.setImageResource(R.drawable.filter_collapse_icon);

                    }
                }
            });

        holder.clearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The group comes from the tag set during binding, so the handler clears whichever
                // group the recycled header currently shows.
                int groupPosition = (int) v.getTag();
                if (groupPosition >= 0) {
                    for (FilterItem item : filterGroups.get(groupPosition).mFilterItemList) {
                        item.setIsChecked(false);
                    }
                    // Nothing of the group stays selected, so the "All" rows' lists drop it too.
                    if (groupPosition == 0) {
                        selectedGroupZero.clear();
                    } else if (groupPosition == 1) {
                        selectedGroupOne.clear();
                    }
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final FilterViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_settings_genre, null);
            holder = new FilterViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.settings_item_text);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.settings_item_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }
        // holder.checked is refreshed from the FilterItem on every bind; the item stays the source
        // of the checked state.
        FilterItem item = filterGroups.get(groupPosition).mFilterItemList.get(childPosition);
        holder.titleView.setText(item.getTitle());
        holder.checked = item.isChecked();

        // Called with a null convertView, getGroupView builds a fresh header here, which can also
        // set listView or post the first auto-expand; the clear icon of that header is then set
        // from this row's state.
        View headerView = getGroupView(groupPosition, true, null, listView);
        if (holder.checked) {
            FilterViewHolder groupHolder = (FilterViewHolder) headerView.getTag();
            groupHolder.clearView.setVisibility(View.VISIBLE);
            holder.checkBox.setImageResource(R.drawable.checkbox_selected);
        } else {
            FilterViewHolder groupHolder = (FilterViewHolder) headerView.getTag();
            groupHolder.clearView.setVisibility(View.GONE);
            holder.checkBox.setImageResource(R.drawable.checkbox_selector_bg);
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The item is looked up again at click time using the positions captured when the
                // row was bound.
                final FilterItem item = filterGroups.get(groupPosition).mFilterItemList.get(childPosition);

                if (item.isChecked()) {
                    View headerView = getGroupView(groupPosition, true, null, listView);
                    FilterViewHolder groupHolder = (FilterViewHolder) headerView.getTag();
                        groupHolder.clearView.setVisibility(View.VISIBLE);

                    // Unchecking "All" unchecks every item in its group, itself included, and
                    // removes each of their titles from that group's selection list; any group
                    // other than 0 takes the group 1 branch.
                    if (getChildTitle(groupPosition, childPosition).equals("All")) {

                        if (groupPosition == 0) {

                            for (int i = 0; i < filterGroups.get(0).mFilterItemList.size(); i++) {
                                filterGroups.get(0).mFilterItemList.get(i).setIsChecked(false);


                             notifyDataSetChanged();

                            }
                            for (int j = 0; j < filterGroups.get(0).mFilterItemList.size(); j++) {
                                // ArrayList.remove drops only the first matching title, so one
                                // removal per item undoes one earlier add of the same title.
                                selectedGroupZero.remove(filterGroups.get(0).mFilterItemList.get(j).getTitle());
                            }


                        }

                        else {
                            for (int i = 0; i < filterGroups.get(1).mFilterItemList.size(); i++) {
                                filterGroups.get(1).mFilterItemList.get(i).setIsChecked(false);

                             notifyDataSetChanged();
                            }

                            for (int k = 0; k < filterGroups.get(1).mFilterItemList.size(); k++) {
                                selectedGroupOne.remove(filterGroups.get(1).mFilterItemList.get(k).getTitle());


                            }

                        }


                        // This image is replaced when notifyDataSetChanged rebinds the row from
                        // its item's checked flag.
                        holder.checkBox.setImageResource(R.drawable.checkbox_selector_bg);
                    } else {

                        // A regular item changes only its own flag; the selection lists are
                        // touched only by the "All" rows and the clear icon.
                        holder.checkBox.setImageResource(R.drawable.checkbox_selector_bg);
                        filterGroups.get(groupPosition).mFilterItemList.get(childPosition).setIsChecked(false);


                        notifyDataSetChanged();
                    }
                } else {
                    // Checking "All" checks every item of its group and appends each title, e.g.
                    // group 0 items All, Drama and Comedy add those three titles to
                    // selectedGroupZero.
                    if (getChildTitle(groupPosition, childPosition).equals("All")) {

                        if (groupPosition == 0) {

                            for (int i = 0; i < filterGroups.get(0).mFilterItemList.size(); i++) {
                                filterGroups.get(0).mFilterItemList.get(i).setIsChecked(true);


                                notifyDataSetChanged();

                            }
                            for (int j = 0; j < filterGroups.get(0).mFilterItemList.size(); j++) {
                                selectedGroupZero.add(filterGroups.get(0).mFilterItemList.get(j).getTitle());
                            }


                        } else {
                            for (int i = 0; i < filterGroups.get(1).mFilterItemList.size(); i++) {
                                filterGroups.get(1).mFilterItemList.get(i).setIsChecked(true);


                                notifyDataSetChanged();

                            }

                            for (int k = 0; k < filterGroups.get(1).mFilterItemList.size(); k++) {
                                selectedGroupOne.add(filterGroups.get(1).mFilterItemList.get(k).getTitle());


                            }

                        }


                        holder.checkBox.setImageResource(R.drawable.checkbox_selector_bg);
                    } else {
                        // Checking a single item shows the clear icon on a freshly built header
                        // for its group before marking the item checked.
                        View headerView = getGroupView(groupPosition, true, null, listView);
                        FilterViewHolder groupHolder = (FilterViewHolder) headerView.getTag();
                        groupHolder.clearView.setVisibility(View.VISIBLE);
                        holder.checkBox.setImageResource(R.drawable.checkbox_selected);
                        filterGroups.get(groupPosition).mFilterItemList.get(childPosition).setIsChecked(true);
                        notifyDataSetChanged();
                    }

                }

            }
        });
        return convertView;
    }

    /**
     * Reports the checked titles of each group, keyed by group position, to the listener.
     */
    public void applyFilters() {
        // Every group gets an entry even when nothing in it is checked, e.g. two groups with only
        // "Drama" checked in group 0 yield {0=[Drama], 1=[]}; listener has to be non-null by the
        // time this runs.
        HashMap<Integer, ArrayList<String>> appliedSettings = new HashMap<Integer, ArrayList<String>>();
        for (int i = 0; i < filterGroups.size(); i++) {
            ArrayList<String> checked = new ArrayList<String>();
            for (FilterItem item : filterGroups.get(i).mFilterItemList) {
                if (item.isChecked()) {
                    checked.add(item.getTitle());
                }
            }
            appliedSettings.put(i, checked);
        }
        listener.onFilterChanged(appliedSettings);
    }

    /**
     * Shared by both row kinds: header rows fill titleView, minusView, clearView and applyLayout,
     * while child rows fill titleView and checkBox.
     */
    public final class FilterViewHolder {
        TextView titleView;
        ImageView checkBox;
        FilterData group;
        boolean checked;
        ImageView minusView;
        ImageView clearView;
        LinearLayout applyLayout;
    }

}
