/*
 * Static socket facade for native code. Connect, send, update, disconnect and isConnected delegate
 * to SocketEngineNormal. connectStatic also reports an exception to native connectFailed and
 * returns false. The class holds a receive loop that reassembles length-prefixed packets from its
 * static stream into dataQueue, which a consumer drains through hasData and popDataQueue. It also
 * holds a Handler that, once given a first message, polls a SocketCommunicatorCenter every 20 ms.
 */
package com.ly.pirate01;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public class SocketEngine {
	private static final String TAG = "JNISocketEngine2";
	private static Object lockObject = new Object();

	
	public SocketEngine() {
		Log.d(TAG, "new socket engine created");
	}

	public void end() {
		disConnect();
	}
	
	public native static void handleData(byte[] data, int len);
	public native static boolean isSleep();
	public native static void connectFailed();
	
	private static Socket socket = null;
	private static DataInputStream ins;
	private static DataOutputStream outs;
	
	private static SocketCommunicatorCenter scc = null;	
	private static MsgListener listener = null;
	
	private static int totalLength = 0;
	private static int dataLength = 0;
	private static ArrayList<byte[]> dataQueue = new ArrayList<byte[]>();
	private static byte[] data;
	
	public static void addToDataQueue(byte[] data)
	{
		// lockObject guards dataQueue so that appends from the receive thread and pops by a
		// consumer do not interleave.
		synchronized(lockObject) {
			dataQueue.add(data);
		}
	}
	
	public static boolean hasData()
	{
		return !dataQueue.isEmpty();
	}
	
	public static byte[] popDataQueue()
	{
		synchronized(lockObject) {
			if(dataQueue.isEmpty())
				return null;
			byte[] data = dataQueue.get(0);
			dataQueue.remove(0);
			return data;
		}
	}
	
	private static Thread receiveDataThread = null;
	private static boolean closeReceiveThread = false;
	
	private static Handler mainTimer = new Handler()
	{
		public void handleMessage(Message message) 
		{
			if((scc != null) && (scc.getState() == SocketCommunicatorCenter.OPENED)) 
			{
				scc.handleSocketMessage();
			}
			
			// Re-posts itself, so one initial message keeps the tick running every 20 ms. The
			// center is serviced only while it is OPENED.
			sendEmptyMessageDelayed(1, 20);
		}
	};
	
	public static void update()
	{
		SocketEngineNormal.update();
	}
	
	public static boolean connectStatic(String address, int port)
	{
		try {
			Log.e(TAG, "java begin connect");
			return SocketEngineNormal.connectStatic(address, port);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			Log.e(TAG, "java connect failed");
			connectFailed();
			return false;
		}

	}
	
	public static void disConnect()
	{
		SocketEngineNormal.disConnect();
	}
	
	public static void startReceiveThread()
	{
		// Interrupts any previous reader so that, once that reader reaches its loop check, only
		// the new thread consumes the stream.
		if(receiveDataThread != null && !receiveDataThread.isInterrupted())
			receiveDataThread.interrupt();
		receiveDataThread = new Thread() {
			public void run() {
				while(!isInterrupted()) {
					try
					{	
						if(ins != null && socket != null && !socket.isClosed() && ins.available() > 0)
						{
							// 读取包头长度，开始新的数据包
							if(totalLength == 0)
							{
								ins.available();
								// The signed 16-bit length counts its own two bytes, so a header
								// of 12 means a 10-byte body. A header of 2 queues an empty
								// packet. Values below 2 are logged and skipped.
								int packetLength = ins.readShort();
								if(packetLength < 2)
								{
									Log.e(TAG, "java socket invalid packet length: " + packetLength);
									continue;
								}
								totalLength = packetLength - 2;
								data = new byte[totalLength];
							}
							
							if(dataLength < totalLength)
							{
								int available = ins.available();
								int len;
								// Reads only what is available now. A partial body is kept in the
								// static counters and completed on later iterations, for example 4
								// of 10 bytes now and the other 6 later.
								if(available < totalLength - dataLength)
								{
									len = ins.read(data, dataLength, available);
								}
								else
								{
									len = ins.read(data, dataLength, totalLength - dataLength);
								}
								dataLength += len;
							}
							
							if(dataLength == totalLength)
							{
								Log.i(TAG, "java socket data receive");
								// While native isSleep reports true, completed packets are
								// discarded instead of queued. A fresh array per packet keeps
								// queued packets from being overwritten.
								if(!isSleep())
								{
									addToDataQueue(data);
									Log.i(TAG, "java socket packet added");
								}
								else
								{
									Log.i(TAG, "java socket packet dropped");
								}
								totalLength = 0;
								dataLength = 0;
							}
						}
					} catch (IOException e) {
						Log.e(TAG, e.toString());
						Log.e(TAG, "hahahahahahahah");
					}
				}
			}
		};
		totalLength = 0;
		dataLength = 0;
		closeReceiveThread = false;
		receiveDataThread.start();
	}
	
	public static void sendMessage(final byte[] buffer, final int ofs, final int len)
	{
		try {
			Log.e(TAG, "begin send message");
			SocketEngineNormal.sendMessage(buffer, ofs, len);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	public static boolean isConnected() {
		return SocketEngineNormal.isConnected();
	}
}
