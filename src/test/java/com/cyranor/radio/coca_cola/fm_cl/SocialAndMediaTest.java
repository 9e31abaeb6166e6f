/*
 * Robolectric tests for the social feed page and the now-playing carousel, comment posting, the
 * video and hangout pages, the webapp page, and the terms and privacy links, on phone and tablet
 * layouts. Most tests open the streaming screen through AppHost and step the main looper with
 * run() until lists or texts fill. They then compare the screen with seed files under
 * stubs/server/data, read through data(), comments() and field(). Two tests start a loopback
 * server with serve() and install a ProxySelector built from it, and restore the previous selector
 * in finally. Comments from other listeners are posted with post().
 */
package com.cyranor.radio.coca_cola.fm_cl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyranor.radio.AppHost;
import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.businesslayer.Feed;
import com.cyranor.radio.coca_cola.fm_cl.activities.PlayVideoActivity;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingActivity;
import com.cyranor.radio.coca_cola.fm_cl.activities.StreamingTabletActivity;
import com.cyranor.radio.coca_cola.fm_cl.activities.WebappActivity;
import com.cyranor.radio.coca_cola.fm_cl.fragments.HangoutsSmartphoneFragment;
import com.cyranor.radio.coca_cola.fm_cl.fragments.SocialFeedFragment;
import com.cyranor.radio.coca_cola.fm_cl.fragments.StreamingFragment;
import com.cyranor.radio.coca_cola.fm_cl.fragments.WebappFragment;
import com.cyranor.radio.coca_cola.fm_cl.services.StreamingService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Social feed, post a comment, videos, hangout, webapps, terms and privacy. */
@RunWith(RobolectricTestRunner.class)
public class SocialAndMediaTest extends AppHost {
    private static final String TABLET = "sw600dp-w1024dp-h600dp-large-land";

    @Test
    public void feedShowsCommentsAndPullAddsNewOnes() throws Exception {
        Activity screen = openStreamingScreen();
        TextView carousel = (TextView) screen.findViewById(R.id.txvFeedAuthorName);
        // The carousel fills once the comments have loaded, so a non-empty author name shows the
        // feed data is in.
        for (int i = 0; i < 50 && carousel.getText().length() == 0; i++) {
            run(1);
        }
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        ListView list = feed(screen);
        List<String> names = names(list);
        assertTrue(carousel.getText().toString(), names.contains(carousel.getText().toString()));
        String parent = null, tw = null;
        // Seed rows are in feed order. A row whose author id starts with ">" is a reply and must
        // be listed right after its parent, the last row without ">". The first author whose id,
        // with ">" removed, starts with "TW-" is kept to check one row in detail.
        for (String[] row : comments()) {
            String name = row[1];
            assertTrue(name, names.contains(name));
            if (row[0].startsWith(">")) {
                assertEquals(names.indexOf(parent) + 1, names.indexOf(name));
            } else {
                parent = name;
            }
            if (tw == null && row[0].replace(">", "").startsWith("TW-")) {
                tw = name;
            }
        }
        // Builds the row view from the adapter, so the row does not need to be on screen.
        View row = list.getAdapter().getView(names.indexOf(tw), null, list);
        assertEquals(tw, text(row, R.id.txvRSFName));
        // The date is shown as "yyyy / MM / dd" and then, after one or more spaces, a 24-hour
        // "HH:mm".
        assertTrue(text(row, R.id.txvRSFDateTime).matches("\\d{4} / \\d\\d / \\d\\d +\\d\\d:\\d\\d"));
        // The list row shows the message with its HTML tags removed.
        assertFalse(text(row, R.id.txvRSFMessage).contains("<"));
        assertEquals(R.drawable.t_tw_feed, shadowOf(((ImageView) row.findViewById(R.id.imgUserFeedSocial)).getDrawable()).getCreatedFromResId());
        ImageView avatar = (ImageView) row.findViewById(R.id.imgCirclePictureAuthor);
        // Avatars load in the background. loaded() counts a drawable as loaded only when it is a
        // bitmap other than the default no-picture image.
        for (int i = 0; i < 50 && !loaded(avatar.getDrawable()); i++) {
            run(1);
        }
        assertTrue(loaded(avatar.getDrawable()));

        // Two listeners comment meanwhile: a pull shows both, newest on top; another pull adds nothing.
        int count = list.getAdapter().getCount();
        post("Primero desde otra app");
        post("Segundo desde otra app");
        pull(list);
        for (int i = 0; i < 50 && list.getAdapter().getCount() == count; i++) {
            run(1);
        }
        assertEquals(count + 2, list.getAdapter().getCount());
        // The stored Feed keeps the HTML body. The two new comments come first, newest first.
        assertEquals(Arrays.asList("<p>Segundo desde otra app</p>", "<p>Primero desde otra app</p>"),
                Arrays.asList(((Feed) list.getAdapter().getItem(0)).getMessage(), ((Feed) list.getAdapter().getItem(1)).getMessage()));
        // A second pull with nothing new must leave the count unchanged, so comments already shown
        // are not added again.
        pull(list);
        run(10);
        assertEquals(count + 2, list.getAdapter().getCount());
    }

