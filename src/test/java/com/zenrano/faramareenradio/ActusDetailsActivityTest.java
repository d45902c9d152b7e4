/*
 * Robolectric tests that build the generated ActusDetailsActivity_ through its intent builder.
 * They check what the screen shows for each kind of enclosure, the podcast controls, the drawers
 * filled from a stored configuration, and the click handlers. Each test starts with no AppConfig
 * singleton, so the drawers depend only on what that test stores. The image test fetches from a
 * local HTTP server and polls the main looper. The podcast test drives a ShadowMediaPlayer and
 * advances the looper's virtual clock.
 */
package com.zenrano.faramareenradio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ActusDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Without this reset, a configuration stored by another test would fill the drawers that
        // the first test expects to be empty.
        AppConfigTest.reset();
    }

    static ActusDetailsActivity_.IntentBuilder_ intent() {
        return ActusDetailsActivity_.intent(RuntimeEnvironment.getApplication());
    }

    static ActusDetailsActivity_ start(ActusDetailsActivity_.IntentBuilder_ intent) {
        // setup() runs create, start, postCreate and resume and makes the activity visible, so
        // initActivity has already run when this returns.
        return Robolectric.buildActivity(ActusDetailsActivity_.class, intent.get()).setup().get();
    }

    /**
     * Shaped like what initActivity reads: the enclosure type picks the media branch, the title
     * feeds the article and the video, and the link feeds show_article.
     */
    static HashMap<String, Object> item(String type, String url) {
        HashMap<String, Object> enclosure = new HashMap<String, Object>();
        enclosure.put("type", type);
        enclosure.put("url", url);
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("title", "Titre");
        item.put("link", "http://radio.example/actu");
        item.put("enclosure", enclosure);
        return item;
    }

    static List<Object> items(ListView liste) {
        List<Object> items = new ArrayList<Object>();
        // Reads the adapter's items in order, so the order of the drawer lists is checked as well.
        for (int i = 0; i < liste.getAdapter().getCount(); i++)
            items.add(liste.getAdapter().getItem(i));
        return items;
    }

    @Test
    public void startsFromItsIntentAndShowsTheArticle() {
        // A text/html enclosure matches none of the media branches, so nothing is fetched or
        // played.
        Map<String, Object> item = item("text/html", "http://radio.example/page");
        item.put("author", "Auteur");
        ActusDetailsActivity_ activity = start(intent().headerText("Actus").item(item).rssContenu("<p>Contenu</p>")
                .dateFormatted("17/12/2026").headerTextColor("#FFEB3B").partage("p").headerColor("#0D47A1"));

        // initActivity never reads partage, so only its injection is checked.
        assertEquals("p", activity.partage);
        assertTrue(activity.drawer_layout instanceof DrawerLayout);
        assertTrue(activity.video instanceof JCVideoPlayerStandard);
        assertEquals("Actus", activity.titre_header.getText().toString());
        // "#FFEB3B" comes back with full alpha added.
        assertEquals(0xFFFFEB3B, activity.titre_header.getCurrentTextColor());
        assertEquals(0xFF0D47A1, ((ColorDrawable) activity.header_bg.getBackground()).getColor());
        assertEquals("Titre", activity.titleArticle.getText().toString());
        assertEquals("17/12/2026 - Auteur", activity.date_auteur.getText().toString());
        // The shadow keeps the last HTML given to loadDataWithBaseURL.
        assertEquals("<p>Contenu</p>", shadowOf(activity.content).getLastLoadDataWithBaseURL().data);
        // No configuration stored: the drawers are empty
        assertEquals(0, activity.menu_liste.getAdapter().getCount());
        assertEquals(0, activity.flux_liste.getAdapter().getCount());

        // Setting a new intent injects its extras again. dateFormatted is absent from the new
        // intent, so it keeps "17/12/2026".
        activity.setIntent(intent().headerText("Podcasts").get());
        assertEquals("Podcasts", activity.headerText);
        assertEquals("17/12/2026", activity.dateFormatted);
    }

    @Test
    public void showsThePictureDownloaded() throws Exception {
        // The server takes a free port; its request counter is not checked in this test.
        HttpServer server = AppConfigTest.serveImage(new AtomicInteger());
        ActusDetailsActivity_ activity = start(intent().dateFormatted("17/12/2026")
                .item(item("image/png", "http://127.0.0.1:" + server.getAddress().getPort() + "/photo")));
        // The bitmap is posted to the main looper, which Robolectric runs only when idled. The
        // test therefore waits 50 ms and idles, up to 100 times (about 5 s), until the drawable
        // appears.
        for (int i = 0; i < 100 && activity.photo.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        server.stop(0);

        assertTrue(activity.photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, activity.photo.getVisibility());
        // Only the image branch ran, so the other media views keep their hidden state.
        assertEquals(View.GONE, activity.video.getVisibility());
        assertEquals(View.GONE, activity.player_podcast.getVisibility());
        // The item has no author, so the date stands alone.
        assertEquals("17/12/2026", activity.date_auteur.getText().toString());
    }

    @Test
    public void setsUpTheVideo() {
        ActusDetailsActivity_ activity = start(intent().item(item("video/mp4", "http://radio.example/video.mp4")));

        assertEquals(View.VISIBLE, activity.video.getVisibility());
        // JCVideoPlayer.setUp sets url and titleTextView from the enclosure URL and the article
        // title.
        assertEquals("http://radio.example/video.mp4", activity.video.url);
        assertEquals("Titre", activity.video.titleTextView.getText().toString());
    }

    @Test
    public void playsThePodcast() {
        String url = "http://radio.example/podcast.mp3";
        // ShadowMediaPlayer can only prepare a source registered here. This one gets a 125000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(125000, 0));
        ActivityController<ActusDetailsActivity_> controller = Robolectric.buildActivity(ActusDetailsActivity_.class,
                intent().item(item("audio/mpeg", url)).get()).setup();
        ActusDetailsActivity_ activity = controller.get();
        // Idling lets the asynchronous prepare finish, and onPrepared sets the total time: 125000
        // ms shown as 2:05.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.player_podcast.getVisibility());
        assertEquals("2:05", activity.total_time.getText().toString());

        activity.play.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(View.GONE, activity.play.getVisibility());
        assertEquals(View.VISIBLE, activity.pause.getVisibility());
        // 62 s of virtual time pass while the per-second loop refreshes the display. The last
        // refresh reads a position above 61000 ms, which temps shows as 1:01.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("1:01", activity.run_time.getText().toString());
        assertTrue(activity.media_seekbar.getProgress() > 61000);

        activity.pause.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, activity.play.getVisibility());
        assertEquals(View.GONE, activity.pause.getVisibility());

        // The user drags the bar near the end, then the podcast ends
        activity.media_seekbar.setProgress(120000);
        ((ShadowSeekBar) Shadow.extract(activity.media_seekbar)).getOnSeekBarChangeListener().onStopTrackingTouch(activity.media_seekbar);
        // Calling the listener's onStopTrackingTouch above stands for the user releasing the bar.
        // setProgress alone would not move the player, because onProgressChanged does nothing.
        shadowOf(getMainLooper()).idle();
        assertEquals(120000, activity.mediaPlayer.getCurrentPosition());
        activity.play.performClick();
        // From 120000 ms only 5 s of the 125 s remain, so 10 s reach the end and onCompletion
        // shows the play button again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, activity.play.getVisibility());

        // destroy runs onDestroy, which releases the player into its END state.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
    }

    @Test
    public void opensTheDrawersOfTheConfiguration() {
        // The configuration is JSON with single quotes; the first tab has one stream and the
        // second has two.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).storePlist("{'idapplications':7,'onglets':["
                + "{'titre':'Actus','flux':[{'nom':'Direct'}]},{'titre':'Podcasts','flux':[{'nom':'Jazz'},{'nom':'Rock'}]}],'images':[]}");
        ActusDetailsActivity_ activity = start(intent());

        assertEquals(Arrays.asList("Actus", "Podcasts"), items(activity.menu_liste));
        // Stream names from both tabs come back as one flattened list.
        assertEquals(Arrays.asList("Direct", "Jazz", "Rock"), items(activity.flux_liste));
        // The buttons are reached by id because the activity keeps no field for them; their clicks
        // reach the @Click methods.
        activity.findViewById(R.id.btn_menu).performClick();
        assertTrue(opened(activity, activity.left_view));
        activity.findViewById(R.id.btn_flux).performClick();
        assertTrue(opened(activity, activity.right_view));
    }

    // A drawer's slide moves only when it is drawn
    static boolean opened(ActusDetailsActivity_ activity, View drawer) {
        // Two seconds of virtual time let the opening animation run out. computeScroll then steps
        // the drawer as a frame would, and a last idle runs whatever that step posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.drawer_layout.computeScroll();
        shadowOf(getMainLooper()).idle();
        return activity.drawer_layout.isDrawerOpen(drawer);
    }

    @Test
    public void backFinishesAndShowArticleOpensTheLink() {
        ActusDetailsActivity_ activity = start(intent().item(item("text/html", "http://radio.example/page")));

        activity.show_article.performClick();
        // Robolectric records the intent instead of launching an app.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://radio.example/actu"), started.getData());

        activity.btn_retour.performClick();
        // isFinishing is true once finish has been called.
        assertTrue(activity.isFinishing());
    }

    /**
     * Records the request code that its result comes back with.
     */
    public static class Demandeur extends android.app.Fragment {
        int requestCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    @Test
    public void startForResultFromAFragmentReturnsToIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Demandeur fragment = new Demandeur();
        // commitNow attaches the fragment at once, so it can start an activity for a result right
        // away.
        activity.getFragmentManager().beginTransaction().add(fragment, "demandeur").commitNow();

        // Starting from the fragment makes the host activity carry the request. receiveResult must
        // then hand the result back to the fragment with the same code, 7.
        ActusDetailsActivity_.intent(fragment).startForResult(7);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActusDetailsActivity_.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertEquals(7, fragment.requestCode);
    }
}
