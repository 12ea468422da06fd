// Stand-in for the game's native code, which is not rebuilt here: DeviceUtility.tJava counts the
// times the engine was told that the Java side is ready.
package nativelibs;

import com.ly.pirate01.DeviceUtility;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DeviceUtility.class)
public class ShadowDeviceUtility {
	public static int told = 0;

	@Implementation
	public static void tJava() {
		told++;
	}
}
