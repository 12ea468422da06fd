package com.ly.pirate01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.WindowManager;
import cn.cmgame.billing.api.GameInterface;
import com.telnedor.mmsj.Start;
import nativelibs.ShadowDeviceUtility;
import nativelibs.ShadowPirate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PirateTest {
	private Pirate pirate;

	@Before
	public void start() throws Exception {
		// Both counters are static and survive from one test to the next, so they are reset before
		// the launch that increments told.
		ShadowDeviceUtility.told = 0;
		ShadowPirate.gold = 0;
		pirate = (Pirate) Start.launch();
	}

	@Test
	public void startJoinsBillingBridgesAndEngine() {
		assertSame(pirate, GameInterface.app);
		assertSame(pirate, DeviceUtility.projectG);
		assertSame(pirate, lanyou.fishtycoon);
		assertSame(pirate, mmpay.fishtycoon);
		// The launch must tell the engine exactly once that the Java side is ready.
		assertEquals(1, ShadowDeviceUtility.told);
		int flags = pirate.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void musicFollowsBillingSdk() {
		assertTrue(Pirate.isMusicPlay());
	}

	@Test
	public void paidItemsGiveTheirPoints() throws Exception {
		// points[i - 1] is the gold that payI must grant: pay1 gives 100 and pay8 gives 120000.
		int[] points = {100, 1100, 2400, 7500, 20000, 37500, 60000, 120000};
		Pirate game = (Pirate) Pirate.getInstance();
		for (int i = 1; i <= 8; i++) {
			ShadowPirate.gold = 0;
			// doBilling falls back to the failure answer 2 after every call, so success has to be
			// set again before each purchase.
			GameInterface.setNextBillingResult(1);
			Pirate.class.getMethod("pay" + i).invoke(game);
			assertEquals(points[i - 1], ShadowPirate.gold);
			// The toast carries the index padded as "00" plus i, so pay3 reports [003].
			assertEquals("购买道具：[00" + i + "] 成功！", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void failedOrCancelledPurchaseGivesNoPoints() {
		pirate.pay3();
		assertEquals("购买道具：[003] 失败！", ShadowToast.getTextOfLatestToast());
		GameInterface.setNextBillingResult(3);
		pirate.pay8();
		assertEquals("购买道具：[008] 取消！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ShadowPirate.gold);
	}

	@Test
	public void cancelledExitKeepsTheGameGoing() {
		pirate.exitGame();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs anything the click posted, so the toast and the finishing
		// state are read after that work is done.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("取消退出", ShadowToast.getTextOfLatestToast());
		assertFalse(pirate.isFinishing());
	}
}
