/*
 * Turns a list of museum events into an expandable list in which each event is one group with
 * exactly one child. The group row shows the title, the start date, a tag-stripped preview of the
 * content and an image loaded by Glide. The child row shows the date range, the full content
 * rendered as HTML, the link, and an up button that asks the hosting activity to collapse the
 * group. expandState mirrors which groups are open: the expand and collapse callbacks set it,
 * addAll resets it, and group rows hide the preview and down arrow while open. Each call inflates
 * a new row view and fills one ViewHolder shared by all rows.
 */
package com.alnemex.szczecinek.SettingsDrawer.UpcomingEvents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alnemex.szczecinek.Database.Model.MuseumEvent;
import com.alnemex.szczecinek.FontsTextViews.RobotoRegularTextView;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.TransformationAndAnimation.RoundedCornersTransformation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UpcomingEventsAdapter extends BaseExpandableListAdapter {


    private Context mContext;
    private final Typeface typeface;
    /**
     * One flag per group index, true while the list view reports the group expanded. Its length
     * must match the list size, which addAll restores.
     */
    private boolean[] expandState;
    /**
     * The caller's list itself, not a copy; addAll clears and refills it in place.
     */
    private List<MuseumEvent> notificationList;
    /**
     * A single holder reused for every row, so its fields point at the views of whichever row was
     * filled last.
     */
    private ViewHolder viewHolder;

    /**
     * expandState holds one flag per group; addAll sizes it again for the new records.
     */
    public UpcomingEventsAdapter(Context context, List<MuseumEvent> notificationList) {

        this.mContext = context;
        typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/fontawesome-webfont.ttf");
        this.notificationList = notificationList;
        this.expandState = new boolean[notificationList.size()];
    }

    @Override
    public int getGroupCount() {
        return notificationList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every event has exactly one detail row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return notificationList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return notificationList.get(groupPosition).getContent();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }
        LayoutInflater layoutInflater = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // A new view is inflated on every call and convertView is not reused, so each row starts
        // from the layout's default visibility.
        final View view = layoutInflater.inflate(R.layout.notification_item, parent, false);

        viewHolder.notificationTitle = (RobotoRegularTextView) view.findViewById(R.id.eventName);
        viewHolder.shortDescription = (RobotoRegularTextView) view.findViewById(R.id.shortDescription);
        viewHolder.image = (ImageView) view.findViewById(R.id.notificationLogo);
        viewHolder.date = (RobotoRegularTextView) view.findViewById(R.id.date);
        // start times from 2030 onward are not shown as a date
        if (notificationList.get(groupPosition).getEvent_start_time()<1893456000){
            viewHolder.date.setText(getDate(notificationList.get(groupPosition).getEvent_start_time()));
        }
        viewHolder.notificationTitle.setText(notificationList.get(groupPosition).getTitle());
        // The preview takes the first 120 characters and then strips anything between < and >, so
        // the shown text can be shorter than 120. Shorter content is only stripped.
        if (notificationList.get(groupPosition).getContent().length()>120) {
            viewHolder.shortDescription.setText(notificationList.get(groupPosition).getContent().substring(0, 120).replaceAll("<.*?>", ""));
        }else{
            viewHolder.shortDescription.setText(notificationList.get(groupPosition).getContent().replaceAll("<.*?>", ""));
        }
        if (notificationList.get(groupPosition).getImage()!=null) {

            // The image is fitted and given rounded corners before display. The progress view
            // stays visible until one of the callbacks below runs.
            Glide.with(mContext)
                    .load(notificationList.get(groupPosition).getImage())
                    .asBitmap()
                    .error(R.drawable.no_image_box)
                    .transform(new FitCenter(mContext), new RoundedCornersTransformation(mContext, 5, 2))
                    .into(new SimpleTarget<Bitmap>() {
                        // On failure the placeholder bitmap replaces the image and the progress
                        // view is hidden.
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {

                            Bitmap eventLogo = BitmapFactory.decodeResource(mContext.getResources(),
                                    R.drawable.no_image_box);
                            // The image view is looked up again from this row's own view, since
                            // the shared holder may by now refer to another row.
                            viewHolder.image = (ImageView) view.findViewById(R.id.notificationLogo);
                            viewHolder.image.setImageBitmap(eventLogo);
                            view.findViewById(R.id.progress).setVisibility(View.GONE);
                            viewHolder.image.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {

                            view.findViewById(R.id.progress).setVisibility(View.GONE);
                            viewHolder.image = (ImageView) view.findViewById(R.id.notificationLogo);
                            viewHolder.image.setImageBitmap(resource);
                            viewHolder.image.setVisibility(View.VISIBLE);
                        }
                    });

        }
        viewHolder.downIndicator = (TextView) view.findViewById(R.id.downIndicator);
        viewHolder.downIndicator.setTypeface(typeface);
        // An expanded group hides the preview and the down arrow. INVISIBLE keeps their space, so
        // the row height does not change.
        if (this.expandState[groupPosition]) {
            viewHolder.shortDescription.setVisibility(View.INVISIBLE);
            viewHolder.downIndicator.setVisibility(View.INVISIBLE);
        }
        return view;

    }

    /**
     * Formats a time in seconds as day/month/year in the device's default time zone, multiplying
     * by 1000 for the millisecond Date constructor. Returns "xx" if formatting throws.
     */
    private String  getDate(long timeStamp) {
        String strDate = "xx";
        try {
            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date netDate = (new Date(timeStamp*1000));
            strDate = sdf.format(netDate);

        } catch (Exception ex) {
        }

        return strDate;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Recorded so the next getGroupView for this position hides the preview.
        this.expandState[groupPosition] = true;
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Replaces the contents of the wrapped list, resets every expand flag to false with a new
     * array sized to the new count, and tells the list view to rebuild. For example, going from 3
     * to 5 records gives five false flags.
     */
    public void addAll(List<MuseumEvent> records) {
        this.notificationList.clear();
        this.notificationList.addAll(records);
        this.expandState = new boolean[notificationList.size()];
        this.notifyDataSetInvalidated();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        this.expandState[groupPosition] = false;
        super.onGroupCollapsed(groupPosition);
    }

    /**
     * The first five fields hold the views of the last filled group row; the rest hold those of
     * the last filled child row.
     */
    private class ViewHolder{
        private TextView downIndicator;
        private ImageView image;
        private TextView date;
        private TextView notificationTitle;
        private TextView shortDescription;

        private TextView dateRange;
        private Button indicator;
        RobotoRegularTextView description;
        RobotoRegularTextView contactUrl;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }
        LayoutInflater layoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.notification_child_item, null, false);
        viewHolder.dateRange = (RobotoRegularTextView) view.findViewById(R.id.dateRange);
        // With an end time above zero the range reads start - end, and without one only the start
        // is shown. Start times at or past the group row's cutoff leave the layout's text in
        // place.
        if (notificationList.get(groupPosition).getEvent_start_time()<1893456000 && notificationList.get(groupPosition).getEvent_end_time()>0) {
            viewHolder.dateRange.setText(getDate(notificationList.get(groupPosition).getEvent_start_time())+" - "+getDate(notificationList.get(groupPosition).getEvent_end_time()));
        }else if(notificationList.get(groupPosition).getEvent_start_time()<1893456000){
            viewHolder.dateRange.setText(getDate(notificationList.get(groupPosition).getEvent_start_time()));
        }
        viewHolder.indicator = (Button) view.findViewById(R.id.upIndicator);
        viewHolder.indicator.setTypeface(typeface);
        // The click acts only when the adapter was created with UpcomingEventsActivity as its
        // context; it then collapses this group.
        viewHolder.indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof UpcomingEventsActivity) {
                    ((UpcomingEventsActivity) mContext).closeItem(groupPosition);
                }
            }
        });
        viewHolder.description = (RobotoRegularTextView) view.findViewById(R.id.fullDescription);
        // LinkMovementMethod lets the user follow links inside the HTML content.
        viewHolder.description.setMovementMethod(LinkMovementMethod.getInstance());
        // Newlines become <br> because HTML rendering treats raw newlines as spaces. On N and
        // later the two-argument fromHtml with legacy mode is used, since the one-argument form is
        // deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewHolder.description.setText(Html.fromHtml(notificationList.get(groupPosition).getContent().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
        } else {
            viewHolder.description.setText(Html.fromHtml(notificationList.get(groupPosition).getContent().replaceAll("\n", "<br>")));
        }
        viewHolder.contactUrl = (RobotoRegularTextView) view.findViewById(R.id.linkDescription);
        // The link text is set only for a non-null, non-empty URL; otherwise the layout's text
        // stays.
        if (notificationList.get(groupPosition).getUrl()!=null && notificationList.get(groupPosition).getUrl().length()!=0) {
            viewHolder.contactUrl.setText(notificationList.get(groupPosition).getUrl());

        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows take no selection or click events from the list; the up button handles its
        // own click.
        return false;
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Only delegates. addAll calls it so the list view drops its rows and asks for new ones.
        super.notifyDataSetInvalidated();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
