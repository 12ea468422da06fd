// Stand-in for the carrier billing SDK, which is not rebuilt here. It never charges: doBilling
// answers unpaid (2) unless a test's own call to setNextBillingResult chose the next answer.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GameInterface {

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static Activity app = null;
	private static int nextBillingResult = 2;

	public static void initializeApp(Activity activity) {
		app = activity;
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	/** For tests only: the answer of the next doBilling call (1 paid, 2 failed, 3 cancelled). */
	public static void setNextBillingResult(int resultCode) {
		nextBillingResult = resultCode;
	}

	public static void doBilling(Context context, boolean useSms, boolean repeated,
			String billingIndex, String cpParam, IPayCallback callback) {
		int resultCode = nextBillingResult;
		nextBillingResult = 2;
		callback.onResult(resultCode, billingIndex, null);
	}

	public static void exit(Context context, final GameExitCallback callback) {
		new AlertDialog.Builder(context)
				.setMessage("退出游戏？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				})
				.show();
	}
}