    /** A phone whose feed page is already on screen when the first comments arrive shows them there. */
    @Test
    public void feedOnScreenDuringItsFirstLoadShowsTheComments() throws Exception {
        launch();
        for (int i = 0; i < 300 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            run(1);
        }
        // The activity is only created here, so the pager can be set to the feed page before
        // start() and before the first comments arrive.
        ActivityController<StreamingActivity> streaming = Robolectric.buildActivity(StreamingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
        ((ViewPager) streaming.get().findViewById(R.id.pager)).setCurrentItem(2);
        run(1); // starts the app's services, as AppHost.start does before the screen starts
        Activity screen = streaming.start().postCreate(null).resume().visible().get();
        assertTrue(names(feed(screen)).contains(comments().get(0)[1]));
    }

    /** The carousel under the disc shows each comment in turn and starts over after the last, not after fifteen turns. */
    @Test
    public void carouselShowsEveryCommentAndStartsOver() throws Exception {
        TextView carousel = (TextView) openStreamingScreen().findViewById(R.id.txvFeedAuthorName);
        for (int i = 0; i < 50 && carousel.getText().length() == 0; i++) {
            run(1);
        }
        String last = carousel.getText().toString();
        List<String> shown = new ArrayList<String>();
        List<Integer> at = new ArrayList<Integer>();
        // Steps the main looper 100 ms at a time, up to 800 steps or 80 s. It records each new
        // author and the step at which it appeared. It stops once at least three were seen and the
        // latest equals the first, meaning the carousel wrapped.
        for (int i = 0; i < 800 && (shown.size() < 3 || !shown.get(0).equals(last)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!carousel.getText().toString().equals(last)) {
                shown.add(last = carousel.getText().toString());
                at.add(i);
            }
        }
        // The shortest gap between changes is taken as one turn. The whole cycle, from the first
        // change to the wrap, must span at most ten turns. Example: with a 30-step turn, the wrap
        // must come within 300 steps.
        int turn = Integer.MAX_VALUE;
        for (int k = 1; k < at.size(); k++) {
            turn = Math.min(turn, at.get(k) - at.get(k - 1));
        }
        // Confirms the loop ended by wrapping rather than by running out of steps.
        assertEquals(shown.get(0), last);
        assertTrue(shown + " " + at, at.get(at.size() - 1) - at.get(0) <= 10 * turn);
        for (String[] row : comments()) {
            assertTrue(row[1], shown.contains(row[1]));
        }
    }

    @Test
    public void postCommentFromPhone() throws Exception {
        Activity screen = openStreamingScreen();
        View overlay = screen.findViewById(R.id.rltNewFeedContainer);
        // The carousel's button opens the composer; cancel closes it.
        screen.findViewById(R.id.imbNewComment).performClick();
        run(3);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        screen.findViewById(R.id.btnCancelNewFeed).performClick();
        run(5);
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        ListView list = feed(screen);
        ViewGroup parent = (ViewGroup) overlay.getParent();
        // The overlay's previous sibling in its parent is the other way into the composer, used
        // here after the feed page is shown.
        parent.getChildAt(parent.indexOfChild(overlay) - 1).performClick();
        run(3);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        sendComment(screen, list, "Saludos desde el teléfono");
    }

    @Test
    @Config(qualifiers = TABLET)
    public void postCommentFromTablet() throws Exception {
        // No collection id is stored before the screen opens. The test then requires the feed to
        // fill and a post to go through anyway.
        CCFMApplication.setCollectionId(null);
        Activity screen = openStreamingScreen();
        ListView list = feed(screen);
        assertTrue(names(list).contains(comments().get(0)[1]));
        View overlay = screen.findViewById(R.id.rltNewFeedContainer);
        // Opens, cancels and opens again. Each click on imgWritePost must show the overlay and
        // each cancel must hide it.
        for (int id : new int[] {R.id.imgWritePost, R.id.btnCancelNewFeed, R.id.imgWritePost}) {
            screen.findViewById(id).performClick();
            run(5);
            assertEquals(id == R.id.imgWritePost ? View.VISIBLE : View.INVISIBLE, overlay.getVisibility());
        }
        sendComment(screen, list, "Saludos desde la tablet");
    }

    @Test
    public void videoPausesRadioAndItsEndResumesIt() throws Exception {
        playVideo(openStreamingScreen(), R.id.pager, 3);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void videoPausesRadioAndItsEndResumesItOnTablet() throws Exception {
        playVideo(openStreamingScreen(), R.id.vprPagerTablet, 3);
    }

    @Test
    public void hangoutShowsItsTitleAndTimesPlaysAndShares() throws Exception {
        Activity screen = openStreamingScreen();
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(4);
        // The page shows the last hangout in the file.
        String[] lines = data("www/hangout/hangout.txt");
        String line = lines[lines.length - 1], start = field(line, "start"), end = field(line, "end");
        TextView title = (TextView) screen.findViewById(R.id.txvHangoutName);
        for (int i = 0; i < 50 && title.getText().length() == 0; i++) {
            run(1);
        }
        assertEquals(field(line, "title"), title.getText().toString());
        assertEquals(screen.getString(R.string.CCFM) + " " + CCFMApplication.getCurrentCountry().getCountry_name(), text(screen, R.id.txvHangoutRegion));
        // Times show the last five characters of the field with '-' turned into ':' and " hrs."
        // appended. Example: a value ending "20-30" shows "20:30 hrs.".
        assertEquals(start.substring(start.length() - 5).replace("-", ":") + " hrs.", text(screen, R.id.txvHangoutStarts));
        assertEquals(end.substring(end.length() - 5).replace("-", ":") + " hrs.", text(screen, R.id.txvHangoutEnds));

        // The radio must be playing first, so that the pause on play can be seen.
        waitUntilPlaying();
        screen.findViewById(R.id.imgHangoutPlay).performClick();
        assertFalse(StreamingService.getInstance().isPlaying());
        ShadowActivity.IntentForResult player = shadowOf(screen).getNextStartedActivityForResult();
        // Only the low 16 bits are compared. The support library keeps a request code started
        // through a fragment in those bits.
        assertEquals(654, player.requestCode & 0xffff);
        assertEquals(PlayVideoActivity.class.getName(), player.intent.getComponent().getClassName());
        assertEquals(field(line, "code"), player.intent.getStringExtra("YT_CLV"));
        assertEquals("H", player.intent.getStringExtra("YT_TYPE"));
        assertEquals(title.getText().toString(), player.intent.getStringExtra("YT_TITLE"));

        screen.findViewById(R.id.imgShare).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(player.intent.getStringExtra("YT_SHARE"), share.getStringExtra(Intent.EXTRA_TEXT));
        // The share text holds the title followed by a space and ends with the watch address of
        // the hangout's code.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(title.getText() + " ")
                && share.getStringExtra(Intent.EXTRA_TEXT).endsWith("watch?v=" + field(line, "code")));
    }

    /** A pager may mark the page visible before creating it; with no hangout known, share does nothing. */
    @Test
    public void hangoutPageShownBeforeItsViewsAndShareWithoutHangout() throws Exception {
        FragmentActivity screen = (FragmentActivity) openStreamingScreen();
        // Clears the hangout data, so the share below has no hangout to share.
        CCFMApplication.setHangoutInformation(null);
        HangoutsSmartphoneFragment page = HangoutsSmartphoneFragment.newInstance("", "");
        // The visible hint is set before the fragment is added. The page therefore hears it before
        // its views exist, and must still animate the share icon once they are created.
        page.setUserVisibleHint(true);
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertNotNull(page.getView().findViewById(R.id.imgShare).getAnimation());
        // Drops the activity starts recorded so far, so the assertion sees only what the share
        // click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        page.getView().findViewById(R.id.imgShare).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void hangoutPageOnTabletHearsProfileChanges() throws Exception {
        // The tablet activity must have wired the hangout fragment's communicator during setup.
        assertNotNull(((StreamingTabletActivity) openStreamingScreen()).hangoutsFragmentCommunicator);
    }

    @Test
    public void webappPageTermsAndPrivacyLoadTheirUrls() throws Exception {
        Activity screen = openStreamingScreen();
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(5);
        run(2);
        assertEquals(field(data("www/webapp/webapp.txt")[0], "url"), shadowOf((WebView) screen.findViewById(R.id.webViewApp)).getLastLoadedUrl());

        screen.findViewById(R.id.btnTerms).performClick();
        run(5);
        assertLoads(shadowOf(screen).getNextStartedActivity(), "www/terminos/terms.txt");
        screen.findViewById(R.id.btnPrivacy).performClick();
        run(5);
        assertLoads(shadowOf(screen).getNextStartedActivity(), "www/privacidad/privacy.txt");
    }

    @Test
    @Config(qualifiers = TABLET)
    public void webappTabTermsAndPrivacyOpenTheWebScreenOnTablet() throws Exception {
        Activity screen = openStreamingScreen();
        String webapp = data("www/webapp/webapp.txt")[0];
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0);
        // The tablet has a top tab whose text is the webapp's title. Clicking it starts
        // WebappActivity with the URL instead of showing a page.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(field(webapp, "title"))) {
                tabs.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(field(webapp, "url"), intent.getStringExtra("WEBAPP_URL"));
        assertEquals(field(webapp, "url"), shadowOf((WebView) start(WebappActivity.class, intent).get().findViewById(R.id.wbvWebapp)).getLastLoadedUrl());
        shadowOf(screen).clickMenuItem(R.id.action_terms);
        assertLoads(shadowOf(screen).getNextStartedActivity(), "www/terminos/terms.txt");
        shadowOf(screen).clickMenuItem(R.id.action_privacy);
        assertLoads(shadowOf(screen).getNextStartedActivity(), "www/privacidad/privacy.txt");
    }

