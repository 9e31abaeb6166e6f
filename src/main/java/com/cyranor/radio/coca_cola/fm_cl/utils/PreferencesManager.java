package com.cyranor.radio.coca_cola.fm_cl.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyranor.radio.businesslayer.Country;
import com.google.gson.Gson;

/**
 * Singleton over one private preferences file named by _TAG_PREFERENCES. Every accessor reopens
 * that file from the Context it is given and keeps it in preferences, so the field always holds
 * the file from the most recent call.
 */
public class PreferencesManager
{

    /**
     * Created by the first getInstance call and kept in this static field from then on.
     */
    private static PreferencesManager instance = null;
    private SharedPreferences preferences;

    //
    // Private variables
    //

    private String _TAG_PREFERENCES = "_DEFAULT_VALUES";
    /**
     * These strings are the keys inside the preferences file. Changing one, or _TAG_PREFERENCES,
     * leaves values already saved under the old name unreachable.
     */
    private String _TAG_DEFAULT_COUNTRY = "_DEFAULT_COUNTRY";
    private String _TAG_PARSE_SUBSCRIPTION = "_PARSE_SUBSCRIPTION";
    private String _KEY_PARSE_URI = "_KEY_PARSE_URI";
    private String _KEY_PARSE_PARAMETERS = "_KEY_PARSE_PARAMETERS";
    private String _KEY_CONNECTION_COOKIES = "_KEY_CONNECTION_COOKIES";

    /**
     * RateDialog resets the launch count and first-launch date to 0, which is also the default
     * read when they were never set.
     */
    private String _LAUNCH_COUNT = "_LAUNCH_COUNT";
    private String _RATE_APP = "_RATE_APP";
    private String _DATE_FIRST_LAUNCH = "_DATE_FIRST_LAUNCH";
    private String _URL_STREAMING_BACKUP = "_URL_STREAMING_BACKUP";



    //
    // Private constructor
    //
    private PreferencesManager()
    {
    }

    //
    // Public method to retrieve a unique instance of this class
    //

    public static PreferencesManager getInstance()
    {

        if(instance == null)
        {
            instance = new PreferencesManager();
        }

        //
        // Return instance
        //
        return instance;

    }

    //
    // Method designed to retrieve country from preferences file
    //

    public Country getDefaultCountry(Context pContext)
    {

        // Stays null when no country has been saved.
        Country countryObject = null;

        //
        // Retrieve preferences
        //

        preferences = pContext.getSharedPreferences(_TAG_PREFERENCES, Context.MODE_PRIVATE);
        String countryJson = preferences.getString( _TAG_DEFAULT_COUNTRY, "");

        //
        // Transform json back to object
        //

        if(countryJson != "")
        {

            Gson gson = new Gson();
            // Gson rebuilds the Country from the JSON that setDefaultCountry wrote, matching by
            // field name. A Country field renamed after saving will not be filled from older JSON.
            countryObject = gson.fromJson(countryJson, Country.class);

        }

        //
        // Return country
        //

        return countryObject;

    }

    //
    // Method designed to save selected country in preferences file
    //

    public void setDefaultCountry(Context pContext, Country pCountry)
    {

        preferences = pContext.getSharedPreferences(_TAG_PREFERENCES, Context.MODE_PRIVATE);

        //
        // Create Gson object aimed to transform object to Json
        //

        Gson gson = new Gson();
        // A null country is written as the JSON text "null", which Gson reads back as null.
        String jsonCountry = gson.toJson(pCountry);

        SharedPreferences.Editor e = preferences.edit();
        e.putString(_TAG_DEFAULT_COUNTRY,  jsonCountry);
        // commit writes synchronously on the calling thread, so the value is on disk when this
        // method returns.
        e.commit();

    }


    //
    // Method designed to know if user is already subscribe in parse
    //

