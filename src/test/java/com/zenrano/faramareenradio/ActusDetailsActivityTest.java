package com.zenrano.faramareenradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActusDetailsActivityTest {

    static ActusDetailsActivity_ start(Intent intent) {
        return Robolectric.buildActivity(ActusDetailsActivity_.class, intent).setup().get();
    }

    @Test
    public void startsFromItsIntentBuilder() {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("title", "Titre");
        ActusDetailsActivity_ activity = start(ActusDetailsActivity_.intent(RuntimeEnvironment.getApplication())
                .headerText("Actus").item(item).rssContenu("<p>x</p>").dateFormatted("17/12/2026")
                .headerTextColor("#FFFFFF").partage("p").headerColor("#000000").get());
        assertEquals("Actus", activity.headerText);
        assertEquals(item, activity.item);
        assertEquals("<p>x</p>", activity.rssContenu);
        assertEquals("17/12/2026", activity.dateFormatted);
        assertEquals("#FFFFFF", activity.headerTextColor);
        assertEquals("p", activity.partage);
        assertEquals("#000000", activity.headerColor);
        assertTrue(activity.drawer_layout instanceof DrawerLayout);
        assertTrue(activity.video instanceof JCVideoPlayerStandard);
    }
}
