/*
 * Builds a slide menu screen: when the view is created, it takes the menu entries from the
 * application object and shows them through MenuItemsAdapter, and two buttons open the terms and
 * privacy pages in WebappActivity. Taps are passed to an OnCCFMMenuItemClickListener set from
 * outside. External-app entries instead launch their installed package or fall back to a store
 * link. On creation, two background tasks fetch small text files from the server host and keep the
 * text after the first "=" of each file's last line as the button addresses. Row icons can be
 * hidden and then slid in row by row through ShowAnimation.
 */
package com.cyranor.radio.coca_cola.fm_cl.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.businesslayer.MenuItem;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.activities.WebappActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Clicks on the menu are reported to the
 * {@link MenuFragment.OnCCFMMenuItemClickListener} set through
 * setOnCCFMMenuItemClickListener.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Receives item and close events. Every call on it is guarded by a null check, so without a
     * listener, taps on in-app entries do nothing.
     */
    OnCCFMMenuItemClickListener menuListener;

    //CONSTANTE
    public static final int _AL_AIRE        = 100;
    public static final int _PROGRAMACION   = 200;
    public static final int _VIDEOS         = 300;
    public static final int _HANGOUT        = 400;
    public static final int _PERFIL         = 500;
    public static final int _CONVERSACION   = 1300;

    public static final int _WEBAPP         = 978;
    /**
     * Same list object that the adapter reads. UpdateTextValues edits its items in place and
     * stores it back in the application.
     */
    public List<MenuItem> lstMenuItems;

    private ListView lsvMenuItems;           //LIST VIEWS
    private MenuItemsAdapter adapter;        //ADAPTERS

    /**
     * Written only by the onPostExecute of GetTermsOfUse and GetPrivacy. Each keeps its initial
     * value until its fetch finishes, and for good if the fetch fails or the last line has no "=".
     */
    private String TERMS_URL = "";
    private String PRIVACY_URL = "";
    private Button btnTerms;
    private Button btnPrivacy;

    /**
     * Written and read through the accessors further down.
     */
    private String HangoutCode = "";
    private String HangoutStarts = "";
    private String HangoutEnds = "";

    /**
     * Set in onAttach when the host activity implements NotifyHangoutAvailability. On a first
     * attach to any other host it stays null.
     */
    private NotifyHangoutAvailability availability;


    /**
     * onClickItem carries the tapped MenuItem. onFinishClick gets true for in-app and external-app
     * rows, and false for the entry with ID 278 and for the terms and privacy buttons.
     */
    public interface OnCCFMMenuItemClickListener {
        public void onFinishClick(boolean shouldClose);

        public void onClickItem(MenuItem buttonAction);
    }

    private OnFragmentInteractionListener mListener;

    Tracker googleAnalyticsTracker;

    public MenuFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method for a new instance of this fragment.
     * The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MenuFragment.
     */
    public static MenuFragment newInstance(String param1, String param2) {
        return new MenuFragment();
    }

    public void setOnCCFMMenuItemClickListener(OnCCFMMenuItemClickListener listener) {
        menuListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fetches start once per fragment creation. Their onPostExecute runs on the main
        // thread, so the URL fields are written on the same thread that reads them in onClick.
        new GetPrivacy().execute();
        new GetTermsOfUse().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the views are looked up here. The list adapter is attached in onViewCreated.
        ViewGroup vgrView = (ViewGroup) inflater.inflate(R.layout.fragment_menu, container, false);

        lsvMenuItems = (ListView) vgrView.findViewById(R.id.lsvMenu);
        btnTerms = (Button) vgrView.findViewById(R.id.btnTerms);
        btnPrivacy = (Button) vgrView.findViewById(R.id.btnPrivacy);

        btnTerms.setOnClickListener(this);
        btnPrivacy.setOnClickListener(this);

        return vgrView;
    }

    @Override
    public void onClick(View view) {
        // Only the two footer buttons have this fragment as click listener, so one of the two
        // branches below always sets WEBAPP_URL.
        final Intent intent = new Intent(getActivity(), WebappActivity.class);

        if (view.getId() == btnTerms.getId()) {
            // If GetTermsOfUse has not finished yet, the extra carries the field's initial value.
            intent.putExtra("WEBAPP_URL", TERMS_URL);
        } else if (view.getId() == btnPrivacy.getId()) {
            intent.putExtra("WEBAPP_URL", PRIVACY_URL);
        }

        if (menuListener != null)
            menuListener.onFinishClick(false);

        // WebappActivity starts 300 ms after onFinishClick(false) has been sent, with a fade
        // transition. Request code 1234 comes back to this fragment's onActivityResult.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivityForResult(intent, 1234);
                getActivity().overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
            }
        }, 300);

        // Log screen visit on google analytics
        googleAnalyticsTracker = ((CCFMApplication) getActivity().getApplication()).getTracker(CCFMApplication.TrackerName.APP_TRACKER);
        // The same screen name is sent for either button.
        googleAnalyticsTracker.setScreenName("Privacidad");
        googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());

        // The true argument makes this a timed Flurry event.
        FlurryAgent.logEvent("Privacidad", true);
    }

    /**
     * Metodo Principal
     * Permite hacer la logica luego de crear el Fragmento
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list comes from the application object, so the menu shows whatever list was last
        // stored there, including labels written back by UpdateTextValues.
        lstMenuItems = CCFMApplication.getMenuItemList();

        Log.i("SAVING DATA", "MenuFragment->onViewCreated->menuJson => " + lstMenuItems);
        adapter = new MenuItemsAdapter(getActivity(), R.layout.menu_row_layout, lstMenuItems);
        lsvMenuItems.setAdapter(adapter);

        // Row views exist only after the ListView lays out, so the icons are hidden 500 ms later.
        // Rows not yet created at that moment are not touched.
        Handler handlerHideThumbs = new Handler();
        handlerHideThumbs.postDelayed(new Runnable() {
            @Override
            public void run() {
                HideSkinThumbs();
            }
        }, 500);

        lsvMenuItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The entry with ID 278 is handed to the listener, but the menu is told not to
                // close. This test comes before isExternalApp, so it also wins for an external
                // entry with that ID.
                if (lstMenuItems.get(i).getID() == 278) {
                    if (menuListener != null) {
                        menuListener.onClickItem(lstMenuItems.get(i));
                        menuListener.onFinishClick(false);
                    }
                } else {
                    // For in-app entries, the listener handles the action first and is then told
                    // to close the menu.
                    if (lstMenuItems.get(i).isExternalApp() == false) {
                        /**
                         * Intenta llamar al metodo de la actividad que invoco el fragmento
                         */
                        if (menuListener != null) {
                            menuListener.onClickItem(lstMenuItems.get(i));
                            menuListener.onFinishClick(true);
                        }
                    } else {

                        // Log screen visit on google analytics
                        googleAnalyticsTracker = ((CCFMApplication) getActivity().getApplication()).getTracker(CCFMApplication.TrackerName.APP_TRACKER);
                        googleAnalyticsTracker.setScreenName("External App " + lstMenuItems.get(i).getText());
                        googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());

                        FlurryAgent.logEvent("External App " + lstMenuItems.get(i).getText(), true);
                        /**
                         * Intenta llamar al metodo de la actividad que invoco el fragmento
                         */
                        if (menuListener != null) {
                            // Only this close call depends on a listener. The launch below runs
                            // even when none is set.
                            menuListener.onFinishClick(true);
                        }

                        // getPackageUrl serves as the package name, while the fallback parses
                        // getWebappUrl as a URI. When the package is installed, its launch intent
                        // is started directly.
                        if (packageExists(lstMenuItems.get(i).getPackageUrl())) {
                            Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(lstMenuItems.get(i).getPackageUrl());
                            startActivity(LaunchIntent);
                        } else {
                            LaunchGooglePlay(lstMenuItems.get(i).getWebappUrl());
                        }
                    }
                }
            }
        });
    }

    /**
     * Indica si existe un paquete en el dispositivo
     *
     * @param targetPackage
     * @return
     */
    public boolean packageExists(String targetPackage) {
        // Walks every installed application and compares package names exactly. It returns false
        // when the list is empty or nothing matches, and a null target never matches because
        // equals is called on the installed name.
        PackageManager pm = getActivity().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        boolean result = false;
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Opens the given string as a URI. When no activity handles it, the string is appended as the
     * id of a Play Store details link, so "com.example.app" becomes
     * ".../details?id=com.example.app".
     */
    private void LaunchGooglePlay(String targetPackage) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetPackage));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + targetPackage));
            startActivity(intent);
        }
    }

    /**
     * Always hides every row's icon layout first. With true it then slides the icons back in, and
     * with false they stay hidden.
     */
    public void ShowAnimation(boolean show) {
        HideSkinThumbs();
        if (show) {
            ShowSkinThumbs();
        }
    }

    /**
     * Sets each LinearLayout child of each row currently attached to the list to INVISIBLE, which
     * keeps its space. Before onCreateView has assigned the list, nothing happens.
     */
    private void HideSkinThumbs() {
        if (lsvMenuItems != null) {

            for (int i = 0; i < lsvMenuItems.getChildCount(); i++) {
                ViewGroup viewGroup = ((ViewGroup) lsvMenuItems.getChildAt(i));
                for (int c = 0; c < viewGroup.getChildCount(); c++) {
                    if (viewGroup.getChildAt(c) instanceof LinearLayout) {
                        viewGroup.getChildAt(c).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

    }

    /**
     * Each LinearLayout child starts its own freshly loaded slide animation after a delay of 70 ms
     * per row index, so row 0 starts at once and row 3 at 210 ms. A view becomes VISIBLE only when
     * its animation ends. There is no null check here, so onCreateView must have run.
     */
    private void ShowSkinThumbs() {
        int size = lsvMenuItems.getChildCount();
        for (int i = 0; i < size; i++) {
            ViewGroup viewGroup = ((ViewGroup) lsvMenuItems.getChildAt(i));
            int childSize = viewGroup.getChildCount();
            for (int c = 0; c < childSize; c++) {
                if (viewGroup.getChildAt(c) instanceof LinearLayout) {
                    final View skinThumb = viewGroup.getChildAt(c);
                    final Animation animationThumbnails = AnimationUtils.loadAnimation(getActivity(), R.anim.row_menu_slide_from_left);
                    int delay = i * 70;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            skinThumb.startAnimation(animationThumbnails);
                            animationThumbnails.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    skinThumb.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    }, delay);
                }
            }
        }
    }

    /**
     * Needs onViewCreated to have run, since adapter is assigned there. Matching items take their
     * text from string resources, so the labels follow the current resources. IDs without a case
     * keep their text and icon.
     */
    public void UpdateTextValues() {

        for (int i = 0; i < lstMenuItems.size(); i++) {
            // Items with the star drawable and external apps keep their server text and icon (an
            // external app's ID can equal a fixed item's). IDs 5 and 6 only get new text.
            if(lstMenuItems.get(i).getDrawableId() != R.drawable.star && !lstMenuItems.get(i).isExternalApp())
            {
                switch (lstMenuItems.get(i).getID()) {
                    case 1:
                        lstMenuItems.get(i).setText(getString(R.string.al_aire));
                        lstMenuItems.get(i).setDrawableId(R.drawable.play);
                        break;
                    case 3:
                        lstMenuItems.get(i).setText(getString(R.string.unete_a_la_conversacion));
                        lstMenuItems.get(i).setDrawableId(R.drawable.social);
                        break;
                    case 8:
                        lstMenuItems.get(i).setText(getString(R.string.perfil));
                        lstMenuItems.get(i).setDrawableId(R.drawable.user);
                        break;
                    case 4:
                        lstMenuItems.get(i).setText(getString(R.string.videos));
                        lstMenuItems.get(i).setDrawableId(R.drawable.videos);
                        break;
                    case 10:
                        lstMenuItems.get(i).setText(getString(R.string.hangout));
                        lstMenuItems.get(i).setDrawableId(R.drawable.hangouts);
                        break;
                    case 2:
                        lstMenuItems.get(i).setText(getString(R.string.parrilla_de_programacion));
                        lstMenuItems.get(i).setDrawableId(R.drawable.parrilla);
                        break;
                    case 5:
                        lstMenuItems.get(i).setText(getString(R.string.aviso_de_privacidad));
                        break;
                    case 6:
                        lstMenuItems.get(i).setText(getString(R.string.terminos_de_uso));
                        break;
                    default:
                        break;
                }
            }

        }

        // Redraws the rows from the edited items, then stores the same list in the application so
        // that the next onViewCreated reads these labels.
        adapter.notifyDataSetChanged();

        CCFMApplication.setMenuItemList(lstMenuItems);

    }

    public String getHangoutCode() {
        return HangoutCode;
    }

    public void setHangoutCode(String hangoutCode) {
        HangoutCode = hangoutCode;
    }

    public String getHangoutStarts() {
        return HangoutStarts;
    }

    public void setHangoutStarts(String hangoutStarts) {
        HangoutStarts = hangoutStarts;
    }

    public String getHangoutEnds() {
        return HangoutEnds;
    }

    public void setHangoutEnds(String hangoutEnds) {
        HangoutEnds = hangoutEnds;
    }


    /**
     * Forwards the URI to mListener when one is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement NotifyHangoutAvailability is accepted: the cast failure
        // is ignored and availability keeps its previous value.
        try {
            availability = (NotifyHangoutAvailability) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only mListener is cleared. menuListener and availability keep their references.
        mListener = null;
    }

    /**
     * Downloads terms.txt from the server host on a background thread. Any URL or I/O error is
     * swallowed, so the result is "" when nothing was read, or else the last line read before the
     * failure.
     */
    private class GetTermsOfUse extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String var_Content = "";

            try {
                URL miURL = new URL(CCFMApplication.getServerHost() + "/terminos/terms.txt");
                String aline;

                // Without a charset argument, InputStreamReader decodes with the platform default
                // charset.
                BufferedReader in = new BufferedReader(new InputStreamReader(miURL.openStream()));

                try {
                    // Each line overwrites the previous one, so a file with the lines "a" and
                    // "b=c" yields "b=c".
                    while ((aline = in.readLine()) != null) {
                        var_Content = aline;
                    }
                } finally {
                    in.close();
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }


            return var_Content;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s.contains("=")) {
                // Everything after the first "=" is kept, so a query in the address stays whole.
                // For a last line of "terms=value", TERMS_URL becomes "value". A line without
                // "=" (or an empty one) leaves TERMS_URL unchanged at "".
                String strValues[] = s.split("=", 2);
                TERMS_URL = strValues[1];
            }

        }
    }

    /**
     * Uses the same download and last-line rule as GetTermsOfUse, for privacy.txt. The full
     * address is also logged.
     */
    private class GetPrivacy extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String var_Content = "";

            try {
                URL miURL = new URL(CCFMApplication.getServerHost() + "/privacidad/privacy.txt");
                Log.i("URL_PRIVACIDAD", CCFMApplication.getServerHost() + "/privacidad/privacy.txt");
                String aline;

                BufferedReader in = new BufferedReader(new InputStreamReader(miURL.openStream()));

                try {
                    while ((aline = in.readLine()) != null) {
                        var_Content = aline;
                    }
                } finally {
                    in.close();
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }

            return var_Content;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s.contains("=")) {
                // Same parsing as the terms file: the text after the first "=" of the last line
                // becomes PRIVACY_URL. "privacy=value" gives "value".
                String strValues[] = s.split("=", 2);
                PRIVACY_URL = strValues[1];
            }

        }
    }

    /**
     * Receives interaction events passed on through onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    public interface NotifyHangoutAvailability {
        public void Notify(String Code, String Starts, String Ends);
    }

}
