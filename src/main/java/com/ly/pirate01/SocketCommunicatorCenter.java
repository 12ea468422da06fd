/*
 * TCP client that connects on a background thread, then runs one thread that writes queued
 * outgoing messages and another that reads length-prefixed frames into a receive queue. Callers
 * set the host:port address and usually a MsgListener, then call start. sendMsg only enqueues.
 * handleSocketMessage, polled by the owner, hands at most one received frame per call to the
 * listener on the caller's thread. The exit flag, set once by close, stops every loop, so an
 * instance cannot be reopened after closing.
 */
package com.ly.pirate01;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

public class SocketCommunicatorCenter implements Runnable {
	private static final String TAG = "SocketCommunicatorCenter";

	/** 发送线程没有信号时，等待的最大时间 */
	private static final int SEND_WAIT_MAXTIME = 5 * 1000;

	public static final int MAX_TRY_COUNT = 3;

	public static final int UNINIT = 0;

	public static final int OPENING = 1;

	public static final int OPENED = 2;

	public static final int CLOSED = 3;

	/**
	 * Static, so consecutive failures are counted across all instances; only a successful connect
	 * resets it.
	 */
	public static int tryIndex = 0;

	private String conUrl = null;
	private Socket socket = null;// 虚拟连接,可以进行读取数据和发送数据的操作，注意超时时间的设置
	private DataInputStream dis = null;
	private DataOutputStream dos = null;
	private Thread sendThread = null;
	private Thread receiveThread = null;
	/**
	 * Volatile because close sets it from another thread while the connect, send and receive loops
	 * poll it.
	 */
	private volatile boolean exit = false;

	private final Vector<Object> m_SendQueue = new Vector<Object>();
	private final Vector<Object> m_ReceiveQueue = new Vector<Object>();
	private int state = UNINIT;// 连接的状态

	public boolean firstMsg = false;

	private MsgListener listener = null;

	public void setMsgListener(MsgListener msgListener){
		listener = msgListener;
	}
	/**
	 * 发送数据
	 * 
	 * @param data
	 */
	public void sendMsg(byte[] data) {
		firstMsg = false;
		synchronized (m_SendQueue) {
			m_SendQueue.addElement(data);// 添加到发送队列
			// Wakes the send thread if it is waiting for work, so the message goes out without
			// sitting through the timed wait.
			m_SendQueue.notifyAll();
		}
	}

	public void close() {

		if (!exit) {
			exit = true;
			state = CLOSED;
			// exit and state are already set, so the loops stop at their next check. The stream
			// and socket closes run on a separate thread, so the caller does not wait on them.
			// That caller may be the send or receive thread itself, reaching here through
			// handleError.
			new Thread() {
				public void run() {
					synchronized (m_SendQueue) {
						m_SendQueue.notifyAll();// 唤醒发送线程
					}

					if (dis != null) {
						try {
							dis.close();
						} catch (Throwable t) {
						}
					}
					if (dos != null) {
						try {
							dos.close();
						} catch (Throwable t) {
						}
					}
					if (socket != null) {
						try {
							socket.close();
						} catch (Throwable t) {
						}
					}
					Log.i(TAG,
							"SocketCommunicatorCenter close()");
				}
			}.start();
		}
	}

	public void start() {
		// Only a call made while the state is UNINIT starts the connect thread. Later calls,
		// including calls after close, do nothing.
		if (state == UNINIT) {
			state = OPENING;
			Thread t = new Thread(this);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}

	public void run() {
		try {
			Thread.sleep(80);
		} catch (Exception ex) {
		}
		// Retries with no pause beyond the connect timeout. With tryIndex starting at 0, failures
		// raise it to 1, 2 and then 3. The third failure calls handleError, whose close sets exit
		// and ends this loop.
		while (!exit) {
			int retState = openConnector();
			if (retState == 0) {
				// 连接成功
				notifyConnectSuccess();
				break;
			} else {
				// 连接失败
				notifyConnectFailed();
				// After MAX_TRY_COUNT failures in a row the center closes instead of retrying.
				if (tryIndex >= MAX_TRY_COUNT) {
					handleError(retState, "connect failed");
				}
			}

		}

		try {
			Thread.sleep(80);
		} catch (Exception ex) {
		}
		// 如果连接没有关闭
		if (!exit) {
			// 开启接收线程
			startReceiveThread();
			// 开启发送线程
			startSendThread();
		}
	}

	/**
	 * 
	 * @return int 返回:0--- 连接成功
	 */
	public int openConnector()
	{
		try 
		{
			state = OPENING;		
			int portIndex = conUrl.lastIndexOf(":");
			
			Log.i("TAG", "open Socket Url: " + conUrl.substring(0, portIndex) + " port:" + Integer.parseInt(conUrl.substring(portIndex + 1)));				
			
			socket = new Socket();
			InetSocketAddress isa = new InetSocketAddress(conUrl.substring(0, portIndex), Integer.parseInt(conUrl.substring(portIndex + 1)));
			
			// Waits up to 30 seconds, and a refusal or timeout returns 43. TCP_NODELAY sends small
			// messages immediately instead of batching them.
			socket.connect(isa, 30*1000);
			socket.setTcpNoDelay(true);
			socket.setSoLinger(true, 2000);
		} 
		catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			return 40;
		} catch (SecurityException se) {
			se.printStackTrace();
			return 42;
		} catch (IOException ie) {
			ie.printStackTrace();
			return 43;
		} catch (Exception e) {
			e.printStackTrace();
			return 44;
		}
		try {
			dos = new DataOutputStream(socket.getOutputStream());
			dis = new DataInputStream(socket.getInputStream());
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return 45;
		} catch (Exception e) {
			e.printStackTrace();
			return 46;
		}
		state = OPENED;
		return 0;
	}
	
