/*
 * Each test launches DeepLinkingRedirectsActivity with a VIEW intent for a link, then checks what
 * it started and that it finished. A type of videocipher starts VideoCipherBasicActivity with the
 * id value as VDO_ID; any other type, or no type at all, starts nothing.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A link's second parameter names the screen; the first one's value is handed on. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkingRedirectsActivityTest {

    /**
     * setup runs create, start and resume, so the redirect has already happened when this returns.
     */
    private DeepLinkingRedirectsActivity open(String link) {
        return Robolectric.buildActivity(DeepLinkingRedirectsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void videoLinkOpensTheVideoPlayer() {
        DeepLinkingRedirectsActivity screen = open("https://links.example/watch?id=vdo42&type=videocipher");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoCipherBasicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("vdo42", next.getStringExtra("VDO_ID"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherLinkTypesOpenNothing() {
        // The type book is not one the screen routes, so it only closes.
        DeepLinkingRedirectsActivity screen = open("https://links.example/watch?id=7&type=book");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void linkWithoutItsScreenParameterCloses() {
        DeepLinkingRedirectsActivity screen = open("https://links.example/watch?id=vdo42");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }
}
