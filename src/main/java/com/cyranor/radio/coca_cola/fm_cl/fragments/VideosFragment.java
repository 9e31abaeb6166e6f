/*
 * Starts the download in onCreate, before any view exists, and builds the list adapter in
 * onCreateView on the same title list, so the rows show whichever of the two finishes last. The
 * background task only reads lines; parsing and filling lstCodes and lstTitles happen in
 * onPostExecute on the main thread. A tap uses the row position to index both lists, tells the
 * host listener first and then starts PlayVideoActivity through the activity, so the result goes
 * to the host rather than to this fragment.
 */
package com.cyranor.radio.coca_cola.fm_cl.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.coca_cola.fm_cl.R;
import com.cyranor.radio.coca_cola.fm_cl.activities.PlayVideoActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Videos page: lists the lines of the server's videos file (code=<YouTube id>&title=<title>). A tap
 * tells the host, which pauses the radio, and opens the player.
 */
public class VideosFragment extends Fragment {

    private OnSelectedVideoListener selectedVideoListener;
    /**
     * lstCodes and lstTitles are parallel: index i in both is the same video, and they are only
     * ever appended together.
     */
    private List<String> lstCodes = new ArrayList<String>();
    private List<String> lstTitles = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    public VideosFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GetVideos().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        ListView lsvVideos = (ListView) view.findViewById(R.id.lsvVideos);
        // The adapter wraps lstTitles itself, so rows added later appear after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_video, R.id.txvVideoTitle, lstTitles);
        lsvVideos.setAdapter(adapter);
        lsvVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayVideo(position);
            }
        });
        return view;
    }

    private void PlayVideo(int position) {
        Intent intVideoIntent = new Intent(getActivity(), PlayVideoActivity.class);
        intVideoIntent.putExtra("YT_CLV", lstCodes.get(position));
        intVideoIntent.putExtra("YT_TITLE", lstTitles.get(position));
        intVideoIntent.putExtra("YT_TYPE", "V");
        // An empty share text means the player shows no share button.
        intVideoIntent.putExtra("YT_SHARE", "");
        if (selectedVideoListener != null) {
            // Called before the player starts so the host can pause the radio first.
            selectedVideoListener.PlayVideo();
        }
        // 654 is the request code the host sees in onActivityResult along with the player's result
        // code.
        getActivity().startActivityForResult(intVideoIntent, 654);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnSelectedVideoListener) {
            selectedVideoListener = (OnSelectedVideoListener) activity;
        }
    }

    /**
     * Each line is split on '&' into key=value fields; the value is the text after the field's
     * first '='. Lines without a code are skipped.
     */
    private class GetVideos extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> lstLines = new ArrayList<String>();
            // A read error ends the loop early and keeps the lines read so far; a failed
            // connection yields an empty list and so an empty page.
            try {
                // The host comes from CCFMApplication, so this needs the Application created.
                URL videosFileUrl = new URL(CCFMApplication.getServerHost() + "/videos/videos.txt");
                BufferedReader bReader = new BufferedReader(new InputStreamReader(videosFileUrl.openStream()));
                String strLine;
                while ((strLine = bReader.readLine()) != null) {
                    lstLines.add(strLine);
                }
                bReader.close();
            } catch (IOException e) {
            }
            return lstLines;
        }

        @Override
        protected void onPostExecute(List<String> lines) {
            super.onPostExecute(lines);
            for (String line : lines) {
                String code = "";
                String title = "";
                for (String field : line.split("&")) {
                    // Example: "code=abc&title=Hi=there" gives code abc and title "Hi=there",
                    // since only the first '=' splits; a field that starts with '=' has no key and
                    // is ignored.
                    int equals = field.indexOf('=');
                    if (equals > 0) {
                        String key = field.substring(0, equals);
                        if (key.equals("code")) code = field.substring(equals + 1);
                        if (key.equals("title")) title = field.substring(equals + 1);
                    }
                }
                if (!code.isEmpty()) {
                    lstCodes.add(code);
                    // A line with a code but no title is listed under its code.
                    lstTitles.add(title.isEmpty() ? code : title);
                }
            }
            // adapter is still null when the task ends before onCreateView; the rows then appear
            // when the adapter is built on the filled lists.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public interface OnSelectedVideoListener {
        void PlayVideo();
    }
}