    /** A pager may mark the page visible before creating it. */
    @Test
    public void webappPageShownBeforeItIsCreatedLoadsItsUrl() throws Exception {
        String url = field(data("www/webapp/webapp.txt")[0], "url");
        WebappFragment page = WebappFragment.newInstance(url);
        page.setUserVisibleHint(true);
        // A plain FragmentActivity is enough as host, so this runs without the app's screens.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(url, shadowOf((WebView) page.getView().findViewById(R.id.webViewApp)).getLastLoadedUrl());
    }

    /** Terms and privacy addresses with a query ('=' in the value) reach the web screen whole. */
    @Test
    public void termsAndPrivacyAddressesKeepTheirQuery() throws Exception {
        Map<String, String> files = new HashMap<String, String>();
        // The values hold a second '=' inside their query. The whole value must still reach the
        // web screen, which a split at every '=' would cut.
        files.put("/terminos/terms.txt", "terms=http://files.radio-app.example/terminos/terms.html?lang=es");
        files.put("/privacidad/privacy.txt", "privacy=http://files.radio-app.example/privacidad/privacy.html?lang=es");
        HttpServer server = serve(files);
        ProxySelector direct = ProxySelector.getDefault();
        try {
            ProxySelector.setDefault(selector(files, server.getAddress(), direct));
            Activity screen = openStreamingScreen();
            screen.findViewById(R.id.btnTerms).performClick();
            run(5);
            assertEquals("http://files.radio-app.example/terminos/terms.html?lang=es", shadowOf(screen).getNextStartedActivity().getStringExtra("WEBAPP_URL"));
            screen.findViewById(R.id.btnPrivacy).performClick();
            run(5);
            assertEquals("http://files.radio-app.example/privacidad/privacy.html?lang=es", shadowOf(screen).getNextStartedActivity().getStringExtra("WEBAPP_URL"));
        } finally {
            ProxySelector.setDefault(direct);
            server.stop(0);
        }
    }

