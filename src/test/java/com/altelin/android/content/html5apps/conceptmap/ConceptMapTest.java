/*
 * Starts the ConceptMap activity with a map file URI and extras, then calls its webviewHandler
 * directly, as the page's script would. The test checks the argument the handler returns and the
 * intent it fires to launch an assessment.
 */
package com.altelin.android.content.html5apps.conceptmap;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A concept map's page launches an assessment through the map's script bridge. */
@RunWith(RobolectricTestRunner.class)
public class ConceptMapTest {

    @Test
    public void bridgeGivesTheMapAndLaunchesAnAssessment() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConceptMap.class);
        intent.setData(Uri.parse("file:///chip/B1/maps/cells.ecm"));
        intent.putExtra("CONTENT_ID", "B1/Chapter One/Cells map");
        intent.putExtra("content_type", "concept-map");
        // setup() takes the activity through create, start and resume before the bridge is built.
        ConceptMap activity = Robolectric.buildActivity(ConceptMap.class, intent).setup().get();

        ConceptMap.webviewHandler bridge = activity.new webviewHandler();
        // getArgument returns the path of the intent's file URI, without the scheme.
        assertEquals("/chip/B1/maps/cells.ecm", bridge.getArgument());
        bridge.launchAssessment("/chip/B1/tests/cells.etx");

        // Robolectric records started activities instead of launching them, so the intent can be
        // inspected here.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.altelin.common.app.assessment.AssessmentApplicationActivity", started.getComponent().getClassName());
        assertEquals(activity.getPackageName(), started.getComponent().getPackageName());
        // The assessment path passes through unchanged in the FILEPATH extra.
        assertEquals("/chip/B1/tests/cells.etx", started.getStringExtra("FILEPATH"));
    }
}
