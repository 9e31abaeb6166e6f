/*
 * Loads a URL given to newInstance into a JavaScript-enabled WebView, keeping the WebView hidden
 * until a page finishes. The WebViewClient starts a frame-animation loader on each page start, and
 * stops and releases it on each page finish. Each time a pager marks the page visible, it logs a
 * screen view and a timed event named after the URL.
 */
package com.cyranor.radio.coca_cola.fm_cl.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WebappFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebappFragment extends Fragment
{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";

    private String mParam1;
    private String mParam2;

    /**
     * Read from the arguments in onCreate, which runs before onCreateView, so SetupWebView sees
     * it.
     */
    private String url;

    private Tracker googleAnalyticsTracker;

    private WebView webViewApp;

    private ImageView imgLoader;
    /**
     * Holds the running loader animation from ShowLoader until onPageFinished. The null check
     * there makes a second finish, or a finish with no matching start, skip the stop.
     */
    AnimationDrawable loaderAnimationDrawable;

    RelativeLayout layoutLoader;

    ViewGroup view;

    public WebappFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param stringUrl Parameter 1.
     * @return A new instance of fragment WebappFragment.
     */
    public static WebappFragment newInstance(String stringUrl)
    {
        WebappFragment fragment = new WebappFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, stringUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            url = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment

        view = (ViewGroup) inflater.inflate(R.layout.fragment_webapp, container, false);

        webViewApp = (WebView) view.findViewById(R.id.webViewApp);

        // Hidden until onPageFinished, so only the loader area shows during the first load.
        webViewApp.setVisibility(View.INVISIBLE);

        imgLoader = (ImageView)view.findViewById(R.id.imgLoader);
        layoutLoader = (RelativeLayout)view.findViewById(R.id.layoutLoader);
        layoutLoader.setVisibility(View.VISIBLE);

        SetupWebView();

        return view;
    }

    private void SetupWebView()
    {
        webViewApp.getSettings().setJavaScriptEnabled(true);
        // The client is attached before loadUrl so the start and finish callbacks also fire for
        // the first load.
        webViewApp.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                imgLoader.setVisibility(View.INVISIBLE);

                webViewApp.setVisibility(View.VISIBLE);

                if(loaderAnimationDrawable != null)
                {
                    loaderAnimationDrawable.stop();
                    loaderAnimationDrawable = null;

                    // Clearing the background drops the finished drawable, so the next ShowLoader
                    // installs and starts a new one.
                    imgLoader.setBackground(null);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);

                ShowLoader();
            }
        });

        webViewApp.loadUrl(url);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // FRAGMENTO ESTA VISIBLE (url is null until onCreate, as a pager may call this first)
        if(isVisibleToUser && url != null && !url.isEmpty())
        {
            CCFMApplication application = (CCFMApplication)getActivity().getApplication();

            googleAnalyticsTracker = application.getTracker(CCFMApplication.TrackerName.APP_TRACKER);

            googleAnalyticsTracker.setScreenName("Webapp "+url);
            googleAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());

            FlurryAgent.logEvent("Webapp "+url, true);
        }
    }

    private void ShowLoader()
    {
        imgLoader.setVisibility(View.VISIBLE);

        imgLoader.setBackgroundResource(R.drawable.frame_animation_loader);
        // getBackground returns the drawable that setBackgroundResource just installed, and the
        // cast holds only while that resource is a frame animation.
        loaderAnimationDrawable = (AnimationDrawable)imgLoader.getBackground();
        loaderAnimationDrawable.start();
    }
}
