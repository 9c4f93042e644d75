/*
 * Shows a museum's contact details in a fragment: the website, the phone numbers and the address.
 * The museum arrives as the "museum" parcelable argument, and translate later swaps in another
 * museum and runs load_content again on the same view, so every step resets visibility and clears
 * old rows. Phones are read through an ORMLite DAO by the museum's source id. When none are found
 * the museum's single phone number is used, and the same fallback applies when the query throws. A
 * touch on the website or a phone number logs a click through MuseumWelcomeScreen.addLog when the
 * host activity is one. The database helper is acquired lazily and released in onDestroy.
 */
package com.alnemex.szczecinek.MuseumWelcomeScreen;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnemex.szczecinek.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.szczecinek.Database.Model.Museum;
import com.alnemex.szczecinek.Database.Model.Phones;
import com.alnemex.szczecinek.FontsTextViews.RobotoRegularTextView;
import com.alnemex.szczecinek.Logs.LogHelper;
import com.alnemex.szczecinek.R;
import com.alnemex.szczecinek.SettingsDrawer.Settings.Settings;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class MuseumContactFragment extends Fragment {
    public Museum museum;
    View view;
    Context context;
    private ORMDatabaseHelper databaseHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a Museum under "museum"; load_content reads it straight away.
        museum = getArguments().getParcelable("museum");
        view = inflater.inflate(R.layout.museum_welcome_screen_museum_contact_fragment, container, false);
        // This has to be set before load_content, because getPhones uses the context for the
        // database helper and for the phone views it creates.
        context = getActivity();
        load_content(view);
        return view;
    }

    /**
     * Reuses the view from onCreateView, so it only works after that has run; before it, view is
     * still null.
     */
    public void translate(Museum museum) {
        this.museum = museum;
        load_content(this.view);
    }

    private void load_content(View view) {
        RobotoRegularTextView contactUrl = (RobotoRegularTextView) view.findViewById(R.id.contactUrl);
        contactUrl.setText(museum.getUrl());
        contactUrl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The click is logged only on ACTION_DOWN, so a single tap logs once even though
                // move and up events follow.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (context instanceof MuseumWelcomeScreen) {
                        ((MuseumWelcomeScreen) context).addLog(LogHelper.createButtonClickLog(context, "museumWebsiteHyperlinkRequest", museum.getSource_id(), "museumWebsiteHyperlinkClick"));
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling,
                // such as opening the link, still runs.
                return false;
            }
        });
        // A null or empty URL hides the whole website row; translate shows it again for a URL.
        view.findViewById(R.id.websiteContainer).setVisibility(View.VISIBLE);
        if (museum.getUrl() == null || museum.getUrl().length() == 0) {
            view.findViewById(R.id.websiteContainer).setVisibility(View.GONE);
        }
        getPhones(view);
        setHtmlFields(view);
    }

    /**
     * Prefers an address built as "street zip city, state" when all four parts are non-null, and
     * otherwise uses the single address field. If all four parts are empty, the joined text is
     * only spaces and a comma, at most 4 characters, so the length check switches to the address
     * field. When neither source is available, the text is left as it was.
     */
    private void setHtmlFields(View view) {
        TextView address = (TextView) view.findViewById(R.id.address);
        // LinkMovementMethod lets links inside the HTML address respond to taps.
        address.setMovementMethod(LinkMovementMethod.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if (museum.getStreet() != null && museum.getState() != null && museum.getCity() != null && museum.getZip() != null) {
                address.setText(Html.fromHtml(museum.getStreet().replaceAll("\n", "<br>") + " " + museum.getZip() + " " + museum.getCity().replaceAll("\n", "<br>") + ", " + museum.getState().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
                if (address.getText().toString().length() <= 4 && museum.getAddress() != null) {
                    address.setText(Html.fromHtml(museum.getAddress().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
                }
            } else if (museum.getAddress() != null) {
                address.setText(Html.fromHtml(museum.getAddress().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
            }
        } else {
            if (museum.getStreet() != null && museum.getState() != null && museum.getCity() != null && museum.getZip() != null) {
                address.setText(Html.fromHtml(museum.getStreet().replaceAll("\n", "<br>") + " " + museum.getZip() + " " + museum.getCity().replaceAll("\n", "<br>") + ", " + museum.getState().replaceAll("\n", "<br>")));
                if (address.getText().toString().length() <= 4 && museum.getAddress() != null) {
                    address.setText(Html.fromHtml(museum.getAddress().replaceAll("\n", "<br>")));
                }
            } else if (museum.getAddress() != null) {
                address.setText(Html.fromHtml(museum.getAddress().replaceAll("\n", "<br>")));
            }
        }
    }

    /**
     * ORMLite's OpenHelperManager hands out a shared, reference-counted helper. Caching it here
     * means the fragment acquires it at most once, which matches the single releaseHelper call in
     * onDestroy.
     */
    public ORMDatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(context, ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is released only if it was acquired. Setting it to null afterwards keeps a
        // second release from happening and lets getHelper acquire it again.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    private void getPhones(View view) {
        RobotoRegularTextView contactPhone = (RobotoRegularTextView) view.findViewById(R.id.contactPhone);
        LinearLayout contactPhoneContainer = (LinearLayout) view.findViewById(R.id.phonesContainer);

        // Shown again on translate, after a museum without phones hid it.
        contactPhoneContainer.setVisibility(View.VISIBLE);
        try {
            Dao<Phones, Integer> phonesDAO = getHelper().getPhonesDAO();
            // Selects the Phones rows whose museum_id column equals the museum's source id.
            List<Phones> phonesList = phonesDAO.queryBuilder().where().eq("museum_id", museum.getSource_id()).query();
            // There are three cases: no rows and no single number hides the phone block; rows
            // present lists every one; no rows but a single number shows that number in
            // contactPhone.
            if (phonesList.isEmpty() && museum.getPhone_number() == null) {
                contactPhoneContainer.setVisibility(View.GONE);
            } else if (!phonesList.isEmpty()) {
                LinearLayout phonesLayout = (LinearLayout) view.findViewById(R.id.multiplePhonesContainer);
                // Clearing first keeps rows from an earlier museum from stacking up after
                // translate.
                phonesLayout.removeAllViews();
                for (Phones p : phonesList) {
                    RobotoRegularTextView phoneView = new RobotoRegularTextView(context);
                    // Padding of 10dp left, right and bottom and 4dp top, converted to pixels for
                    // the current screen density.
                    phoneView.setPadding((int) Settings.pxFromDp(context, 10), (int) Settings.pxFromDp(context, 4), (int) Settings.pxFromDp(context, 10), (int) Settings.pxFromDp(context, 10));
                    phoneView.setText(p.getNumber());
                    // Turns the number into a dial link; the touch listener below only logs and
                    // does not consume the event.
                    Linkify.addLinks(phoneView, Linkify.PHONE_NUMBERS);
                    phoneView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                if (context instanceof MuseumWelcomeScreen) {
                                    ((MuseumWelcomeScreen) context).addLog(LogHelper.createButtonClickLog(context, "museumPhoneNumberRequest", museum.getSource_id(), "museumPhoneNumberClick"));
                                }
                            }
                            return false;
                        }
                    });
                    phonesLayout.addView(phoneView);
                }
            } else {
                // Rows of a museum shown before translate() are removed.
                ((LinearLayout) view.findViewById(R.id.multiplePhonesContainer)).removeAllViews();
                contactPhone.setText(museum.getPhone_number());
                contactPhone.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            if (context instanceof MuseumWelcomeScreen) {
                                ((MuseumWelcomeScreen) context).addLog(LogHelper.createButtonClickLog(context, "museumPhoneNumberRequest", museum.getSource_id(), "museumPhoneNumberClick"));
                            }
                        }
                        return false;
                    }
                });
            }
            if (contactPhone != null) {
                contactPhone.setVisibility(View.VISIBLE);
            }
        } catch (SQLException e) {
            // If the query fails, the museum's single number is shown as the fallback, with the
            // same click logging.
            e.printStackTrace();
            contactPhone.setText(museum.getPhone_number());
            contactPhone.setVisibility(View.VISIBLE);
            contactPhone.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (context instanceof MuseumWelcomeScreen) {
                            ((MuseumWelcomeScreen) context).addLog(LogHelper.createButtonClickLog(context, "museumPhoneNumberRequest", museum.getSource_id(), "museumPhoneNumberClick"));
                        }
                    }
                    return false;
                }
            });
        }
    }
}
