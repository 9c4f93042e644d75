/*
 * Shows one museum's name, logo and description in a fragment tab. onCreateView takes the museum
 * from the "museum" argument, fills the layout's text views, turns line breaks in the description
 * into HTML breaks, and lets Glide load the logo, showing a placeholder image when loading fails.
 */
package com.alnemex.szczecinek.MuseumWelcomeScreen;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnemex.szczecinek.Database.Model.Museum;
import com.alnemex.szczecinek.FontsTextViews.RobotoRegularTextView;
import com.alnemex.szczecinek.R;
import com.bumptech.glide.Glide;

/**
 * Info tab for one museum, showing its name, logo and HTML description. The museum comes from the
 * "museum" argument.
 */
public class MuseumInfoFragment extends Fragment {
    public Museum museum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with arguments that hold a Museum under "museum"; without
        // them the next lines throw.
        museum = getArguments().getParcelable("museum");
        View view = inflater.inflate(R.layout.museum_info_fragment, container, false);
        ((RobotoRegularTextView) view.findViewById(R.id.museumName)).setText(museum.getName());
        // With no description the view keeps whatever text the layout gives it.
        if (museum.getDescription() != null) {
            RobotoRegularTextView description = (RobotoRegularTextView) view.findViewById(R.id.museumDescription);
            // From Android N the HTML parser needs a mode; earlier versions only have the
            // one-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Plain newlines are ignored in HTML, so each one becomes a br tag to keep the
                // description's line breaks; "a\nb" shows on two lines.
                description.setText(Html.fromHtml(museum.getDescription().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
            } else {
                description.setText(Html.fromHtml(museum.getDescription().replaceAll("\n", "<br>")));
            }
        }
        // The logo URL already carries the screen size that InfoActivity appended.
        Glide.with(this)
                .load(museum.getLogo())
                .error(R.drawable.no_image_box)
                .into((ImageView) view.findViewById(R.id.museumLogo));
        // The same view is returned, with the logo still loading into it.
        return view;
    }
}
