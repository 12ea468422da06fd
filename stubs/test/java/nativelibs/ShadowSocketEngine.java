// Stand-in for the game's native code, which is not rebuilt here: SocketEngine.handleData keeps
// each packet it is handed, in order; isSleep answers a switch that stays off unless a test turns
// it on; connectFailed counts its calls.
package nativelibs;

import com.ly.pirate01.SocketEngine;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SocketEngine.class)
public class ShadowSocketEngine {
	public static final List<byte[]> packets = new ArrayList<byte[]>();
	public static volatile boolean sleep = false;
	public static int connectFailures = 0;

	@Implementation
	public static void handleData(byte[] data, int len) {
		packets.add(Arrays.copyOf(data, len));
	}

	@Implementation
	public static boolean isSleep() {
		return sleep;
	}

	@Implementation
	public static void connectFailed() {
		connectFailures++;
	}
}
