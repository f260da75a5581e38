/*
 * Walks the chip validation request screen. The registration choices stay hidden until proceed is
 * clicked, and that click also hides proceed. The offline choice only shows a toast. The online
 * choice starts ChipValidation and finishes this screen.
 */
package com.altelin.ignitorlite.userregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.altelin.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Chip validation request: continue shows the registration modes; online opens the validation screen. */
@RunWith(RobolectricTestRunner.class)
public class RequestChipValidationTest {

    @Test
    public void continueThenOnlineOpensTheValidation() {
        RequestChipValidation screen = Robolectric.buildActivity(RequestChipValidation.class).setup().get();
        // The online choice starts hidden, so clicking it means something only after proceed has
        // been clicked.
        assertFalse(screen.findViewById(R.id.online_registration).isShown());
        screen.findViewById(R.id.proceed).performClick();
        assertFalse(screen.findViewById(R.id.proceed).isShown());

        screen.findViewById(R.id.offline_registration).performClick();
        // ShadowToast gives the text of the most recent toast, so this must be the toast from the
        // offline click just made.
        assertEquals("Offline chip registration disabled", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.online_registration).performClick();
        // Robolectric records the started intent rather than launching the screen, so the target
        // class is read from that intent's component.
        assertEquals(ChipValidation.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
