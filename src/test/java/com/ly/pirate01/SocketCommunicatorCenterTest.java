/*
 * Exercises SocketCommunicatorCenter against a real loopback ServerSocket. A message queued before
 * start is written once the connection opens. Incoming bytes are cut into messages whose first two
 * bytes give the whole length big-endian, and these reach the MsgListener only through calls to
 * handleSocketMessage. State moves from OPENING to OPENED and ends CLOSED after close, or after a
 * refused connect.
 */
package com.ly.pirate01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.telnedor.mmsj.Start;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketCommunicatorCenterTest {

	@Test
	public void opensWritesAndHandsOnFramedMessages() throws Exception {
		Start.launch();
		final List<byte[]> got = new ArrayList<byte[]>();
		SocketCommunicatorCenter scc = new SocketCommunicatorCenter();
		scc.setMsgListener(new MsgListener() {
			@Override
			public boolean excute(byte[] msg) {
				got.add(msg);
				return true;
			}
		});
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			scc.setAddress("127.0.0.1:" + server.getLocalPort());
			// The message is sent before start, so it has to be queued and then written once the
			// connection exists.
			scc.sendMsg(new byte[] {0, 4, 7, 8});
			scc.start();
			// start returns before the connection is made, so the state still reads OPENING here.
			assertEquals(SocketCommunicatorCenter.OPENING, scc.getState());
			try (Socket peer = server.accept()) {
				byte[] sent = new byte[4];
				new DataInputStream(peer.getInputStream()).readFully(sent);
				assertArrayEquals(new byte[] {0, 4, 7, 8}, sent);
				assertEquals(SocketCommunicatorCenter.OPENED, scc.getState());

				byte[] message = new byte[260];
				// The header 1, 4 is 0x0104, which is 260, the length of the whole message
				// including its two header bytes; the last byte marks its end.
				message[0] = 1;
				message[1] = 4;
				message[259] = 5;
				peer.getOutputStream().write(message);
				// This holds a header-only message of length 2 followed by the 3-byte message 0,
				// 3, 9. Only the second one reaches the listener.
				peer.getOutputStream().write(new byte[] {0, 2, 0, 3, 9});
				awaitMessages(scc, got, 1);
				assertArrayEquals(message, got.get(0));
				awaitMessages(scc, got, 2);
				assertArrayEquals(new byte[] {0, 3, 9}, got.get(1));
			} finally {
				// The close sits in finally so the communicator shuts down even when an assertion
				// fails; afterwards its state must read CLOSED.
				scc.close();
			}
			assertEquals(SocketCommunicatorCenter.CLOSED, scc.getState());
		}
	}

	@Test
	public void closesAfterTheLastRefusedConnect() throws Exception {
		SocketCommunicatorCenter scc = new SocketCommunicatorCenter();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			scc.setAddress("127.0.0.1:" + server.getLocalPort());
		}
		scc.start();
		// Waits up to 300 polls of 10 ms for the failed attempts to end in CLOSED.
		for (int i = 0; i < 300 && scc.getState() != SocketCommunicatorCenter.CLOSED; i++) {
			Thread.sleep(10);
		}
		assertEquals(SocketCommunicatorCenter.CLOSED, scc.getState());
	}

	/** Calls handleSocketMessage until count messages came; one call may hand on one message only. */
	private static void awaitMessages(SocketCommunicatorCenter scc, List<byte[]> got, int count)
			throws InterruptedException {
		// The loop is capped at about three seconds, so a message that never arrives fails the
		// count assertion instead of hanging.
		for (int i = 0; i < 300 && got.size() < count; i++) {
			Thread.sleep(10);
			scc.handleSocketMessage();
		}
		assertEquals(count, got.size());
	}
}
