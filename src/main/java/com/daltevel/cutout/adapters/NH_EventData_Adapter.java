/*
 * Shows event ContentItems as rows with a title, a readable date range, a location and an optional
 * thumbnail. Each row's views are cached in a ViewHolder on first inflation. Every bind then sets
 * the texts, resets the image to a tinted placeholder, alternates the text-area background by
 * position and starts a thumbnail load through the shared ImageLoader. makeDateHuman builds the
 * date line from the item's day flag and its start and end fields, using strings from NH_language.
 */
package com.daltevel.cutout.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltevel.cutout.MainActivity;
import com.daltevel.cutout.R;
import com.daltevel.cutout.Results.NH_EventsResult;
import com.daltevel.cutout.Results.NH_language;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Items are ContentItem objects whose public fields are read directly: title, day, the start and
 * end dates and times, location and thumb.
 */
public class NH_EventData_Adapter extends ArrayAdapter<NH_EventsResult.ContentItem> {
    private MainActivity mainAct;
    private LayoutInflater inflater;

    public NH_EventData_Adapter(Context context, int resource) {
        super(context, resource);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context must be a MainActivity, or this cast throws ClassCastException; mainAct then
        // supplies colors and language for every row.
        mainAct = (MainActivity)context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View rowView;

        if (convertView == null) {
            rowView = inflater.inflate(R.layout.event_item, parent, false);

            final ViewHolder holder = new ViewHolder();
            holder.txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
            holder.txtDate = (TextView) rowView.findViewById(R.id.txtDate);
            holder.txtLocation = (TextView) rowView.findViewById(R.id.txtLocation);
            holder.imgEvent = (ImageView) rowView.findViewById(R.id.imgEvent);
            holder.linearlayout_textpart = (LinearLayout) rowView.findViewById(R.id.linearlayout_textpart);
            // Parsed once per inflation and reused for the three texts and the image background.
            int color01 = Color.parseColor(mainAct.getColors().getColor1());

            holder.txtTitle.setTextColor(color01);
            holder.txtDate.setTextColor(color01);
            holder.txtLocation.setTextColor(color01);
            holder.imgEvent.setBackgroundColor(color01);
            
            rowView.setTag(holder);
        } else {
            rowView = convertView;
        }

        // holder pattern
        final NH_EventsResult.ContentItem event = getItem(position);
        final ViewHolder holder = (ViewHolder) rowView.getTag();

        holder.txtTitle.setText(event.title);
        // Uses mainAct's current language; makeDateHuman chooses among three formats.
        String dateAndTime = makeDateHuman(mainAct.getLang(), event.day, event.start_date, event.start_time, event.end_date, event.end_time);
        holder.txtDate.setText(dateAndTime);
        holder.txtLocation.setText(event.location);

        // The placeholder is reset on every bind, so a recycled row does not keep the previous
        // event's thumbnail while the new one loads, or when this event has none.
        Drawable mDrawable = mainAct.getResources().getDrawable(R.drawable.kein_bild);
		mDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mainAct.getColors().getColor2()), PorterDuff.Mode.MULTIPLY));
		holder.imgEvent.setImageDrawable(mDrawable);
        holder.imgEvent.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor1()));
        
        
        // Even rows use color2. Odd rows use color1 at alpha 0x16, e.g. "#3366CC" becomes
        // 0x163366CC, about 9% opacity (0x16 = 22 of 255).
        if (position % 2 == 0){
        	holder.linearlayout_textpart.setBackgroundColor(Color.parseColor(mainAct.getColors().getColor2()));
        }else{
        	holder.linearlayout_textpart.setBackgroundColor((Color.parseColor(mainAct.getColors().getColor1()) & 0xFFFFFF) | 0x16000000);

        }
        
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // A load still pending for the recycled row is cancelled; null or empty thumb URLs are
        // skipped, so the placeholder stays visible.
        imageLoader.cancelDisplayTask(holder.imgEvent);
        if (event.thumb != null && !event.thumb.equals(""))
            imageLoader.displayImage(event.thumb, holder.imgEvent);

        return rowView;
    }

    //region Utils
    public static String makeDateHuman(NH_language lang, String day, String start_date,
                                       String start_time, String end_date, String end_time) {
        // Three cases are checked in order. If day equals "1", the result is "start_date, allDay".
        // Otherwise, equal start and end dates give "start_date, start_time to end_time"; for
        // example, date D on both sides with times 18:00 and 22:00 gives "D, 18:00 <to> 22:00".
        // Otherwise only the dates are shown, as "start_date <to> end_date". The day value must be
        // non-null, and start_date must be too when day is not "1", or equals throws
        // NullPointerException.
        String result;
        if (day.equals("1"))
            result = String.format("%s, %s", start_date, lang.allDay);
        else if (start_date.equals(end_date))
            result = String.format("%s, %s %s %s", start_date, start_time, lang.to, end_time);
        else result = String.format("%s %s %s", start_date, lang.to, end_date);
        return result;
    }
    //endregion
    private static class ViewHolder {
        public TextView txtTitle;
        public TextView txtDate;
        public TextView txtLocation;
        public ImageView imgEvent;
        /**
         * Wraps the three text views; getView alternates its background by row parity.
         */
        public LinearLayout linearlayout_textpart;    }
}
