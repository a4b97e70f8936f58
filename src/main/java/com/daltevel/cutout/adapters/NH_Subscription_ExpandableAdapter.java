/*
 * Shows subscription groups and their child entries in an expandable list, each row carrying a
 * check image that mirrors its subscribed flag. Tapping a child row or a group's button flips the
 * flag on the model object, swaps the image at once and passes the new state with the row's
 * positions to the fragment's subandUnsubscribe. Groups are looked up by key in the SparseArray
 * while getGroupCount returns its size, so keys must run from 0 to size minus 1; a missing key
 * yields null and the bind throws.
 */
package com.daltevel.cutout.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevel.cutout.MainActivity;
import com.daltevel.cutout.NH_Fragment_SubscriptionList;
import com.daltevel.cutout.NH_Subscription_ExpandableGroup;
import com.daltevel.cutout.R;

public class NH_Subscription_ExpandableAdapter extends BaseExpandableListAdapter {

    private final SparseArray<NH_Subscription_ExpandableGroup> groups;
    public LayoutInflater inflater;
    public Activity activity;
    private MainActivity mainAct;
    private NH_Fragment_SubscriptionList fragment;


    public NH_Subscription_ExpandableAdapter(Activity act,
                                             SparseArray<NH_Subscription_ExpandableGroup> groups, MainActivity mainAct, NH_Fragment_SubscriptionList fragment) {
        activity = act;
        this.groups = groups;
        inflater = act.getLayoutInflater();
        this.mainAct = mainAct;
        this.fragment = fragment;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).children.get(childPosition);
    }

    /**
     * Child and group ids are both a constant 0 and hasStableIds returns false, so the list does
     * not use ids to follow rows across data changes.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Entries of a group's children list are cast to NH_Subscription_ExpandableGroup, so every
        // child must be of that type.
        final NH_Subscription_ExpandableGroup child = (NH_Subscription_ExpandableGroup) getChild(
                groupPosition, childPosition);
        // No holder is kept, so both views are looked up again on each bind; colours are set only
        // on a fresh inflation and stay with the recycled row.
        TextView text = null;
        ImageView image = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.expandablelistview_listrow_details_subscription,
                    parent, false);
            text = (TextView) convertView.findViewById(R.id.textView1);
            image = (ImageView) convertView.findViewById(R.id.imageView1);
            text.setBackgroundDrawable(new ColorDrawable(
                    Color.parseColor(mainAct.getColors().getColorNavbar())));
            text.setTextColor(Color.parseColor(mainAct.getColors().getColorMenu()));
            View bottom_line = convertView.findViewById(R.id.bottom_line);
            bottom_line.setBackgroundColor(Color.parseColor(mainAct.getColors().getColorMenu()));
        } else {
            text = (TextView) convertView.findViewById(R.id.textView1);
            image = (ImageView) convertView.findViewById(R.id.imageView1);
        }

        text.setText(child.getTitle());

        // The image is picked from the current flag on every bind because a recycled row may still
        // show another child's state.
        if (child.getSubscripted()) {
            Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.check);
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
            image.setImageDrawable(mDrawable);
        } else {
            Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.no_check);
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
            image.setImageDrawable(mDrawable);
        }
        // image is assigned more than once, so this final copy is what the click listener can
        // capture.
        final ImageView view = image;

        // Replaced on each bind, the listener holds this bind's child and positions. The flag is
        // flipped before subandUnsubscribe runs, so the model already holds the new state; e.g. a
        // subscribed child turns false, shows no_check and the fragment receives false.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (child.getSubscripted()) {
                    child.setSubscripted(false);
                    Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.no_check);
                    mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
                    view.setImageDrawable(mDrawable);

                    fragment.subandUnsubscribe(groupPosition, childPosition, false);
                } else {
                    child.setSubscripted(true);
                    Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.check);
                    mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
                    view.setImageDrawable(mDrawable);

                    fragment.subandUnsubscribe(groupPosition, childPosition, true);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final NH_Subscription_ExpandableGroup group = (NH_Subscription_ExpandableGroup) getGroup(groupPosition);
        TextView text = null;
        ImageView image = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.expandablelistview_listrow_group_subscription, parent,
                    false);
            text = (TextView) convertView.findViewById(R.id.textView1);
            image = (ImageView) convertView.findViewById(R.id.imageView1);
            // Unlike a child row, which colours only its text view, the whole group row takes the
            // navbar colour.
            convertView.setBackgroundDrawable(new ColorDrawable(
                    Color.parseColor(mainAct.getColors().getColorNavbar())));
            text.setTextColor(Color.parseColor(mainAct.getColors().getColorMenu()));
            View bottom_line = convertView.findViewById(R.id.bottom_line);
            bottom_line.setBackgroundColor(Color.parseColor(mainAct.getColors().getColorMenu()));

        } else {
            text = (TextView) convertView.findViewById(R.id.textView1);
            image = (ImageView) convertView.findViewById(R.id.imageView1);
        }
        text.setText(group.getTitle());
        if (group.getSubscripted()) {
            Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.check);
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
            image.setImageDrawable(mDrawable);
        } else {
            Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.no_check);
            mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
            image.setImageDrawable(mDrawable);
        }

        // Only button1 toggles the group, using the two-argument subandUnsubscribe; this adapter
        // changes the group's own flag and leaves its children's flags as they are.
        Button btn = (Button) convertView.findViewById(R.id.button1);

        final ImageView view = image;
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group.getSubscripted()) {
                    group.setSubscripted(false);
                    Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.no_check);
                    mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
                    view.setImageDrawable(mDrawable);
                    fragment.subandUnsubscribe(groupPosition, false);
                } else {
                    group.setSubscripted(true);
                    Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.check);
                    mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor1()), PorterDuff.Mode.MULTIPLY));
                    view.setImageDrawable(mDrawable);
                    fragment.subandUnsubscribe(groupPosition, true);
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Children are reported not selectable, so the list's own child click handling does not apply;
     * taps are handled by the row listener set in getChildView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

}
