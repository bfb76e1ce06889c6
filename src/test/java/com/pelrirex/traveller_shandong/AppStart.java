package com.pelrirex.traveller_shandong;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: launches it as a phone's launcher does and prints what the screen shows, then
 * runs the steps given in -Dsteps (separated by ";") and prints the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		AppHost app = AppHost.launch();
		app.print();
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.trim().length() > 0 && app.isRunning()) {
				System.out.println("> " + step.trim());
				app.run(step);
				app.print();
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		AppHost.reset();
	}
}