	private void handleError(int errorState, String errorInfo) {
		Log.i(TAG, "SocketCommunicatorCenter.handleError()" + errorState + ",exit="+exit + "," );
		if (!exit) {
			close();
		}
	}

	public void startReceiveThread() {
		receiveThread = new Thread(new Runnable() {
			public void run() {
				while (!exit) {
					try {
						if (dis.available() > 0) {
							// The frame length is an unsigned 16-bit big-endian count that
							// includes these two bytes. For header 00 0A the body is 8 bytes, read
							// into the slots after the first two. The header is then written back,
							// so the queued array holds the whole 10-byte frame. Frames of length
							// 2 or less are skipped once their header has been read.
							int len = dis.readUnsignedShort();
							if (len > 2) {
								byte[] data = new byte[len];
								dis.readFully(data, 2, data.length - 2);
								data[0] = (byte) (len >>> 8 & 0xff);
								data[1] = (byte) (len & 0xff);
								m_ReceiveQueue.addElement(data);
								Log.i(TAG, "[ReceiveThread] Receive data:" + data.length);
								String s = "\nReceiveMsg:\n";
								for (int i = 0; i < (data != null ? data.length
										: 0); i++) {
									s += "," + (0xff & data[i]);
								}
								Log.i(TAG, s);
							}
						} else {
							try {
								Thread.sleep(100);
							} catch (Exception e) {
							}
						}
					} catch (IOException ie) {
						ie.printStackTrace();
						handleError(49, "error");
						break;
					} catch (Throwable t) {
						t.printStackTrace();
						handleError(50, "error");
						break;
					}
				}
				Log.i(TAG, "[Thread] ReceiveThread end");
			}
		});
		receiveThread.setPriority(Thread.NORM_PRIORITY);
		receiveThread.start();
	}

	public void startSendThread() {
		sendThread = new Thread(new Runnable() {
			public void run() {
				while (!exit) {
					try {
						byte[] sendData = null;

						if (!m_SendQueue.isEmpty()) {
							sendData = (byte[]) m_SendQueue.elementAt(0);
							m_SendQueue.removeElementAt(0);
						}

						if (sendData != null) {
							// Sends the array as it is, so callers must include any length header
							// themselves.
							dos.write(sendData, 0, sendData.length);
							dos.flush();
						}
						if (sendData != null) {
							Log.i(TAG, "[SendThread] Send Data:"
									+ sendData.length);
							String s = "\nSendMsg:\n";
							for (int i = 0; i < sendData.length; i++) {
								s += "," + (0xff & sendData[i]);
							}
							Log.i(TAG, s);
						}
					} catch (IOException ie) {
						handleError(51, "error");
						break;
					} catch (Throwable t) {
						handleError(52, "error");
						break;
					}

					synchronized (m_SendQueue) {
						if (m_SendQueue.isEmpty()) {
							try {
								// Timed wait: even without a notify, the loop rechecks exit and
								// the queue at least every 5 seconds.
								m_SendQueue.wait(SEND_WAIT_MAXTIME);
							} catch (Throwable t) {
							}
						}
					}
				}

				Log.i(TAG, "[Thread] SendThread end");
			}
		});
		sendThread.setPriority(Thread.NORM_PRIORITY);
		sendThread.start();
	}

	/**
	 * 通知连接成功
	 */
	public void notifyConnectSuccess() {
		tryIndex = 0;

	}

	/**
	 * 通知连接失败
	 */
	public void notifyConnectFailed()  {
		++tryIndex;
	}

	/**
	 * 服务器消息处理
	 */
	public void handleSocketMessage()  {
		Object resMsg = fetchResponse();
		if (resMsg != null) {
			execute(resMsg);
		}
	}

	/**
	 * Get the received response data from the receive queue, do not block the
	 * receive thread.
	 * 
	 * @return The received response data, or null if the queue is empty.
	 */
	private Object fetchResponse() {
		Object resData;
		// Get the response data from the head of the response queue
		if (m_ReceiveQueue.size() > 0) {
			resData = m_ReceiveQueue.elementAt(0);
			m_ReceiveQueue.removeElementAt(0);
		} else {
			resData = null;
		}

		return resData;
	}

	public void execute(Object receiveData) {
		if(receiveData != null && listener!=null ){
			listener.excute((byte[])receiveData);
		}
	}

	public int getState() {
		return state;
	}

	public void setAddress(String address) {
		
		 conUrl = address;
		 
	}
}