    public boolean isDeviceSubscribedInParse(Context pContext)
    {

        preferences = pContext.getSharedPreferences(_TAG_PREFERENCES, Context.MODE_PRIVATE);

        // Reads false until setParseSubscribed(true) has been committed.
        return preferences.getBoolean( _TAG_PARSE_SUBSCRIPTION, false);

    }

    //
    // Method designed to update preferences and set subscription either to true or false
    //

    public void setParseSubscribed(Context pContext, boolean pSubscribed)
    {

        preferences = pContext.getSharedPreferences(_TAG_PREFERENCES, Context.MODE_PRIVATE);

        //
        // Update in preferences
        //

        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(_TAG_PARSE_SUBSCRIPTION, pSubscribed);
        e.commit();

    }

    //
    // Method designed to store uri to fetch information from parse
    //

    public void setUriParse(Context context, String uri)
    {

        //
        // Retrieve shared preferences
        //

        preferences = context.getSharedPreferences(_TAG_PREFERENCES ,Context.MODE_PRIVATE);

        //
        // Update value
        //

        SharedPreferences.Editor editor = preferences.edit();
        // The stored value goes through Security.encrypt, and getUriParse passes it through
        // Security.decrypt. Both sides must change together, or previously saved values become
        // unreadable.
        editor.putString(_KEY_PARSE_URI, Security.encrypt(uri));
        editor.commit();


    }

    //
    // Method designed to retrieve uri to fetch information from parse
    //

    public String getUriParse(Context contexto)
    {

        //
        // Retrieve shared preferences
        //

        preferences = contexto.getSharedPreferences(_TAG_PREFERENCES ,Context.MODE_PRIVATE);

        //
        // Retrieve value
        //

        String uriParse =  Security.decrypt(preferences.getString(_KEY_PARSE_URI, ""));

        //
        // Return value
        //

        return uriParse;

    }

    //
    // Method designed to store parameters to connect to parse
    //

    public void setParametersParse(Context context, String parameters)
    {

        //
        // Retrieve shared preferences
        //

        preferences = context.getSharedPreferences(_TAG_PREFERENCES ,Context.MODE_PRIVATE);

        //
        // Update value
        //

        SharedPreferences.Editor editor = preferences.edit();
        // Stored with the same Security.encrypt scheme. getParametersParse decrypts it and passes
        // "" to decrypt when nothing was saved.
        editor.putString(_KEY_PARSE_PARAMETERS, Security.encrypt(parameters));
        editor.commit();

    }

    //
    // Method designed to retrieve parameters to connect to parse
    //

    public String getParametersParse(Context contexto)
    {

        //
        // Retrieve shared preferences
        //

        preferences = contexto.getSharedPreferences(_TAG_PREFERENCES ,Context.MODE_PRIVATE);

        //
        // Retrieve value
        //

        String parametersParse =  Security.decrypt(preferences.getString(_KEY_PARSE_PARAMETERS, ""));

        //
        // Return value
        //

        return parametersParse;

    }

    //
    // Method designed to update connection cookies
    //

    public void setConnectionCookies(Context context, String cookies)
    {

        //
        // Retrieve shared preferences
        //

        preferences = context.getSharedPreferences(_TAG_PREFERENCES, Context.MODE_PRIVATE);

        //
        // Update value
        //

        SharedPreferences.Editor editor = preferences.edit();
        // Stored with the same Security.encrypt scheme. getConnectionCookies decrypts it and
        // passes "" to decrypt when nothing was saved.
        editor.putString(_KEY_CONNECTION_COOKIES, Security.encrypt(cookies));
        editor.commit();

    }

    //
    // Method designed to retrieve connection cookies
    //

    public String getConnectionCookies(Context contexto)
    {

        //
        // Retrieve shared preferences
        //

        preferences = contexto.getSharedPreferences(_TAG_PREFERENCES, Context.MODE_PRIVATE);

        //
        // Retrieve value
        //

        String connectionCookies = Security.decrypt(preferences.getString(_KEY_CONNECTION_COOKIES, ""));

        //
        // Return value retrieved
        //

        return connectionCookies;

    }


