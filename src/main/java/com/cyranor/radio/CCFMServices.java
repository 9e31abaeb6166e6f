/*
 * Fetches radio data over HTTP and hands each result back through the small callback interfaces
 * declared at the end: stream URLs, the weekly program grid, the track now playing and a
 * plain-text share settings file. GetStreamingURL builds its query from the OS release, the
 * connection type, stored parse parameters and a stored cookie string. On a normal answer it saves
 * the cookie string sent with each stream and an hour stamp to preferences, and the saved cookies
 * are appended to later request URLs. When the status counts as a server error, it returns a
 * single stream built from a backup URL kept in preferences. Every network result arrives later in
 * a callback, so callers must not expect anything back when these methods return.
 */
package com.cyranor.radio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;

import com.cyranor.radio.businesslayer.Country;
import com.cyranor.radio.businesslayer.Day;
import com.cyranor.radio.businesslayer.DayParting;
import com.cyranor.radio.businesslayer.Program;
import com.cyranor.radio.businesslayer.Schedual;
import com.cyranor.radio.businesslayer.ShareData;
import com.cyranor.radio.businesslayer.StreamingURL;
import com.cyranor.radio.businesslayer.TrackContent;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.utils.CCFMUtils;
import com.cyranor.radio.coca_cola.fm_cl.utils.ErrorHandlerRequest;
import com.cyranor.radio.coca_cola.fm_cl.utils.NetworkUtil;
import com.cyranor.radio.coca_cola.fm_cl.utils.PreferencesManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless apart from two static fields, so every entry point is a static method and callers
 * never create an instance.
 */
public class CCFMServices {
    public static String SERVICE_UNAVAILABLE = "1";
    /**
     * Listener for the latest getInformationShare call. It is static and read only when the task
     * finishes, so a second call before the first task ends replaces the listener that both tasks
     * report to.
     */
    private static IShareInformation objIShareInformation;
    /**
     * Reassigned from the context on each read or write of the IMUSICA_SETTINGS file, so it holds
     * nothing beyond the last handle fetched.
     */
    private static SharedPreferences IMusicaPreferencesSettings;

    /**
     * Runs synchronously. It passes the default country from CCFMUtils to Success at once, never
     * calls Failed, and does not use the context.
     */
    public static void GetCountry(Context context, IGetCountry IGetCountryInterface) {
        if (IGetCountryInterface != null) {
            IGetCountryInterface.Success(CCFMUtils.getDefaultCountry());
        }
    }

