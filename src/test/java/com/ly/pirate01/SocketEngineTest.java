/*
 * Exercises the static SocketEngine against a real loopback ServerSocket, with its native
 * callbacks replaced by ShadowSocketEngine. Each test connects with connectStatic and accepts the
 * peer side. Bytes the peer writes are framed as a 4-byte length plus body, and each complete body
 * is expected, in order, in ShadowSocketEngine.packets while the test pumps SocketEngine.update.
 * Setup clears that list and the sleep switch because both are static, and teardown disconnects
 * the engine before closing the test's sockets.
 */
package com.ly.pirate01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnedor.mmsj.Start;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import nativelibs.ShadowSocketEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SocketEngineTest {
	private ServerSocket server;
	private Socket peer;

	@Before
	public void start() throws Exception {
		Start.launch();
		ShadowSocketEngine.packets.clear();
		ShadowSocketEngine.sleep = false;
		// Port 0 picks a free port, and a backlog of 1 holds the engine's single connection until
		// it is accepted.
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
	}

	@After
	public void close() throws IOException {
		SocketEngine.disConnect();
		// peer stays null when a test never connected.
		if (peer != null) {
			peer.close();
		}
		server.close();
	}

	private OutputStream connect() throws IOException {
		// connectStatic reports success as true; its connection waits in the backlog until accept
		// returns the peer side.
		assertTrue(SocketEngine.connectStatic("127.0.0.1", server.getLocalPort()));
		peer = server.accept();
		return peer.getOutputStream();
	}

	/** A packet as the server frames it: a 4-byte big-endian length, then the body. */
	private static byte[] packet(byte... body) throws IOException {
		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(framed);
		// writeInt is big-endian, so a 3-byte body is preceded by 0, 0, 0, 3.
		out.writeInt(body.length);
		out.write(body);
		return framed.toByteArray();
	}

	private static void awaitPackets(int count) throws InterruptedException {
		for (int i = 0; i < 300 && ShadowSocketEngine.packets.size() < count; i++) {
			Thread.sleep(10);
			// update runs on each poll so finished packets are handed on; the loop gives up after
			// about three seconds.
			SocketEngine.update();
		}
		assertEquals(count, ShadowSocketEngine.packets.size());
	}

	@Test
	public void connectSendAndReceive() throws Exception {
		OutputStream out = connect();
		assertTrue(SocketEngine.isConnected());
		// Offset 1 and length 3 select 1, 2, 3 from the array, and these go out raw with no length
		// prefix.
		SocketEngine.sendMessage(new byte[] {9, 1, 2, 3, 9}, 1, 3);
		byte[] sent = new byte[3];
		new DataInputStream(peer.getInputStream()).readFully(sent);
		assertArrayEquals(new byte[] {1, 2, 3}, sent);

		out.write(packet((byte) 5, (byte) 6, (byte) 7));
		awaitPackets(1);
		assertArrayEquals(new byte[] {5, 6, 7}, ShadowSocketEngine.packets.get(0));
	}

	@Test
	public void splitJoinedAndEmptyPacketsArriveInOrder() throws Exception {
		OutputStream out = connect();
		byte[] big = new byte[300];
		for (int i = 0; i < big.length; i++) {
			big[i] = (byte) i;
		}
		byte[] split = packet(big);
		// The frame is 304 bytes. The first write carries the 4-byte header and 100 body bytes,
		// and the pause lets that part arrive alone, so the engine must keep a partial body until
		// the rest arrives.
		out.write(split, 0, 104);
		out.flush();
		Thread.sleep(100);
		out.write(split, 104, split.length - 104);
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		joined.write(packet((byte) 1));
		joined.write(packet());
		joined.write(packet((byte) 2, (byte) 3));
		// Three frames in one write, one of them with an empty body, must be cut apart; the empty
		// frame still yields an empty packet.
		out.write(joined.toByteArray());

		awaitPackets(4);
		assertArrayEquals(big, ShadowSocketEngine.packets.get(0));
		assertArrayEquals(new byte[] {1}, ShadowSocketEngine.packets.get(1));
		assertArrayEquals(new byte[0], ShadowSocketEngine.packets.get(2));
		assertArrayEquals(new byte[] {2, 3}, ShadowSocketEngine.packets.get(3));
	}

	@Test
	public void packetsCompletedWhileAsleepAreDropped() throws Exception {
		OutputStream out = connect();
		ShadowSocketEngine.sleep = true;
		out.write(packet((byte) 1));
		// The loop waits for the drop to be logged before sleep is turned off, so packet 1 is
		// surely gone and not held back for later.
		for (int i = 0; i < 300 && !logged("JNISocketEngineNormal", "java socket packet dropped"); i++) {
			Thread.sleep(10);
		}
		ShadowSocketEngine.sleep = false;
		out.write(packet((byte) 2));
		awaitPackets(1);
		assertArrayEquals(new byte[] {2}, ShadowSocketEngine.packets.get(0));
	}

	@Test
	public void disconnectEndsReceivingAndSendWithoutConnectionIsLogged() throws Exception {
		connect();
		SocketEngine.disConnect();
		int port = server.getLocalPort();
		server.close();
		// The server is closed, so the second connect is refused and connectStatic returns false.
		assertFalse(SocketEngine.connectStatic("127.0.0.1", port));
		// Clearing the log means the checks below see only what the send logs.
		ShadowLog.clear();

		SocketEngine.sendMessage(new byte[] {1}, 0, 1);
		// The pause gives the send time to log before the log is searched.
		Thread.sleep(50);
		assertTrue(logged(null, "Exception"));
		assertFalse(logged("JNISocketEngineNormal", "hahahahahahahah"));
	}

	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// A null tag matches any tag, and the text only has to appear somewhere in the
			// message.
			if ((tag == null || tag.equals(item.tag)) && item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