    //
    // Method designed to set launch count
    //

    public void setLaunchCount(Context pContext, Long pLaunchCount)
    {

        //
        // Retrieve shared preferences
        //

        preferences = pContext.getSharedPreferences(_TAG_PREFERENCES, Context.MODE_PRIVATE);

        //
        // Update value
        //

        SharedPreferences.Editor editor = preferences.edit();
        // pLaunchCount is unboxed for putLong, so a null Long throws NullPointerException.
        editor.putLong(_LAUNCH_COUNT, pLaunchCount);
        editor.commit();

    }

    //
    // Method designed to get launch count
    //

    public Long getLaunchCount(Context pContext)
    {

        //
        // Retrieve shared preferences
        //

        preferences = pContext.getSharedPreferences(_TAG_PREFERENCES, Context.MODE_PRIVATE);

        //
        // Retrieve launch count
        //

        Long launchCount =  preferences.getLong(_LAUNCH_COUNT,0L);

        //
        // Return value retrieved
        //

        return launchCount;

    }


    //
    // Method designed to set shown rate app
    //

    public void setRateApp(Context pContext, Boolean pRateApp)
    {

        //
        // Retrieve shared preferences
        //

        preferences = pContext.getSharedPreferences(_TAG_PREFERENCES, Context.MODE_PRIVATE);

        //
        // Update value
        //

        SharedPreferences.Editor editor = preferences.edit();
        // pRateApp is unboxed for putBoolean, so a null Boolean throws NullPointerException. Both
        // "rate" and "no thanks" in RateDialog set this to true.
        editor.putBoolean(_RATE_APP, pRateApp);
        editor.commit();

    }

    //
    // Method designed to get shown rate app
    //

    public Boolean getRateApp(Context pContext)
    {

        //
        // Retrieve shared preferences
        //

        preferences = pContext.getSharedPreferences(_TAG_PREFERENCES, Context.MODE_PRIVATE);

        //
        // Retrieve rate app flag
        //

        Boolean rateApp =  preferences.getBoolean(_RATE_APP, false);

        //
        // Return value retrieved
        //

        return rateApp;

    }

    //
    // Method designed to set date first lauch
    //

    public void setDateFirstLaunch(Context pContext, Long pDateFirstLaunch)
    {

        //
        // Retrieve shared preferences
        //

        preferences = pContext.getSharedPreferences(_TAG_PREFERENCES, Context.MODE_PRIVATE);

        //
        // Update value
        //

        SharedPreferences.Editor editor = preferences.edit();
        // pDateFirstLaunch is unboxed here, so null throws. 0 means the same as never set, because
        // getDateFirstLaunch also defaults to 0.
        editor.putLong(_DATE_FIRST_LAUNCH, pDateFirstLaunch);
        editor.commit();

    }

    //
    // Method designed to get date first launch
    //

    public Long getDateFirstLaunch(Context pContext)
    {

        //
        // Retrieve shared preferences
        //

        preferences = pContext.getSharedPreferences(_TAG_PREFERENCES, Context.MODE_PRIVATE);

        //
        // Retrieve date first launch
        //

        Long dateFirstLaunch =  preferences.getLong(_DATE_FIRST_LAUNCH,0L);

        //
        // Return value retrieved
        //

        return dateFirstLaunch;

    }

    //
    // Method designed to  get  url backup streaming
    //

    public String getUrlBackUp(Context pContext)
    {

        //
        // Retrieve shared preferences
        //

        preferences = pContext.getSharedPreferences(_TAG_PREFERENCES, Context.MODE_PRIVATE);

        //
        // Retrieve backup url
        //

        String urlBack =  preferences.getString(_URL_STREAMING_BACKUP,"http://radio-stream.example:8000/chile.stream.http.48k");

        //
        // Return value retrieved
        //

        return urlBack;

    }



}
