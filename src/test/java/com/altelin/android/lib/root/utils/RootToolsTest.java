/*
 * Runs two shell commands through RootTools.sendShell. The returned list must hold exactly the
 * 20000 lines written to standard output, in order. The same amount written to standard error is
 * not among them, with 10000 passed as the last argument.
 */
package com.altelin.android.lib.root.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Shell commands run through a plain shell. */
@RunWith(RobolectricTestRunner.class)
public class RootToolsTest {

	@Test
	public void longOutputWithTimeoutIsReturned() throws Exception {
		List<String> lines = RootTools.sendShell(new String[] { "seq 1 20000", "seq 1 20000 >&2" }, 0, null, false, 10000);
		assertEquals(20000, lines.size());
		assertEquals("20000", lines.get(19999));
	}
}