    /** Both parsers of the comments (the feed page and the now-playing carousel) read the bootstrap alike. */
    @Test
    public void feedParserReadsNetworksRepliesAndSkipsUnknownAuthors() throws Exception {
        // Comment 1 (FB) has reply 2 (TW) and is kept with it. Comment 3's author has no record,
        // so it is dropped together with its reply 4. Comment 5's author has an empty name and is
        // dropped. Comment 6 (GP) is kept. Comment 7 has no body or date and is dropped. Comment 8
        // has an id with no network prefix and is kept. The expected ids are therefore 1, 2, 6, 8.
        JSONArray content = new JSONArray()
                .put(comment("1", "FB-111@c.example", "<p>Hola <b>todos</b></p>", 1400000000L).put("childContent", new JSONArray()
                        .put(comment("2", "TW-tw_user@c.example", "<p>Respuesta</p>", 1400000060L))))
                .put(comment("3", "FB-404@c.example", "<p>Sin autor</p>", 1400000100L).put("childContent", new JSONArray()
                        .put(comment("4", "GP-9@c.example", "<p>Respuesta perdida</p>", 1400000110L))))
                .put(comment("5", "TW-blank@c.example", "<p>Sin nombre</p>", 1400000120L))
                .put(comment("6", "GP-9@c.example", "<p>Google</p>", 1400000130L))
                .put(new JSONObject().put("content", new JSONObject().put("id", "7").put("authorId", "FB-111@c.example")))
                .put(comment("8", "oyente@c.example", "<p>Otro</p>", 1400000140L));
        JSONObject authors = new JSONObject();
        String[][] people = {{"FB-111", "Ana"}, {"TW-tw_user", "Tomás"}, {"TW-blank", ""}, {"GP-9", "Gabi"}, {"oyente", "Pía"}};
        for (String[] person : people) {
            // Every author record gets the same avatar. An avatar other than this one, like the TW
            // reply's, must therefore come from the author id and not from the record.
            authors.put(person[0] + "@c.example", new JSONObject().put("id", person[0] + "@c.example").put("displayName", person[1]).put("avatar", "http://avatars.io/twitter/pia"));
        }
        List<Feed> page = new ArrayList<Feed>(), carousel = new ArrayList<Feed>();
        new SocialFeedFragment().GetRecurringComments(content, page, authors);
        StreamingFragment.newInstance().GetRecurringComments(content, carousel, authors);
        for (List<Feed> feeds : Arrays.asList(page, carousel)) {
            List<String> ids = new ArrayList<String>(), types = new ArrayList<String>(), avatars = new ArrayList<String>();
            for (Feed feed : feeds) {
                ids.add(feed.getId());
                types.add(feed.getAuthor().getSocialNetworkType());
                avatars.add(feed.getAuthor().getAvatar());
            }
            assertEquals(Arrays.asList("1", "2", "6", "8"), ids);
            assertEquals(Arrays.asList("FB", "TW", "GP", null), types);
            // The FB, TW and GP avatars are built from the part of the id after the prefix. The
            // unprefixed author keeps its record's avatar, and its network type is null.
            assertEquals(Arrays.asList("https://graph.facebook.com/111/picture?type=large", "http://avatars.io/twitter/tw_user?size=large",
                    "https://www.googleapis.com/plus/v1/people/9?fields=image&key=YOUR_GOOGLE_API_KEY", "http://avatars.io/twitter/pia"), avatars);
            assertEquals("Tomás", feeds.get(1).getAuthor().getDisplayName());
            // The feed page shows a 24-hour time; the carousel keeps its own format.
            assertEquals(new SimpleDateFormat("yyyy / MM / dd     HH:mm").format(new Date(1400000060000L)), feeds.get(1).getDate());
        }
        assertEquals("<p>Hola <b>todos</b></p>", page.get(0).getMessage());
        // The carousel strips the HTML from the message, while the page keeps it.
        assertEquals("Hola todos", carousel.get(0).getMessage().trim());
    }

