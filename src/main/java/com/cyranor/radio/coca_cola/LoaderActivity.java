/*
 * Startup screen that initialises crash reporting, Google Tag Manager and the Facebook SDK, locks
 * tablets to landscape, and, once a connection exists, asks CCFMServices for a Country and then
 * builds the app's menu list before opening the next screen. Menu building is a chain of
 * AsyncTasks. Each task reads a text file from the server host in the background. In onPostExecute
 * on the main thread, it appends items to lstMenuItems, advances menuIndexInViewPager and starts
 * the next task, so the shared list and counter change one step at a time. Phones run videos,
 * hangout, webapps, profile, external apps and about; tablets run hangout, videos, profile and
 * webapps. The last step stores the list in CCFMApplication and opens the streaming screen for
 * eight listed countries or the languages screen for any other.
 */
package com.cyranor.radio.coca_cola;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;

import bolts.AppLinks;

import com.crashlytics.android.Crashlytics;
import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.CCFMServices;
import com.cyranor.radio.businesslayer.Country;
import com.cyranor.radio.businesslayer.Hangout;
import com.cyranor.radio.businesslayer.MenuItem;
import com.cyranor.radio.businesslayer.Webapp;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.activities.LanguagesActivity;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingActivity;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingTabletActivity;
import com.cyranor.radio.coca_cola.fm_cl.utils.NetworkUtil;
import com.cyranor.radio.coca_cola.fm_cl.views.NoInternetConnectionDialog;
import com.cyranor.radio.coca_cola.fm_cl.views.OopsDialog;
import com.cyranor.radio.tagmanager.ContainerHolderSingleton;
import com.facebook.AppEventsLogger;
import com.facebook.AppLinkData;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Each hand-off to the next screen finishes this activity, so the loader never stays on the back
 * stack.
 */
