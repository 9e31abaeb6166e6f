package com.cyranor.radio.coca_cola.fm_cl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cyranor.radio.coca_cola.fm_cl.R;

/**
 * Video player: the YouTube embed page of the YT_CLV id in a WebView, under the YT_TITLE title.
 * A non-empty YT_SHARE text adds a share button. Finishing returns result 687, on which the
 * streaming screens restore the radio they paused for the video.
 */
public class PlayVideoActivity extends ActionBarActivity {

    private WebView wbvVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        final String strShare = getIntent().getStringExtra("YT_SHARE");
        ((TextView) findViewById(R.id.txvVideoTitle)).setText(getIntent().getStringExtra("YT_TITLE"));

        wbvVideo = (WebView) findViewById(R.id.wbvVideo);
        wbvVideo.getSettings().setJavaScriptEnabled(true);
        wbvVideo.setWebViewClient(new WebViewClient());
        wbvVideo.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("YT_CLV"));

        Button btnShare = (Button) findViewById(R.id.btnShareVideo);
        if (strShare != null && !strShare.isEmpty()) {
            btnShare.setVisibility(View.VISIBLE);
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent innSendIntent = new Intent(Intent.ACTION_SEND);
                    innSendIntent.putExtra(Intent.EXTRA_TEXT, strShare);
                    innSendIntent.setType("text/plain");
                    startActivity(innSendIntent);
                }
            });
        }
    }

    @Override
    public void finish() {
        setResult(687);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the video's sound before the radio resumes.
        wbvVideo.destroy();
        super.onDestroy();
    }
}
