// Stand-in for the game's native code (libraries "game" and "network"), which is not rebuilt here:
// Pirate.getPoint adds the points to the game's gold total.
package nativelibs;

import com.ly.pirate01.Pirate;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Pirate.class)
public class ShadowPirate extends ShadowActivity {
	public static int gold = 0;

	@Implementation
	public static void getPoint(int pint) {
		gold += pint;
	}
}