    /**
     * With no connection, Failed gets a localized message and no request is sent. Otherwise the
     * request is sent and the answer comes back through IStreamingURLResultInterface.
     * networkConnectionCustom goes to both URL builders as the conn value to use in place of the
     * detected connection type.
     */
    public static void GetStreamingURL(final Context context, Country country, final String networkConnectionCustom, final IStreamingURLResult IStreamingURLResultInterface) {
        if (NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_NOT_CONNECTED) {
            if (IStreamingURLResultInterface != null) {
                IStreamingURLResultInterface.Failed(context.getString(R.string.es_necesario_tener_conexion_a_internet_para_poder_disfrutar_de_la_app));
            }
        } else {
            String strURLGenerated = setupUrlStreaming(context, networkConnectionCustom);
            AsyncHttpClient ahcClientURLs = new AsyncHttpClient();
            // The handler overloads split by the shape of the body. A JSON array is the normal
            // list of streams. A JSON object, a plain string or any failure produces a callback
            // only when ErrorHandlerRequest treats the status as a server error, and that callback
            // is Success with one backup stream.
            ahcClientURLs.get(strURLGenerated, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    List<StreamingURL> lstStreamingURLs = new ArrayList<StreamingURL>();
                    Log.i("SERVICE_UNAV", "success");
                    try {
                        for (int i = 0; i < response.length(); i++) {
                            // Each element carries its own _ccfm string, and each one is saved in
                            // turn, so the last element's cookies are the ones left stored. A
                            // missing _ccfm or url key throws, and the catch below then reports
                            // Failed instead of Success.
                            String sCookies = response.getJSONObject(i).getString("_ccfm");
                            saveConnectionCookies(context,sCookies);
                            StreamingURL strURL = new StreamingURL();
                            strURL.setUrl(response.getJSONObject(i).getString("url"));
                            lstStreamingURLs.add(strURL);
                        }
                        // The stamp is stored only after every element has parsed, so a parse
                        // failure leaves the previously saved stamp in place.
                        saveLastConnectionDate(context,getCurrentDateFormated());
                        if (IStreamingURLResultInterface != null) {
                            IStreamingURLResultInterface.Success(lstStreamingURLs);
                        }
                    } catch (Exception ex) {
                        if (IStreamingURLResultInterface != null) {
                            IStreamingURLResultInterface.Failed(ex.getMessage());
                        }
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("SERVICE_UNAV", "sucess, response = " + response.toString());
                    //procesas response del backup
                    if (ErrorHandlerRequest.isErrorServer(statusCode)) {

                        StreamingURL strURL = new StreamingURL();
                        // The backup base URL is read from preferences. processURLStreamingDefautl
                        // adds the same query parameters and stored cookies that the primary
                        // request used.
                        strURL.setUrl(processURLStreamingDefautl(context, PreferencesManager.getInstance().getUrlBackUp(context), networkConnectionCustom));
                        List<StreamingURL> lstStreamingURLs = new ArrayList<StreamingURL>();
                        lstStreamingURLs.add(strURL);

                        if (IStreamingURLResultInterface != null) {
                            IStreamingURLResultInterface.Success(lstStreamingURLs);
                        }
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    Log.i("SERVICE_UNAV", "sucess, response = " + responseString);
                    if (ErrorHandlerRequest.isErrorServer(statusCode)) {

                        StreamingURL strURL = new StreamingURL();
                        strURL.setUrl(processURLStreamingDefautl(context, PreferencesManager.getInstance().getUrlBackUp(context), networkConnectionCustom));
                        List<StreamingURL> lstStreamingURLs = new ArrayList<StreamingURL>();
                        lstStreamingURLs.add(strURL);

                        if (IStreamingURLResultInterface != null) {
                            IStreamingURLResultInterface.Success(lstStreamingURLs);
                        }
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (ErrorHandlerRequest.isErrorServer(statusCode)) {

                        StreamingURL strURL = new StreamingURL();
                        strURL.setUrl(processURLStreamingDefautl(context, PreferencesManager.getInstance().getUrlBackUp(context), networkConnectionCustom));
                        List<StreamingURL> lstStreamingURLs = new ArrayList<StreamingURL>();
                        lstStreamingURLs.add(strURL);

                        if (IStreamingURLResultInterface != null) {
                            IStreamingURLResultInterface.Success(lstStreamingURLs);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (ErrorHandlerRequest.isErrorServer(statusCode)) {

                        StreamingURL strURL = new StreamingURL();
                        strURL.setUrl(processURLStreamingDefautl(context, PreferencesManager.getInstance().getUrlBackUp(context), networkConnectionCustom));
                        List<StreamingURL> lstStreamingURLs = new ArrayList<StreamingURL>();
                        lstStreamingURLs.add(strURL);

                        if (IStreamingURLResultInterface != null) {
                            IStreamingURLResultInterface.Success(lstStreamingURLs);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (ErrorHandlerRequest.isErrorServer(statusCode)) {
                        StreamingURL strURL = new StreamingURL();
                        strURL.setUrl(processURLStreamingDefautl(context, PreferencesManager.getInstance().getUrlBackUp(context), networkConnectionCustom));
                        List<StreamingURL> lstStreamingURLs = new ArrayList<StreamingURL>();
                        lstStreamingURLs.add(strURL);

                        if (IStreamingURLResultInterface != null) {
                            IStreamingURLResultInterface.Success(lstStreamingURLs);
                        }
                    }
                }
            });
        }
    }

    /**
     * Normalizes the _ccfm string before storing it. Every _-_ becomes a dot and the pairs are
     * split on &. Any pair containing last_con= is replaced by last_con= plus the current hour
     * stamp, and each pair is joined back with a leading &. Example: a_-_b=1&last_con=old becomes
     * &a.b=1&last_con=<stamp>. The leading & lets the stored value go straight onto the end of a
     * query string.
     */
    private static void saveConnectionCookies(Context context,String cookiesConnection){
        String cookiesProcesadas ="";
        String sLastCon="last_con=";
        try {
            String cookies[] = cookiesConnection.replace("_-_",".").split("&");
            // Refresh the last connection cookie with the current date
            for (int i = 0; i < cookies.length; i++) {
                if(cookies[i].contains(sLastCon)){
                    cookies[i] = sLastCon + getCurrentDateFormated();
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (int x = 0; x < cookies.length; x++) {
                stringBuilder.append("&"+cookies[x]);
            }
            cookiesProcesadas = stringBuilder.toString();
        }catch (Exception ex){

        }
        // If processing throws, the initial empty string is stored here, which replaces any
        // cookies saved earlier.
        PreferencesManager.getInstance().setConnectionCookies(context,cookiesProcesadas);
    }

    /**
     * Builds the primary stream-selection request on a fixed host and path. It adds the OS
     * release, the connection type, fixed url and browser values, then the stored parse parameters
     * and the stored cookie string. The cookie string is written with a leading & by
     * saveConnectionCookies and is appended here with no separator.
     */
    private static String setupUrlStreaming(Context context, String networkConnectionCustom) {
        String networkConnection = "";
        // Without an override, the connection type string that NetworkUtil reports for the context
        // is used.
        if (networkConnectionCustom == "") {
            networkConnection = NetworkUtil.getConnectivityStatusString(context);
        }else{
            networkConnection = networkConnectionCustom;
        }

        StringBuilder stringBuilder = new StringBuilder("http://api.radio-streams.example/player_connection_api/select_url?");
        // Only the space in the OS value is encoded, by hand as %20. The other values, including
        // the connection string, are appended as they are.
        stringBuilder.append("user_os=android%20" + Build.VERSION.RELEASE);
        stringBuilder.append("&conn=" + networkConnection);
        stringBuilder.append("&url=android");
        stringBuilder.append("&user_browser=android");
        // Parse parameters are added only when a context is present.
        stringBuilder.append(context != null ? PreferencesManager.getInstance().getParametersParse(context) : "");

        String strCookies =PreferencesManager.getInstance().getConnectionCookies(context);
        // With no stored cookies nothing is appended, so the URL never ends with the text null.
        if(strCookies==null){
            strCookies="";
        }
        stringBuilder.append(strCookies);
        Log.i("setupUrlStreaming_AR", "URL =" + stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Builds the same query as setupUrlStreaming, but on a base URL the caller supplies. The ? is
     * added here, so receivedUrl is expected to be a bare URL with no query of its own. The
     * parameter order differs, with conn last among the fixed values.
     */
    private static String processURLStreamingDefautl(Context context, String receivedUrl, String networkConnectionCustom) {
        String networkConnection = "";
        if (networkConnectionCustom == "") {
            networkConnection = NetworkUtil.getConnectivityStatusString(context);
        }else{
            networkConnection = networkConnectionCustom;
        }


        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(receivedUrl);

        stringBuilder.append("?user_os=android%20" + Build.VERSION.RELEASE);
        stringBuilder.append("&url=android");
        stringBuilder.append("&user_browser=android");
        stringBuilder.append("&conn=" + networkConnection);
        stringBuilder.append(context != null ? PreferencesManager.getInstance().getParametersParse(context) : "");

        String strCookies =PreferencesManager.getInstance().getConnectionCookies(context);
        if(strCookies==null){
            strCookies="";
        }
        stringBuilder.append(strCookies);

        System.out.println("URL RECIBIDA: " + receivedUrl);
        System.out.println("URL RECIBIDA BASE: " + receivedUrl);

        return stringBuilder.toString();
    }

    /**
     * Unlike the other builders, it appends url=android straight after receivedUrl with no ? or &,
     * so the caller's URL has to end in ? or & already. conn is left out when the detected
     * connection string is empty. Cookies are read only when a context is given and are added only
     * if non-empty.
     */
    public static String processURLGetNowPlayingContent(Context context, String receivedUrl) {

        String networkConnection = NetworkUtil.getConnectivityStatusString(context);

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(receivedUrl);
        stringBuilder.append("url=android");
        stringBuilder.append("&user_os=android%20" + Build.VERSION.RELEASE);
        stringBuilder.append("&browser_name=android");
        if (!networkConnection.isEmpty())
            stringBuilder.append("&conn=" + networkConnection);

        stringBuilder.append(context != null ? PreferencesManager.getInstance().getParametersParse(context) : "");

        String strCookies="";
        if(context != null){
            String cookies =PreferencesManager.getInstance().getConnectionCookies(context);
            if(cookies!=null && !cookies.isEmpty()){
                strCookies = cookies;
            }
        }
        stringBuilder.append(strCookies);
        return stringBuilder.toString();
    }

    /**
     * Falls back to the current hour stamp when nothing has been saved yet, so the result has the
     * same form as the stamps that saveLastConnectionDate stores.
     */
    private static String getLastConnection(Context context) {
        // This file and key must match the ones saveLastConnectionDate writes.
        IMusicaPreferencesSettings = context.getSharedPreferences("IMUSICA_SETTINGS", Context.MODE_PRIVATE);

        String lastConnectionString = IMusicaPreferencesSettings.getString("IM_LAST_CONNECTION", "");
        if (lastConnectionString.isEmpty()) {
            lastConnectionString = getCurrentDateFormated();
        }
        return lastConnectionString;
    }

    /**
     * Uses local time cut to the hour: year, month, day and hour digits with no separators, ten
     * characters in all. Two calls within the same hour return the same string.
     */
    private static String getCurrentDateFormated() {
        Time currentTime = new Time();
        currentTime.setToNow();
        return currentTime.format("%Y%m%d%H");
    }

    private static void saveLastConnectionDate(Context context, String lastDate) {

        // Same preferences file and key that getLastConnection reads.
        IMusicaPreferencesSettings = context.getSharedPreferences("IMUSICA_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = IMusicaPreferencesSettings.edit();
        e.putString("IM_LAST_CONNECTION", lastDate);
        // commit writes synchronously and returns only when the value has been stored.
        e.commit();
    }

    /**
     * The listener goes into a static field before the task starts, because the task class is
     * static and reads the field in onPostExecute. The context is not used.
     */
    public static void getInformationShare(Context context, IShareInformation lObjIShareInformation) {
        objIShareInformation = lObjIShareInformation;
        new GetInformationShare().execute();
    }

    /**
     * Requests the schedule JSON from the application's server host. Only two responses reach the
     * callback: a JSON object success, or a JSON object failure that has a body. Other response
     * shapes are left to the base class.
     */
    public static void GetDayParting(Country country, final IDayPartingResult IDayPartingResulInterface) {
        AsyncHttpClient ahcClientURLs = new AsyncHttpClient();
        ahcClientURLs.get(CCFMApplication.getServerHost() + "/programacion/programacion.json", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                DayParting dayParting = new DayParting();
                List<Day> lstDays = new ArrayList<Day>();
                List<Program> lstPrograms = new ArrayList<Program>();
                try {
                    // An exception anywhere in parsing ends the loop. The days built before it are
                    // still passed to Success below, so the grid may be partial.
                    JSONArray daypartingJson = response.getJSONArray("dayparting");
                    for (int i = 0; i < daypartingJson.length(); i++) {
                        Day day = new Day();
                        day.setDay(daypartingJson.getJSONObject(i).getInt("day"));
                        JSONArray jsaArrayPrograms = daypartingJson.getJSONObject(i).getJSONArray("programs");
                        // A fresh list for each day, so days never share program objects.
                        lstPrograms = new ArrayList<Program>();
                        for (int j = 0; j < jsaArrayPrograms.length(); j++) {
                            // Empty program objects are skipped, so placeholder entries in a day's
                            // list produce no Program.
                            if (jsaArrayPrograms.getJSONObject(j).length() > 0) {
                                Program prgProgram = new Program();
                                // program_id arrives as a string and is parsed here. A non-numeric
                                // id throws and ends parsing of the whole grid.
                                prgProgram.setId(Integer.parseInt(jsaArrayPrograms.getJSONObject(j).getString("program_id")));
                                prgProgram.setProgram_name(jsaArrayPrograms.getJSONObject(j).getString("program_name").toUpperCase());
                                prgProgram.setHost_name(jsaArrayPrograms.getJSONObject(j).getString("host_name"));
                                prgProgram.setProgram_picture_small(jsaArrayPrograms.getJSONObject(j).getString("program_picture_small"));
                                prgProgram.setProgram_picture_medium(jsaArrayPrograms.getJSONObject(j).getString("program_picture_medium"));
                                prgProgram.setProgram_picture_big(jsaArrayPrograms.getJSONObject(j).getString("program_picture_big"));
                                prgProgram.setProgram_picture_xbig(jsaArrayPrograms.getJSONObject(j).getString("program_picture_xbig"));
                                prgProgram.setProgram_picture_xxbig(jsaArrayPrograms.getJSONObject(j).getString("program_picture_xxbig"));
                                prgProgram.setProgram_picture_xxxbig(jsaArrayPrograms.getJSONObject(j).getString("program_picture_xxxbig"));
                                prgProgram.setProgram_description(jsaArrayPrograms.getJSONObject(j).getString("program_description"));
                                prgProgram.setPosts_url(jsaArrayPrograms.getJSONObject(j).getString("posts_url"));
                                prgProgram.setProgram_days(jsaArrayPrograms.getJSONObject(j).getString("texto_horario"));
                                prgProgram.setType(jsaArrayPrograms.getJSONObject(j).getString("type"));
                                prgProgram.setTimezone(jsaArrayPrograms.getJSONObject(j).getString("timezone"));

                                JSONArray jsonArraySchedual = jsaArrayPrograms.getJSONObject(j).getJSONArray("schedual");
                                List<Schedual> schedualList = new ArrayList<Schedual>();
                                for (int sk = 0; sk < jsonArraySchedual.length(); sk++) {
                                    Schedual schedual = new Schedual();
                                    schedual.setProgram_days_int(jsonArraySchedual.getJSONObject(sk).getString("program_days_int"));
                                    schedual.setProgram_starts(jsonArraySchedual.getJSONObject(sk).getString("program_starts"));
                                    schedual.setProgram_ends(jsonArraySchedual.getJSONObject(sk).getString("program_ends"));
                                    schedualList.add(schedual);
                                    // Each schedule entry lists comma-separated day numbers. When
                                    // one of them equals this Day's number, that entry's start and
                                    // end become the program's hours for the day, and a later
                                    // matching entry overwrites an earlier one. Example: entries
                                    // "1,2" 08:00–10:00 and "2" 12:00–14:00 on day 2 leave
                                    // 12:00–14:00.
                                    String[] strDaysInt = schedual.getProgram_days_int().split(",");
                                    for (String strDay:strDaysInt) {
                                        if(Integer.parseInt(strDay) == day.getDay()){
                                            prgProgram.setProgram_hour_start(schedual.getProgram_starts());
                                            prgProgram.setProgram_hour_end(schedual.getProgram_ends());
                                        }
                                    }
                                }
                                prgProgram.setSchedual(schedualList);
                                prgProgram.setExpanded(false);
                                // Keeps only the text before the first |, so a schedule text A|B
                                // is shown as A.
                                if (prgProgram.getProgram_days().contains("|")) {
                                    prgProgram.setProgram_days(prgProgram.getProgram_days().substring(0, prgProgram.getProgram_days().indexOf("|")));
                                }
                                lstPrograms.add(prgProgram);
                            }
                        }
                        day.setPrograms(lstPrograms);
                        lstDays.add(day);
                    }
                } catch (Exception ex) {

                }
                // Success runs even when the body had no dayparting key, and it then carries an
                // empty list of days.
                dayParting.setDays(lstDays);
                if (IDayPartingResulInterface != null) {
                    IDayPartingResulInterface.Success(dayParting);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Failed gets the error body as JSON text. A failure with no body produces no
                // callback.
                if (IDayPartingResulInterface != null && errorResponse != null) {
                    IDayPartingResulInterface.Failed(errorResponse.toString());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }
        });
    }

    /**
     * Requests the now-playing record for the country's station id. Success is called only when
     * the body is a JSON object that has every listed key. A missing key skips the callback, and
     * Failed is never called here.
     */
    public static void GetNowPlayingContent(Country country, final NowPlayingResponseHandler handler) {
        // Created once per call and filled in by the callback. It is final so the anonymous
        // handler can reach it.
        final TrackContent trackContent = new TrackContent();
        String strURLNowPlaying = "http://api.now-playing.example/now_playing_api/now_playing/id_station/" + country.getCountry_id();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(strURLNowPlaying, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    trackContent.setId_station(response.getString("id_station"));
                    trackContent.setId_history(response.getString("id_history"));
                    trackContent.setTrack_title(response.getString("track_title"));
                    trackContent.setArtist_name(response.getString("artist_name"));
                    trackContent.setAlbum_title(response.getString("album_title"));
                    trackContent.setImage_url(response.getString("image_url"));
                    trackContent.setImage_url_md(response.getString("image_url_md"));
                    trackContent.setImage_url_hd(response.getString("image_url_hd"));
                    trackContent.setShort_share_text(response.getString("short_share_text"));
                    trackContent.setLong_share_text(response.getString("long_share_text"));
                    trackContent.setShare_url(response.getString("share_url"));

                    if (handler != null) {
                        handler.Success(trackContent);
                    }
                } catch (Exception ex) {

                }
            }
        });

    }

    /**
     * Maps a country code to a fixed encoded key by comparing strings. Any code not listed gets
     * the same value as MX, and a null code throws on equals.
     */
    public static String GetBase64BootstrapUrl(Country country) {
        return country.getCountry_code().equals("CL") ? "Q0NGTV9jb2NhLWNvbGFfQ0xfZXM=" : (country.getCountry_code().equals("PE") ? "Q0NGTV9jb2NhLWNvbGFfUEVfZXM=" : (country.getCountry_code().equals("AR") ? "Q0NGTV9jb2NhLWNvbGFfQVJfZXM=" :
                (country.getCountry_code().equals("CO") ? "Q0NGTV9jb2NhLWNvbGFfQ09fZXM=" : (country.getCountry_code().equals("EC") ? "Q0NGTV9jb2NhLWNvbGFfRUNfZXM=" : (country.getCountry_code().equals("MX") ? "Q0NGTV9jb2NhLWNvbGFfTVhfZXM=" : (country.getCountry_code().equals("BR") ? "Q0NGTV9jb2NhLWNvbGFfQlJfcHQ=" : (country.getCountry_code().equals("CL") ? "Q0NGTV9jb2NhLWNvbGFfQ0xfZXM=" : "Q0NGTV9jb2NhLWNvbGFfTVhfZXM=")))))));
    }

    /**
     * Reads a plain-text file line by line on a background thread, then parses the lines on the
     * main thread in onPostExecute.
     */
    private static class GetInformationShare extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... voids) {
            List<String> content = new ArrayList<String>();
            try {
                // A bad URL or an I/O error returns whatever lines were read before it, which may
                // be none.
                URL url = new URL(CCFMApplication.getServerHost() + "/redes/redes.txt");

                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

                try {
                    String str;
                    while ((str = in.readLine()) != null) {
                        content.add(str);
                    }
                } finally {
                    // Closing in finally releases the stream even when a read fails partway
                    // through.
                    in.close();
                }
                return content;
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            return content;
        }

        @Override
        protected void onPostExecute(List<String> s) {
            super.onPostExecute(s);
            // Expects at least four key=value lines in a fixed order: a link, a second link, a
            // user name and a hashtag. Each field takes the text between the first = and any
            // second =, so hashtag=radio gives radio. Fewer lines, or a line with no =, throws
            // before the listener is called.
            if (s.size() > 0) {
                try {
                    ShareData shareData = new ShareData();
                    shareData.setFacebook_link(s.get(0).split("=")[1]);
                    shareData.setTwitter_link(s.get(1).split("=")[1]);
                    shareData.setTwitter_user(s.get(2).split("=")[1]);
                    shareData.setHashtag(s.get(3).split("=")[1]);

                    if (objIShareInformation != null) {
                        objIShareInformation.Success(shareData);
                    }
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Callback pair for the country lookup. GetCountry only ever calls Success.
     */
    public interface IGetCountry {
        void Success(Country Country);

        void Failed(String ErrorMessage);
    }

    /**
     * Success receives either the parsed list of streams or a one-element list built from the
     * backup URL.
     */
    public interface IStreamingURLResult {
        void Success(List<StreamingURL> lstStreamingUrl);

        void Failed(String ErrorMessage);
    }

    /**
     * Success may carry a partial or empty grid when parsing stopped early.
     */
    public interface IDayPartingResult {
        void Success(DayParting dayParting);

        void Failed(String ErrorMessage);
    }

    /**
     * Only Success is called by GetNowPlayingContent.
     */
    public interface NowPlayingResponseHandler {
        void Success(TrackContent trackContent);

        void Failed(String ErrorMessage);
    }

    /**
     * Success is delivered on the main thread from the task's onPostExecute.
     */
    public interface IShareInformation {
        void Success(ShareData shareData);

        void Failed(String ErrorMessage);
    }

}
