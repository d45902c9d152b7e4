/*
 * Shows one feed article passed in through intent extras. Once the views are bound, initActivity
 * fills the header and the text, then uses the enclosure's MIME type to choose one media path:
 * download a picture, set up the video player, or prepare an audio player. The podcast part shares
 * mediaPlayer between the play and pause buttons, the seek bar listener, the progression loop and
 * onDestroy, which stops the loop before releasing the player. Both drawers are filled from the
 * tab titles and stream names of the stored AppConfig. The click methods open the drawers, go
 * back, or open the article's link.
 */
package com.zenrano.faramareenradio;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

// Ecran qui affiche un article (actu) du flux : en-tete, menu a gauche, flux de la radio a droite
@EActivity(R.layout.activity_actus_details)
public class ActusDetailsActivity extends Activity {

    /**
     * The generated subclass binds each field to the layout view whose id matches its name, before
     * initActivity runs.
     */
    @ViewById DrawerLayout drawer_layout;
    @ViewById FrameLayout content_frame;
    @ViewById FrameLayout header_full;
    @ViewById FrameLayout header_container;
    @ViewById LinearLayout header_bg;
    @ViewById TextView titre_header;
    @ViewById ImageButton btn_retour;
    @ViewById ImageButton btn_slidingmenu;
    @ViewById ImageView logo;
    @ViewById LinearLayout textArticle;
    @ViewById RelativeLayout image_layout;
    @ViewById ImageView photo;
    @ViewById JCVideoPlayerStandard video;
    @ViewById TextView titleArticle;
    @ViewById TextView date_auteur;
    @ViewById LinearLayout player_podcast;
    @ViewById ImageView play;
    @ViewById ImageView pause;
    @ViewById SeekBar media_seekbar;
    @ViewById TextView run_time;
    @ViewById TextView total_time;
    @ViewById WebView content;
    @ViewById Button show_article;
    @ViewById FrameLayout left_view;
    @ViewById RelativeLayout background_image_menu;
    @ViewById ImageView logo_menu;
    @ViewById ListView menu_liste;
    @ViewById FrameLayout right_view;
    @ViewById RelativeLayout background_image_flux;
    @ViewById TextView nomflux;
    @ViewById ListView flux_liste;

    /**
     * Each of these is filled from the intent extra with the same name. Any of them may be null
     * when the caller leaves it out, and initActivity then keeps the layout's default for that
     * part.
     */
    @Extra String headerText;
    @Extra Map<String, Object> item;
    @Extra String rssContenu;
    @Extra String dateFormatted;
    @Extra String headerTextColor;
    @Extra String partage;
    @Extra String headerColor;

    @SystemService NotificationManager notificationManager;

    /**
     * Created only for an audio enclosure and null otherwise, which is why onDestroy checks it
     * before releasing.
     */
    MediaPlayer mediaPlayer;

    // Suit la lecture du podcast : barre et temps ecoule
    private final Runnable progression = new Runnable() {
        @Override
        public void run() {
            // Positions are in milliseconds, the same unit as the seek bar's maximum set in
            // onPrepared.
            int position = mediaPlayer.getCurrentPosition();
            media_seekbar.setProgress(position);
            run_time.setText(temps(position));
            // The loop reposts itself once a second only while playing, so it ends by itself after
            // pause or completion, and the play click has to post it again.
            if (mediaPlayer.isPlaying())
                run_time.postDelayed(this, 1000);
        }
    };

