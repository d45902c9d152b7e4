/*
 * Launches and sets up ActusDetailsActivity through AndroidAnnotations: it reads the launching
 * intent's extras into inherited fields, binds layout views, attaches click handlers and then
 * calls initActivity. onCreate makes this instance's OnViewChangedNotifier the current one just
 * long enough for init_ to register the activity as a listener. Each later setContentView call
 * fires onViewChanged, which does the binding. The nested IntentBuilder_ writes extras under the
 * same keys that injectExtras_ reads, and it can start the activity from a Context, a platform
 * Fragment or a support Fragment.
 */
package com.zenrano.faramareenradio;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.Serializable;
import java.util.Map;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Every view reference, handler and extra lands in fields or methods of ActusDetailsActivity, so
 * the parent class holds all the state.
 */
public final class ActusDetailsActivity_
    extends ActusDetailsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These key constants are not used below; injectExtras_ and IntentBuilder_ repeat the same
     * strings as literals, so a key must be renamed in all three places.
     */
    public final static String DATE_FORMATTED_EXTRA = "dateFormatted";
    public final static String HEADER_COLOR_EXTRA = "headerColor";
    public final static String HEADER_TEXT_COLOR_EXTRA = "headerTextColor";
    public final static String HEADER_TEXT_EXTRA = "headerText";
    public final static String ITEM_EXTRA = "item";
    public final static String PARTAGE_EXTRA = "partage";
    public final static String RSS_CONTENU_EXTRA = "rssContenu";
    /**
     * Per-instance notifier; onViewChanged is registered on it during init_ and is fired by every
     * setContentView override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this notifier as the static current one and returns the old
        // one, so the registerOnViewChangedListener call in init_ attaches to this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so notificationManager and the extras fields are already set
        // when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the old notifier so that later registrations elsewhere don't attach to this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs the overridden setContentView, which triggers onViewChanged and, through it,
        // initActivity once the layout is inflated.
        setContentView(R.layout.activity_actus_details);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after super has inflated the layout, so findViewById in onViewChanged can find the
        // new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new IntentBuilder_(fragmentSupport);
    }

    /**
     * Any id missing from the current layout leaves its field null, because findViewById returns
     * null, so parent code must handle null views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        background_image_flux = ((RelativeLayout) hasViews.findViewById(R.id.background_image_flux));
        left_view = ((FrameLayout) hasViews.findViewById(R.id.left_view));
        titre_header = ((TextView) hasViews.findViewById(R.id.titre_header));
        nomflux = ((TextView) hasViews.findViewById(R.id.nomflux));
        header_bg = ((LinearLayout) hasViews.findViewById(R.id.header_bg));
        header_container = ((FrameLayout) hasViews.findViewById(R.id.header_container));
        menu_liste = ((ListView) hasViews.findViewById(R.id.menu_liste));
        background_image_menu = ((RelativeLayout) hasViews.findViewById(R.id.background_image_menu));
        logo_menu = ((ImageView) hasViews.findViewById(R.id.logo_menu));
        right_view = ((FrameLayout) hasViews.findViewById(R.id.right_view));
        btn_slidingmenu = ((ImageButton) hasViews.findViewById(R.id.btn_slidingmenu));
        flux_liste = ((ListView) hasViews.findViewById(R.id.flux_liste));
        content_frame = ((FrameLayout) hasViews.findViewById(R.id.content_frame));
        logo = ((ImageView) hasViews.findViewById(R.id.logo));
        drawer_layout = ((DrawerLayout) hasViews.findViewById(R.id.drawer_layout));
        btn_retour = ((ImageButton) hasViews.findViewById(R.id.btn_retour));
        header_full = ((FrameLayout) hasViews.findViewById(R.id.header_full));
        image_layout = ((RelativeLayout) hasViews.findViewById(R.id.image_layout));
        player_podcast = ((LinearLayout) hasViews.findViewById(R.id.player_podcast));
        textArticle = ((LinearLayout) hasViews.findViewById(R.id.textArticle));
        play = ((ImageView) hasViews.findViewById(R.id.play));
        pause = ((ImageView) hasViews.findViewById(R.id.pause));
        media_seekbar = ((SeekBar) hasViews.findViewById(R.id.media_seekbar));
        content = ((WebView) hasViews.findViewById(R.id.content));
        titleArticle = ((TextView) hasViews.findViewById(R.id.titleArticle));
        total_time = ((TextView) hasViews.findViewById(R.id.total_time));
        photo = ((ImageView) hasViews.findViewById(R.id.photo));
        video = ((JCVideoPlayerStandard) hasViews.findViewById(R.id.video));
        show_article = ((Button) hasViews.findViewById(R.id.show_article));
        run_time = ((TextView) hasViews.findViewById(R.id.run_time));
        date_auteur = ((TextView) hasViews.findViewById(R.id.date_auteur));
        {
            // This button is kept in no field; only its click handler is set, and the null check
            // skips it when the layout lacks the id.
            View view = hasViews.findViewById(R.id.btn_flux);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActusDetailsActivity_.this.btn_flux();
                    }

                }
                );
            }
        }
        // Uses the field bound just above, so a layout without btn_retour leaves it null and gives
        // it no handler.
        if (btn_retour!= null) {
            btn_retour.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActusDetailsActivity_.this.btn_retour();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.btn_flux_mini);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActusDetailsActivity_.this.btn_flux_mini();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_menu);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActusDetailsActivity_.this.btn_menu();
                    }

                }
                );
            }
        }
        if (show_article!= null) {
            show_article.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActusDetailsActivity_.this.show_article();
                }

            }
            );
        }
        // Called last so it sees every field and handler in place; it runs again on every
        // setContentView call, not only the first.
        initActivity();
    }

    /**
     * Only keys that are present overwrite a field. For example, an intent carrying just "item"
     * leaves headerText and the other fields at their earlier or default values, and an intent
     * with no extras changes nothing.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("headerText")) {
                headerText = extras_.getString("headerText");
            }
            if (extras_.containsKey("item")) {
                // The value comes back as the Serializable that IntentBuilder_.item stored, cast
                // back to a map.
                item = ((Map<String, Object> ) extras_.getSerializable("item"));
            }
            if (extras_.containsKey("rssContenu")) {
                rssContenu = extras_.getString("rssContenu");
            }
            if (extras_.containsKey("dateFormatted")) {
                dateFormatted = extras_.getString("dateFormatted");
            }
            if (extras_.containsKey("headerTextColor")) {
                headerTextColor = extras_.getString("headerTextColor");
            }
            if (extras_.containsKey("partage")) {
                partage = extras_.getString("partage");
            }
            if (extras_.containsKey("headerColor")) {
                headerColor = extras_.getString("headerColor");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-injects so the fields match the new intent; keys absent from it keep their old
        // values, and views are not refreshed here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Fluent builder: each extra setter returns the builder, and the inherited start methods
     * launch ActusDetailsActivity_.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ActusDetailsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the context for the intent; the fragment is kept so
            // that a result can go back to it.
            super(fragment.getActivity(), ActusDetailsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActusDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A support fragment comes first, then a platform fragment, then the inherited context
         * launch, so onActivityResult reaches whichever object created the builder. Each
         * constructor sets at most one of the two fields.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode);
                } else {
                    super.startForResult(requestCode);
                }
            }
        }

        public IntentBuilder_ headerText(String headerText) {
            return super.extra("headerText", headerText);
        }

        public IntentBuilder_ item(Map<String, Object> item) {
            // The cast needs the map's runtime class to implement Serializable, as HashMap does;
            // otherwise it throws ClassCastException.
            return super.extra("item", ((Serializable) item));
        }

        public IntentBuilder_ rssContenu(String rssContenu) {
            return super.extra("rssContenu", rssContenu);
        }

        public IntentBuilder_ dateFormatted(String dateFormatted) {
            return super.extra("dateFormatted", dateFormatted);
        }

        public IntentBuilder_ headerTextColor(String headerTextColor) {
            return super.extra("headerTextColor", headerTextColor);
        }

        public IntentBuilder_ partage(String partage) {
            return super.extra("partage", partage);
        }

        public IntentBuilder_ headerColor(String headerColor) {
            return super.extra("headerColor", headerColor);
        }

    }

}
