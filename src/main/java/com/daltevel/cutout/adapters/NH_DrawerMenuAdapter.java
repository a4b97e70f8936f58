/*
 * Adapts NH_DrawerMenuItem entries to drawer rows that show each item's title. It keeps a view
 * holder in the row tag and colors rows from MainActivity's navbar and menu settings.
 */
package com.daltevel.cutout.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daltevel.cutout.MainActivity;
import com.daltevel.cutout.NH_DrawerMenuItem;
import com.daltevel.cutout.R;

public class NH_DrawerMenuAdapter extends ArrayAdapter<NH_DrawerMenuItem> {

      private LayoutInflater mInflater;
    private MainActivity mainAct;

      public NH_DrawerMenuAdapter(Context context, int textViewResourceId,
                  MainActivity mainAct) {
            // The resource id goes to ArrayAdapter, but getView below inflates
            // R.layout.drawer_list_item itself and never calls super.getView.
            super(context, textViewResourceId);
            mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mainAct = mainAct;
      }

      private static class ViewHolder {

            public TextView txtTitle;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
             final View rowView;
            // Row wird angelegt
            if (convertView == null) {

                  rowView = mInflater.inflate(R.layout.drawer_list_item, parent,
                              false);
                  ViewHolder viewHolder = new ViewHolder();

                  viewHolder.txtTitle = (TextView) rowView
                              .findViewById(R.id.title);
                  rowView.setTag(viewHolder);

                        // Colors are applied only when a row is inflated. Recycled rows keep them,
                        // so they show the colors that were current when the row was created.
                        rowView.setBackgroundDrawable(new ColorDrawable(Color
                                    .parseColor(mainAct.getColors().getColorNavbar())));
                        viewHolder.txtTitle.setTextColor(Color
                                    .parseColor(mainAct.getColors().getColorMenu()));
                  
            } else {
                  rowView = convertView;
            }

            // holder pattern
            NH_DrawerMenuItem item = getItem(position);
            ViewHolder holder = (ViewHolder) rowView.getTag();
            // The title is rebound on every call, since a recycled row may have shown a different
            // item before.
            holder.txtTitle.setText(item.getTitle());
            
            return rowView;
      }
}