    /** An empty hangout or webapp file leaves its pages out; video lines without a code are skipped. */
    @Test
    public void emptyFilesLeavePagesOutAndShortVideoLinesAreSkipped() throws Exception {
        Map<String, String> files = new HashMap<String, String>();
        files.put("/hangout/hangout.txt", "");
        files.put("/webapp/webapp.txt", "");
        // Only lines with a non-empty code become videos. The blank line, "title=Sin código",
        // "code=" and "solo texto" are skipped. A video is listed under its title when it has one,
        // and under its code otherwise, hence "Rd1oSolo" and "Dos".
        files.put("/videos/videos.txt", "code=Rd1oSolo\n\ntitle=Sin código\ncode=\nsolo texto\ncode=Rd1oDos&title=Dos");
        // Both flags are cleared before the screen opens, so only this run's served files decide
        // them.
        CCFMApplication.setVideosAvailability(false);
        CCFMApplication.setHangoutAvailable(false);
        HttpServer server = serve(files);
        ProxySelector direct = ProxySelector.getDefault();
        try {
            ProxySelector.setDefault(selector(files, server.getAddress(), direct));
            Activity screen = openStreamingScreen();
            for (com.cyranor.radio.businesslayer.MenuItem item : CCFMApplication.getMenuItemList()) {
                // No menu item may be a webapp item or the hangout item once their files are
                // empty.
                assertFalse(item.getText(), item.isWebapp() || item.getText().equals(screen.getString(R.string.hangout)));
            }
            ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
            assertEquals(5, pager.getAdapter().getCount());
            pager.setCurrentItem(3);
            ListView videos = (ListView) screen.findViewById(R.id.lsvVideos);
            for (int i = 0; i < 30 && videos.getAdapter().getCount() == 0; i++) {
                run(1);
            }
            assertEquals(Arrays.asList("Rd1oSolo", "Dos"), Arrays.asList(videos.getAdapter().getItem(0), videos.getAdapter().getItem(1)));
            assertEquals(2, videos.getAdapter().getCount());
        } finally {
            ProxySelector.setDefault(direct);
            server.stop(0);
        }
    }