public class LoaderActivity extends ActionBarActivity {
    /**
     * Read from the isTablet boolean resource in onCreate; it decides the landscape lock, which
     * streaming activity opens, which menu items are added and the order of the download chain.
     */
    private boolean IS_TABLET = false;
    /**
     * Set in the country request's success callback and read again in FinishMenuItems to choose
     * the next screen; the menu chain only starts from that same callback, so it is always set by
     * then.
     */
    private Country cntCountry;
    private Intent intentNextActivity;
    /**
     * Created fresh in GetMenuItems and appended to by every later step; the same list object is
     * handed to CCFMApplication at the end.
     */
    private List<MenuItem> lstMenuItems;
    /**
     * Next pager position to hand out. Phone example: al_aire 0, schedule 1, social 2, videos 3
     * when the file has lines, then hangout, webapps and profile continue from there; external-app
     * and about items never take a position.
     */
    private int menuIndexInViewPager = 0;
    /**
     * Container id passed to TagManager in SetupTagManager together with the bundled default
     * container.
     */
    private static final String CONTAINER_ID = "GTM-XXXXXX";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before any other setup, so it is active for everything that follows.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_loader);
        IS_TABLET = getResources().getBoolean(R.bool.isTablet);

        // Requesting landscape on a device in portrait triggers a configuration change, and the
        // activity is recreated with the request kept, so setup runs only in the instance whose
        // requested orientation is already landscape. This stops the country request from running
        // twice. A device already in landscape makes no change and no new instance: setup runs now.
        if (IS_TABLET) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    SetupConfiguration();
                }
            } else {
                SetupConfiguration();
            }
        } else {
            SetupConfiguration();
        }

        // Runs on every creation, outside the orientation checks, so even an instance replaced by
        // the landscape recreation starts a container load.
        SetupTagManager();

        // Removes the whole app_webview directory under the app's data directory. Runtime.exec
        // starts the shell process and returns without waiting for it, and every failure, from the
        // package lookup or from exec, is swallowed, so startup continues whatever happens.
        try {
            // Clear all the cookies from WebView
            File cacheWebView = new File(getPackageManager()
                    .getPackageInfo(getPackageName(), 0).applicationInfo.dataDir
                    + "/app_webview");
            if (cacheWebView.exists()) {
                String deleteCmd = "rm -r " + cacheWebView.getAbsolutePath();
                Runtime runtime = Runtime.getRuntime();

                try {
                    runtime.exec(deleteCmd);
                } catch (IOException e) {
                }
            }
        } catch (Exception e) {
        }

        // The Facebook SDK is initialised before the deferred app link fetch and the UI helper
        // below use it; the fetched link data is only logged.
        Settings.sdkInitialize(this);
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                Log.i("MX-FACEBOOK_DEEPLINK", "onDeferredAppLinkDataFetched");
            }
        });
        new UiLifecycleHelper(this, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
            }
        });
        AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
    }

    /**
     * Gate for the whole startup flow: with no connection it shows a dialog that back or an
     * outside touch cannot dismiss and starts nothing else; otherwise it begins the country
     * request.
     */
    private void SetupConfiguration() {
        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
            NoInternetConnectionDialog dialog = new NoInternetConnectionDialog();
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), "");
        } else {
            GetCountry();
        }
    }

    /**
     * Runs before the country request, so every getString in the menu chain reads the es-MX
     * strings, and CCFMApplication records language "es" and country "MX".
     */
    private void setDefaultLanguage() {
        Configuration config = new Configuration();
        Locale loc = new Locale("es", "MX");
        config.locale = loc;
        getResources().updateConfiguration(config, null);
        CCFMApplication.setCurrentLanguage(loc.getLanguage());
        CCFMApplication.setCurrentCountryLanguage(loc.getCountry());
    }

    /**
     * Exact, case-sensitive match against eight two-letter codes: a match opens the streaming
     * screen in the es-MX setup already applied; anything else, for example "US" or "mx", goes to
     * the languages screen.
     */
    private void ValidateCountry(Country country) {
        if (country.getCountry_code().equals("AR")
                || country.getCountry_code().equals("CL")
                || country.getCountry_code().equals("CO")
                || country.getCountry_code().equals("CR")
                || country.getCountry_code().equals("EC")
                || country.getCountry_code().equals("MX")
                || country.getCountry_code().equals("PE")
                || country.getCountry_code().equals("VE")) {
            ShowStreamingActivity();
        } else {
            ShowLanguagesActivity();
        }
    }

    /**
     * Picks StreamingTabletActivity or StreamingActivity from IS_TABLET, applies the fade
     * animations, and finishes so back does not return to the loader.
     */
    private void ShowStreamingActivity() {
        intentNextActivity = new Intent(this, IS_TABLET ? StreamingTabletActivity.class : StreamingActivity.class);
        startActivity(intentNextActivity);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Same hand-off without the custom transition.
     */
    private void ShowLanguagesActivity() {
        intentNextActivity = new Intent(this, LanguagesActivity.class);
        startActivity(intentNextActivity);
        finish();
    }

    /**
     * Sets the es-MX locale first, then asks CCFMServices for the country. A country_id of "12"
     * parses to 12, above zero, so the country is stored and the menu chain starts; "0" or a
     * negative id shows the blocking error dialog instead.
     */
    private void GetCountry() {
        setDefaultLanguage();
        CCFMServices.GetCountry(LoaderActivity.this, new CCFMServices.IGetCountry() {
            @Override
            public void Success(Country country) {
                cntCountry = country;
                if (Integer.parseInt(cntCountry.getCountry_id()) > 0) {
                    CCFMApplication.setCurrentCountry(cntCountry);
                    GetMenuItems(cntCountry);
                } else {
                    ShowOopsMessage();
                }
            }

            @Override
            public void Failed(String errorMessage) {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Not cancelable, like the no-connection dialog, so the flow stops here with no next screen
     * opened.
     */
    private void ShowOopsMessage() {
        OopsDialog dialog = new OopsDialog();
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Starts the menu chain with fixed items: al_aire (ID 1) and schedule (ID 2) on every device,
     * and social (ID 3) only on phones, each taking the next pager position. It then launches the
     * first download: hangout on tablets, videos on phones. menuIndexInViewPager is not reset
     * here, so positions start where the counter stands.
     */
    public void GetMenuItems(Country country) {
        lstMenuItems = new ArrayList<MenuItem>();
        MenuItem alAireMenuItem = new MenuItem(1, R.drawable.play, getString(R.string.al_aire));
        alAireMenuItem.setPosition(menuIndexInViewPager);
        lstMenuItems.add(alAireMenuItem);
        menuIndexInViewPager++;

        MenuItem dayPartinMenuItem = new MenuItem(2, R.drawable.parrilla, getString(R.string.parrilla_de_programacion));
        dayPartinMenuItem.setPosition(menuIndexInViewPager);
        lstMenuItems.add(dayPartinMenuItem);
        menuIndexInViewPager++;

        if (!IS_TABLET) {
            MenuItem socialMenuItem = new MenuItem(3, R.drawable.social, getString(R.string.unete_a_la_conversacion));
            socialMenuItem.setPosition(menuIndexInViewPager);
            lstMenuItems.add(socialMenuItem);
            menuIndexInViewPager++;
        }

        if (IS_TABLET) {
            new GetHangouts().execute();
        } else {
            new GetVideos().execute();
        }
    }

    /**
     * Adds the profile item (ID 8) at the next position, then continues the chain: on tablets it
     * follows videos and leads to webapps; on phones it follows webapps and leads to external
     * apps.
     */
    private void addProfileMenuItem() {
        MenuItem perfil = new MenuItem();
        perfil.setID(8);
        perfil.setDrawableId(R.drawable.user);
        perfil.setText(getString(R.string.perfil));
        perfil.setWebapp(false);
        perfil.setPosition(menuIndexInViewPager);
        menuIndexInViewPager++;
        lstMenuItems.add(perfil);
        if (IS_TABLET) {
            new GetWebApps().execute();
        } else {
            new GetExternalApps().execute();
        }
    }

    /**
     * Downloads the server host's /videos/videos.txt line by line; a URL or read failure is
     * swallowed and returns whatever lines were read so far, possibly none.
     */
    private class GetVideos extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> lstVideos = new ArrayList<String>();
            try {
                URL videosFileUrl = new URL(CCFMApplication.getServerHost() + "/videos/videos.txt");
                BufferedReader bReader = new BufferedReader(new InputStreamReader(videosFileUrl.openStream()));
                String strLine;
                try {
                    while ((strLine = bReader.readLine()) != null) {
                        lstVideos.add(strLine);
                    }
                } finally {
                    // Closing in finally releases the stream even when a read fails mid-file.
                    bReader.close();
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            return lstVideos;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            // Add the videos item only when the videos file has content
            if (strings.size() > 0) {
                MenuItem videosMenuItem = new MenuItem(4, R.drawable.videos, getString(R.string.videos));
                videosMenuItem.setPosition(menuIndexInViewPager);
                lstMenuItems.add(videosMenuItem);
                menuIndexInViewPager++;
                CCFMApplication.setVideosAvailability(true);
            }
            // Videos sits at a different point in each chain: tablets go on to profile, phones to
            // hangout.
            if (IS_TABLET) {
                addProfileMenuItem();
            } else {
                new GetHangouts().execute();
            }
        }
    }

    /**
     * True only when the current time lies strictly between the two parsed times, both ends
     * excluded; an unparsable or null string lands in the catch and gives false. Strings use a
     * hyphen-joined year, month, day, 24-hour hour and minute, and are read in the device's
     * default time zone because the pattern carries none.
     */
    public boolean IsValidDate(String strStartDate, String strEndDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        boolean IsValidDate = false;
        Date dtStartDate, dtEndDate, now;
        try {
            dtStartDate = dateFormat.parse(strStartDate);
            dtEndDate = dateFormat.parse(strEndDate);
            now = new Date();
            if (now.after(dtStartDate) && now.before(dtEndDate)) {
                IsValidDate = true;
            }
        } catch (Exception ex) {
            IsValidDate = false;
        }

        return IsValidDate;
    }

    /**
     * Adds the about item (ID 278) with no pager position; only the phone chain reaches it, just
     * before FinishMenuItems.
     */
    private void addAboutMenuItem() {
        MenuItem menuAbout = new MenuItem();
        menuAbout.setID(278);
        menuAbout.setDrawableId(R.drawable.acerca);
        menuAbout.setText(getString(R.string.AcercaDeMenu));
        menuAbout.setWebapp(false);
        lstMenuItems.add(menuAbout);
    }

    /**
     * Downloads the server host's /webapp/webapp.txt; as with the other tasks, failures yield an
     * empty or partial list.
     */
    private class GetWebApps extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> lstWebApps = new ArrayList<String>();
            try {
                URL webAppUrl = new URL(CCFMApplication.getServerHost() + "/webapp/webapp.txt");
                BufferedReader bReader = new BufferedReader(new InputStreamReader(webAppUrl.openStream()));
                String strLine;
                try {
                    while ((strLine = bReader.readLine()) != null) {
                        lstWebApps.add(strLine);
                    }
                } finally {
                    bReader.close();
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            return lstWebApps;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            // Create a menu item for every webapp line
            int enabledWebApps = 0;
            if (strings.size() > 0) {
                for (int i = 0; i < strings.size(); i++) {
                    Webapp webapp = new Webapp();
                    String strWebAppLine = strings.get(i);
                    // Each line needs at least five "&"-separated key=value fields in the order
                    // url, start, end, title, icon; from each field only the text between the
                    // first "=" and any second "=" is kept.
                    String[] args = strWebAppLine.split("&");
                    String[] argWebAppUrl = args[0].split("=");
                    String[] argStartDate = args[1].split("=");
                    String[] argEndDate = args[2].split("=");
                    String[] argWebappTitle = args[3].split("=");
                    String[] argWebappIcon = args[4].split("=");
                    // Lets verify the webapp validity
                    boolean valid = IsValidDate(argStartDate[1], argEndDate[1]);
                    if (valid) {
                        webapp.setUrl(argWebAppUrl[1]);
                        webapp.setTitle(argWebappTitle[1]);
                        MenuItem webappmenu = new MenuItem();
                        webappmenu.setDrawableId(R.drawable.star);
                        webappmenu.setWebapp(true);
                        webappmenu.setWebappUrl(argWebAppUrl[1]);
                        webappmenu.setID(lstMenuItems.size() + (i + 1));
                        webappmenu.setText(argWebappTitle[1]);
                        // Only phones give webapps a pager position; on tablets the counter is
                        // left unchanged.
                        if (!IS_TABLET) {
                            webappmenu.setPosition(menuIndexInViewPager);
                            menuIndexInViewPager++;
                        }
                        lstMenuItems.add(webappmenu);
                        enabledWebApps++;
                    }
                }
            }
            // Counts only lines whose date window includes now, not every line in the file.
            CCFMApplication.setNumberOfWebapps(enabledWebApps);
            // Webapps end the tablet chain; on phones profile follows.
            if (IS_TABLET) {
                FinishMenuItems();
            } else {
                addProfileMenuItem();
            }
        }
    }

    /**
     * Downloads the server host's /apps/apps.txt; each line becomes an external-app item with no
     * pager position.
     */
    private class GetExternalApps extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> lstExternalApps = new ArrayList<String>();
            try {
                URL webAppUrl = new URL(CCFMApplication.getServerHost() + "/apps/apps.txt");
                BufferedReader bReader = new BufferedReader(new InputStreamReader(webAppUrl.openStream()));
                String strLine;
                try {
                    while ((strLine = bReader.readLine()) != null) {
                        lstExternalApps.add(strLine);
                    }
                } finally {
                    bReader.close();
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }

            return lstExternalApps;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            if (strings.size() > 0) {
                for (int i = 0; i < strings.size(); i++) {
                    String strExternalApp = strings.get(i);
                    // A line must split into at least six "&" fields, since index 5 is read below.
                    String[] args = strExternalApp.split("&");
                    // Argument zero is the app name
                    String[] argName = args[0].split("=");
                    // Argument one is the icon url
                    String[] argIcon = args[1].split("=");
                    String[] argWeight = args[2].split("=");
                    // Argument three is the link
                    String[] argLink = args[3].split("=");
                    // Argument 5 is the package
                    String[] argPackage = args[5].split("=");
                    MenuItem item = new MenuItem();
                    item.setDrawableId(-1);
                    item.setWebapp(false);
                    // The link is taken by cutting the first eight characters off the raw fourth
                    // field, key included, instead of splitting on "=", so any "=" inside the link
                    // is kept.
                    item.setWebappUrl(args[3].substring(8));
                    // Same ID scheme as webapps: current list size plus the line index plus one.
                    item.setID(lstMenuItems.size() + (i + 1));
                    item.setText(argName[1]);
                    item.setExternalApp(true);
                    item.setPackageUrl(argPackage[1]);
                    item.setIconExternalApp(argIcon[1]);
                    lstMenuItems.add(item);
                }
            }
            // About is added even when the file is empty or the download failed, and then the
            // phone chain ends.
            addAboutMenuItem();
            FinishMenuItems();
        }
    }

    /**
     * Downloads the server host's /hangout/hangout.txt and returns its last line, or an empty
     * string when the file is empty or the download fails before any line.
     */
    private class GetHangouts extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String strHangoutargs = "";
            try {
                URL webAppUrl = new URL(CCFMApplication.getServerHost() + "/hangout/hangout.txt");
                BufferedReader bReader = new BufferedReader(new InputStreamReader(webAppUrl.openStream()));
                String strLine;
                try {
                    while ((strLine = bReader.readLine()) != null) {
                        // Only the last line of the Hangout file is kept
                        strHangoutargs = strLine;
                    }
                } finally {
                    bReader.close();
                }
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            return strHangoutargs;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!s.isEmpty()) {
                // The line needs at least four "&"-separated key=value fields.
                String[] args = s.split("&");
                // Getting value for hangout
                String[] argCode = args[0].split("=");
                // Getting start date parameter
                String[] argStartDate = args[1].split("=");
                // Getting End Date
                String[] argEndDate = args[2].split("=");
                // Timezone parameter
                String[] argTimezone = args[3].split("=");

                // The timezone value is kept in the Hangout, but IsValidDate parses start and end
                // without it.
                Hangout hangoutInfo = new Hangout(argCode[1], argStartDate[1], argEndDate[1], argTimezone[1]);
                // VALIDATE DATE
                boolean isValid = IsValidDate(hangoutInfo.getStartDate(), hangoutInfo.getEndDate());
                // Only a hangout whose window includes now gets a menu item (ID 10) and a position
                // and is published to CCFMApplication; every other outcome, including an empty
                // line, sets availability to false.
                if (isValid) {
                    MenuItem menuItemHangout = new MenuItem(10, R.drawable.hangouts, getString(R.string.hangout));
                    menuItemHangout.setPosition(menuIndexInViewPager);
                    lstMenuItems.add(menuItemHangout);
                    CCFMApplication.setHangoutAvailable(true);
                    CCFMApplication.setHangoutInformation(hangoutInfo);
                    menuIndexInViewPager++;
                } else {
                    CCFMApplication.setHangoutAvailable(false);
                }
            } else {
                CCFMApplication.setHangoutAvailable(false);
            }
            // Tablets continue with videos, phones with webapps.
            if (IS_TABLET) {
                new GetVideos().execute();
            } else {
                new GetWebApps().execute();
            }
        }
    }

    /**
     * Publishes the finished list to CCFMApplication before choosing the next screen, so the next
     * activity finds it there; cntCountry is the country from the success callback that began the
     * chain.
     */
    private void FinishMenuItems() {
        CCFMApplication.setMenuItemList(lstMenuItems);
        if (lstMenuItems != null) {
            ValidateCountry(cntCountry);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.loader, menu);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to the views this
        // activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so activation is logged each time this screen returns to the
        // foreground.
        super.onResume();
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
    }

    /**
     * Handles the "custom_tag" function call tag; it ignores the tag name and its parameters.
     */
    private static class CustomTagCallback implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
        }
    }


    /**
     * A separate instance is registered for each macro name, so each one has its own counter.
     */
    private static class CustomMacroCallback implements Container.FunctionCallMacroCallback {
        /**
         * Per-instance counter; registerCallbacksForContainer creates new instances, so it starts
         * again from zero for each container it is called with.
         */
        private int numCalls;

        @Override
        public Object getValue(String name, Map<String, Object> parameters) {
            // "increment" returns 1, 2, 3 on successive calls. "mod" expects key1 as a Long and
            // key2 as a numeric string: 17L and "5" give 2. Any other name throws.
            if ("increment".equals(name)) {
                return ++numCalls;
            } else if ("mod".equals(name)) {
                return (Long) parameters.get("key1") % Integer.valueOf((String) parameters.get("key2"));
            } else {
                throw new IllegalArgumentException("Custom macro name: " + name + " is not supported.");
            }
        }
    }

    /**
     * Listener for later container versions; each newly available container gets the same macros
     * and tag registered on it.
     */
    private static class ContainerLoadedCallBack implements ContainerHolder.ContainerAvailableListener {
        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
            // We load each container when it becomes available.
            Container container = containerHolder.getContainer();
            registerCallbacksForContainer(container);
        }

        /**
         * Shared by the first successful load in SetupTagManager and by every later container
         * refresh.
         */
        public static void registerCallbacksForContainer(Container container) {
            // Register two custom function call macros to the container.
            container.registerFunctionCallMacroCallback("increment", new CustomMacroCallback());
            container.registerFunctionCallMacroCallback("mod", new CustomMacroCallback());
            // Register a custom function call tag to the container.
            container.registerFunctionCallTagCallback("custom_tag", new CustomTagCallback());
        }
    }

    private void SetupTagManager() {
        TagManager tagManager = TagManager.getInstance(this);
        tagManager.setVerboseLoggingEnabled(true);
        // Loads the container for CONTAINER_ID with R.raw.gtm_default_container as the bundled
        // fallback; the result callback fires within at most two seconds.
        PendingResult<ContainerHolder> pendingResult = tagManager.loadContainerPreferNonDefault(CONTAINER_ID, R.raw.gtm_default_container);
        pendingResult.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                // The holder is stored before the status check, so it is reachable even when
                // loading failed; on success it is stored again, the callbacks are registered and
                // a listener handles later container versions.
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                Container container = containerHolder.getContainer();
                if (!containerHolder.getStatus().isSuccess()) {
                    return;
                }
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                ContainerLoadedCallBack.registerCallbacksForContainer(container);
                containerHolder.setContainerAvailableListener(new ContainerLoadedCallBack());
            }
        }, 2, TimeUnit.SECONDS);
    }

}
