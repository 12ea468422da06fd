/*
 * Checks the static analytics and payment helpers in lanyou and mmpay by what they log and what
 * they keep. ShadowLog records each Log call in order, so the analytics test reads back the
 * messages logged under the tag Rekoo. The payment test reads the four static fields that pay
 * fills. Setup launches the app before any helper is called.
 */
package com.ly.pirate01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.telnedor.mmsj.Start;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Before
	public void start() throws Exception {
		Start.launch();
	}

	@Test
	public void analyticsEventsLogTheirParts() {
		lanyou.LoginRk(250);
		lanyou.onRegister();
		lanyou.pays("6-60");
		lanyou.task(12);
		lanyou.buyItem("30-7-2");
		lanyou.useItem("7-1");
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Rekoo")) {
			logged.add(item.msg);
		}
		// Each event logs a fixed marker and then its argument; dash-separated arguments are also
		// logged part by part, so "6-60" adds "6" and "60". LoginRk adds "sendEvent over" after
		// its number.
		assertEquals(List.of("gggggggg", "250", "sendEvent over", "gggggggg register",
				"gggggggg pay", "6-60", "6", "60", "gggggggg task", "12",
				"gggggggg buyItem", "30-7-2", "30", "7", "2", "gggggggg useItem", "7-1", "7", "1"),
				logged);
	}

	@Test
	public void payRequestKeepsItsFourParts() {
		// The string is split on dashes, and the parts land in order in the four static fields.
		mmpay.pay("a-b-c-d");
		assertEquals(List.of("a", "b", "c", "d"),
				List.of(mmpay.first, mmpay.second, mmpay.third, mmpay.fourth));
	}

	@Test
	public void tooFewPartsThrow() {
		// Missing parts are not padded: pays reads two parts, buyItem three, useItem two and pay
		// four, so one part too few throws.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> lanyou.pays("6"));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> lanyou.buyItem("30-7"));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> lanyou.useItem("7"));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> mmpay.pay("a-b-c"));
	}
}