    // ---- helpers

    /** Types the text into the open composer: an empty send does nothing; a send closes it and the feed shows the comment on top. */
    private static void sendComment(Activity screen, ListView list, String text) throws Exception {
        View overlay = screen.findViewById(R.id.rltNewFeedContainer);
        // The count is taken before sending, so the new comment shows as exactly one more row.
        int count = list.getAdapter().getCount();
        ShadowToast.reset();
        // A send with the box empty must keep the composer open and show no toast.
        screen.findViewById(R.id.btnSendNewFeed).performClick();
        run(10);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.edtNewFeed)).setText(text);
        screen.findViewById(R.id.btnSendNewFeed).performClick();
        for (int i = 0; i < 50 && list.getAdapter().getCount() == count; i++) {
            run(1);
        }
        // The extra steps let the composer close after the list has grown.
        run(3);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(count + 1, list.getAdapter().getCount());
        assertEquals(text, text(list.getAdapter().getView(0, null, list), R.id.txvRSFMessage).trim());
    }

    private static void playVideo(Activity screen, int pagerId, int page) throws Exception {
        ((ViewPager) screen.findViewById(pagerId)).setCurrentItem(page);
        ListView videos = (ListView) screen.findViewById(R.id.lsvVideos);
        // Waits until at least two video rows exist, because the click below is on row 1.
        for (int i = 0; i < 30 && videos.getChildCount() < 2; i++) {
            run(1);
        }
        waitUntilPlaying();
        // Row 1 matches the second line of the videos file, which the player's title and address
        // are checked against.
        videos.performItemClick(videos.getChildAt(1), 1, 0);
        assertFalse(StreamingService.getInstance().isPlaying());
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Compared without a mask: this request is started from the activity itself, unlike the
        // hangout's.
        assertEquals(654, request.requestCode);
        String line = data("www/videos/videos.txt")[1];
        Activity player = start(PlayVideoActivity.class, request.intent).get();
        assertEquals(field(line, "title"), text(player, R.id.txvVideoTitle));
        assertEquals("https://www.youtube.com/embed/" + field(line, "code"), shadowOf((WebView) player.findViewById(R.id.wbvVideo)).getLastLoadedUrl());
        player.finish();
        // Hands the player's result back to the screen as its result for the request, which is
        // what resumes the radio.
        shadowOf(screen).receiveResult(request.intent, shadowOf(player).getResultCode(), null);
        run(2);
        assertTrue(StreamingService.getInstance().isPlaying());
    }

    private static void waitUntilPlaying() throws Exception {
        for (int i = 0; i < 50 && !StreamingService.getInstance().isPlaying(); i++) {
            run(1);
        }
        assertTrue(StreamingService.getInstance().isPlaying());
    }

    private static void assertLoads(Intent intent, String file) throws Exception {
        String[] lines = data(file);
        // Takes the last line of the file and splits it only at the first '=', so an '=' inside
        // the URL's query stays in the URL.
        String url = lines[lines.length - 1].split("=", 2)[1];
        assertEquals(WebappActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("WEBAPP_URL"));
    }

    /** The feed list once its comments are in. */
    private static ListView feed(Activity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.lsvSFFeeds);
        // Polls up to 100 steps until the adapter exists and has at least one row.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            run(1);
        }
        assertTrue(list.getAdapter().getCount() > 0);
        return list;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Feed) list.getAdapter().getItem(i)).getAuthor().getDisplayName());
        }
        return names;
    }

    private static boolean loaded(Drawable drawable) {
        // A loaded avatar is a bitmap not created from the default no-picture resource.
        return drawable instanceof BitmapDrawable && shadowOf(drawable).getCreatedFromResId() != R.drawable.no_picture_default;
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pull(ListView list) {
        // A drag that starts near the top of the list at y = 10 and moves down to y = 400 over 150
        // ms before lifting. That is the gesture that starts a refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** Another listener's comment, posted to the app's collection. */
    private static void post(String text) throws Exception {
        // Posts to the comment service under the app's current collection id, so the comment lands
        // in the feed the screen reads.
        HttpURLConnection post = (HttpURLConnection) new URL("http://quill.radio-comments.example/api/v3.0/collection/"
                + CCFMApplication.getCollectionId() + "/post/").openConnection();
        post.setDoOutput(true);
        // Sends the body as a URL-encoded form field, and expects a 200 reply.
        post.getOutputStream().write(("body=" + java.net.URLEncoder.encode(text, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String[] data(String file) throws IOException {
        // Reads a seed file relative to the working directory and splits it into lines at '\n'.
        return new String(Files.readAllBytes(new File("stubs/server/data", file).toPath()), StandardCharsets.UTF_8).split("\n");
    }

    /** The seeded comments: {authorId (">" marks a reply), displayName, avatar, bodyHtml}. */
    private static List<String[]> comments() throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : data("comments.txt")) {
            // Blank lines and lines starting with '#' are skipped.
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                // A limit of -1 keeps trailing empty fields. Example: "a|b||" gives four fields,
                // so a missing avatar or body still has its slot.
                rows.add(line.split("\\|", -1));
            }
        }
        return rows;
    }

    /** The value of key in a key=value&key=value line. */
    private static String field(String line, String key) {
        // Returns the part after "key=" in the first pair that starts with it, or null when no
        // pair does. Example: field("code=Rd1oDos&title=Dos", "title") gives "Dos".
        for (String pair : line.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return null;
    }

    private static JSONObject comment(String id, String authorId, String body, long createdAt) throws Exception {
        // createdAt is given in seconds, as a string. Reading 1400000060 as seconds gives the
        // 1400000060000 ms date the parser test expects.
        return new JSONObject().put("content", new JSONObject().put("id", id).put("authorId", authorId).put("bodyHtml", body).put("createdAt", String.valueOf(createdAt)));
    }

    /** A proxy on this machine that answers the given paths of the app's file server with the given bodies. */
    private static HttpServer serve(final Map<String, String> files) throws IOException {
        // Port 0 lets the system pick a free port on the loopback address; the tests read it back
        // from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Answers each request with the body mapped to its path.
                byte[] body = files.get(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells HttpServer the reply has no body, which is how an empty
                // file is served.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
