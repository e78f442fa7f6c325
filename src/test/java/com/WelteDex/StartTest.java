package com.WelteDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.Test;

/** J1: the app's start from the launcher. */
public class StartTest extends AppTest {
	@Test
	public void startShowsTheAppsButtons() throws Exception {
		RootActivity root = startApp();
		assertEquals("Sample App", RootActivity.app_name);
		LinearLayout buttons = homeButtons(root);
		assertEquals(17, buttons.getChildCount());
		assertEquals("101", ((SwebButton) buttons.getChildAt(0)).getButtonId());
		assertTrue(new java.io.File(root.getFilesDir(), "0000000.xml").length() > 0);
		assertEquals(1, server.records("recorddownload").size());
	}
}