    // HasViews declares findViewById returning View, and Activity's is generic
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @AfterViews
    void initActivity() {
        // En-tete
        if (headerText != null)
            titre_header.setText(headerText);
        // Color.parseColor turns "#FFEB3B" into 0xFFFFEB3B, adding full alpha; a string it cannot
        // parse throws.
        if (headerTextColor != null)
            titre_header.setTextColor(Color.parseColor(headerTextColor));
        if (headerColor != null)
            header_bg.setBackgroundColor(Color.parseColor(headerColor));

        // Article
        if (dateFormatted != null)
            date_auteur.setText(item != null && item.get("author") != null ? dateFormatted + " - " + item.get("author") : dateFormatted);
        // With a null base URL the page is treated as about:blank, so relative links and images in
        // the HTML have nothing to resolve against.
        if (rssContenu != null)
            content.loadDataWithBaseURL(null, rssContenu, "text/html", "UTF-8", null);
        if (item != null) {
            String title = (String) item.get("title");
            titleArticle.setText(title);
            // The enclosure's MIME prefix picks at most one of the three media views. Any other
            // type, such as "text/html", leaves them all as the layout has them.
            Map<String, Object> enclosure = (Map<String, Object>) item.get("enclosure");
            if (enclosure != null) {
                final String url = (String) enclosure.get("url");
                String type = (String) enclosure.get("type");
                if (type.startsWith("image/")) {
                    photo.setVisibility(View.VISIBLE);
                    // The download runs off the main thread, where Android forbids network access.
                    // The bitmap comes back through photo.post because views may only be changed
                    // on the main thread. On failure the trace is printed and the photo stays
                    // visible but empty.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputStream is = (InputStream) new URL(url).getContent();
                                final Bitmap image = BitmapFactory.decodeStream(is);
                                is.close();
                                photo.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        photo.setImageBitmap(image);
                                    }
                                });
                            } catch (Exception e) {e.printStackTrace();}
                        }
                    }).start();
                } else if (type.startsWith("video/")) {
                    video.setUp(url, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, title);
                    video.setVisibility(View.VISIBLE);
                } else if (type.startsWith("audio/")) {
                    initPodcast(url);
                }
            }
        }

        // Menu (titres des onglets) et flux de la radio
        List<String> titres = new ArrayList<String>();
        List<String> noms = new ArrayList<String>();
        Map<String, Object> properties = AppConfig.getInstance(this).properties;
        if (properties != null) {
            for (Map<String, Object> onglet : (List<Map<String, Object>>) properties.get("onglets")) {
                titres.add((String) onglet.get("titre"));
                // A tab without a "flux" list adds its title but no stream names.
                if (onglet.get("flux") != null)
                    for (Map<String, Object> flux : (List<Map<String, Object>>) onglet.get("flux"))
                        noms.add((String) flux.get("nom"));
            }
        }
        menu_liste.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titres));
        flux_liste.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, noms));
    }

    /**
     * Shows the player, then prepares it asynchronously. If the URL cannot be set, the method
     * returns before any listener is attached, so play and pause do nothing.
     */
    void initPodcast(String url) {
        player_podcast.setVisibility(View.VISIBLE);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration is known only once the player is prepared, so the seek bar's
                // maximum and the total time are set here; 125000 ms shows as 2:05.
                media_seekbar.setMax(mp.getDuration());
                total_time.setText(temps(mp.getDuration()));
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only the buttons need resetting, since the progression loop stops on its next
                // tick when isPlaying is false.
                enLecture(false);
            }
        });
        mediaPlayer.prepareAsync();

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start comes before the post, so the first progression run sees the player
                // playing and keeps looping.
                mediaPlayer.start();
                enLecture(true);
                run_time.post(progression);
            }
        });
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only flips the buttons; the loop ends on its own at its next tick.
                mediaPlayer.pause();
                enLecture(false);
            }
        });
        media_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            // La lecture reprend la ou l'utilisateur a lache la barre
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the user lets go of the bar, not while dragging.
                // run_time is set here because the loop may not be running while paused.
                mediaPlayer.seekTo(seekBar.getProgress());
                run_time.setText(temps(seekBar.getProgress()));
            }
        });
    }

    // Pendant la lecture pause remplace play
    void enLecture(boolean lecture) {
        // After each call exactly one of the two buttons is visible.
        play.setVisibility(lecture ? View.GONE : View.VISIBLE);
        pause.setVisibility(lecture ? View.VISIBLE : View.GONE);
    }

    // Duree en millisecondes affichee en m:ss
    static String temps(int ms) {
        // Integer division gives whole minutes and the leftover seconds: 125000 gives 2 minutes
        // and 125 % 60 = 5 seconds, so "2:05". Minutes are not capped, so an hour shows as
        // "60:00".
        return String.format("%d:%02d", ms / 60000, ms / 1000 % 60);
    }

    @Click
    void btn_retour() {
        finish();
    }

    @Click
    void btn_menu() {
        drawer_layout.openDrawer(left_view);
    }

    /**
     * btn_flux and btn_flux_mini both open the right drawer, which holds the stream list.
     */
    @Click
    void btn_flux() {
        drawer_layout.openDrawer(right_view);
    }

    @Click
    void btn_flux_mini() {
        drawer_layout.openDrawer(right_view);
    }

    @Click
    void show_article() {
        // Needs item and its "link"; the URL goes to whatever app handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) item.get("link"))));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progression callbacks are removed before release, so no queued tick reads the
        // released player.
        if (mediaPlayer != null) {
            run_time.removeCallbacks(progression);
            mediaPlayer.release();
        }
        // Also stops any JCVideoPlayer still playing the article's video.
        JCVideoPlayer.releaseAllVideos();
    }
}
