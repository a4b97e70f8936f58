/*
 * Feeds an ExpandableListView with groups and their children from a SparseArray, and builds each
 * row from the subscription row layouts tinted with colors that MainActivity supplies. A row is
 * inflated and styled only when no recycled view is passed in. A recycled view keeps its colors
 * and hidden widgets, and only its title text and click listener are set again. Every tap goes to
 * fragment.cellIsClicked with the bound group or child, so the row listeners handle selection in
 * place of the list's own child selection.
 */
package com.daltevel.cutout.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.daltevel.cutout.MainActivity;
import com.daltevel.cutout.NH_Browse_ExpandableGroup;
import com.daltevel.cutout.NH_Fragment_BrowseList;
import com.daltevel.cutout.R;

/**
 * Categories and their subcategories for the browse list. Groups are looked up by position as the
 * SparseArray key, so keys must run from 0 to size() - 1. It reuses the subscription rows without
 * their check icon and button; a tap on a group or child row opens it through the fragment.
 */
public class NH_Browse_ExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Kept by reference, not copied; getGroup and getChildrenCount read from it on every call.
     */
    private final SparseArray<NH_Browse_ExpandableGroup> groups;
    public LayoutInflater inflater;
    public Activity activity;
    /**
     * Source of the hex color strings for row backgrounds, text and divider lines;
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse.
     */
    private MainActivity mainAct;
    /**
     * Receives every group and child tap through cellIsClicked.
     */
    private NH_Fragment_BrowseList fragment;


    public NH_Browse_ExpandableAdapter(Activity act,
                                       SparseArray<NH_Browse_ExpandableGroup> groups, MainActivity mainAct, NH_Fragment_BrowseList fragment) {
        activity = act;
        this.groups = groups;
        // Taken once from the activity and reused for every newly inflated row.
        inflater = act.getLayoutInflater();
        this.mainAct = mainAct;
        this.fragment = fragment;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child id is 0 and hasStableIds returns false, so the list cannot keep track of
        // rows by id when the data changes.
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final NH_Browse_ExpandableGroup child = (NH_Browse_ExpandableGroup) getChild(
                groupPosition, childPosition);
        TextView text = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.expandablelistview_listrow_details_subscription,
                    parent, false);
            text = (TextView) convertView.findViewById(R.id.textView1);
            // Child rows hide only the check icon; their layout's other views stay as inflated.
            convertView.findViewById(R.id.imageView1).setVisibility(View.GONE);
            // For child rows the navbar color goes on the text view, while getGroupView colors the
            // whole row.
            text.setBackgroundDrawable(new ColorDrawable(
                    Color.parseColor(mainAct.getColors().getColorNavbar())));
            text.setTextColor(Color.parseColor(mainAct.getColors().getColorMenu()));
            View bottom_line = convertView.findViewById(R.id.bottom_line);
            bottom_line.setBackgroundColor(Color.parseColor(mainAct.getColors().getColorMenu()));
        } else {
            text = (TextView) convertView.findViewById(R.id.textView1);
        }

        text.setText(child.getTitle());

        // Set on every bind, so a recycled row always opens the child it shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.cellIsClicked(child);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Sizes each group for the list; a group with two subcategories yields two child rows
        // below it.
        return groups.get(groupPosition).children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The SparseArray's entry count, which serves as the range of valid group positions.
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final NH_Browse_ExpandableGroup group = (NH_Browse_ExpandableGroup) getGroup(groupPosition);
        TextView text = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.expandablelistview_listrow_group_subscription, parent,
                    false);
            text = (TextView) convertView.findViewById(R.id.textView1);
            convertView.findViewById(R.id.imageView1).setVisibility(View.GONE);
            // Group rows also hide button1, so only the title and bottom line remain visible.
            convertView.findViewById(R.id.button1).setVisibility(View.GONE);
            convertView.setBackgroundDrawable(new ColorDrawable(
                    Color.parseColor(mainAct.getColors().getColorNavbar())));
            text.setTextColor(Color.parseColor(mainAct.getColors().getColorMenu()));
            View bottom_line = convertView.findViewById(R.id.bottom_line);
            bottom_line.setBackgroundColor(Color.parseColor(mainAct.getColors().getColorMenu()));
        } else {
            text = (TextView) convertView.findViewById(R.id.textView1);
        }
        text.setText(group.getTitle());

        // The whole group row opens the category; all groups stay expanded.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.cellIsClicked(group);
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Matches the constant ids returned by getGroupId and getChildId.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list does not select child rows itself; taps reach the click listener set on each
        // row view.
        return false;
    }

}
