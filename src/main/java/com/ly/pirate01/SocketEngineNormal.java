/*
 * Keeps a single process-wide TCP connection, since all of its state is static and every instance
 * shares it. connectStatic opens the socket with a 20-second timeout and starts a receive thread.
 * That thread reads packets made of a 4-byte big-endian length followed by that many bytes, and
 * appends each complete packet to a shared FIFO queue. update, run from another thread, drains the
 * queue into SocketEngine.handleData. disConnect sets a flag that stops the receive loop, and
 * sendMessage writes raw bytes to the same socket.
 */
package com.ly.pirate01;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

public class SocketEngineNormal {
    /**
     * Guards dataQueue between the receive thread, which appends, and the thread running update,
     * which removes.
     */
    private static Object lockObject = new Object();

    private static Socket socket = null;
    private static DataInputStream ins;
    private static DataOutputStream outs;

    /**
     * Length of the packet being assembled; 0 means the next bytes read are a new length prefix.
     */
    private static int totalLength = 0;// 为stick包做准备
    private static int dataLength = 0;// 为stick包做准备
    private static byte[] data; // 为stick包做准备

    private static ArrayList<byte[]> dataQueue = new ArrayList<byte[]>();

    private static Thread receiveDataThread = null;
    private static volatile boolean closeReceiveThread = false;

    private static final String TAG = "JNISocketEngineNormal";

    public SocketEngineNormal() {
        Log.e(TAG, "new socket engine created");
    }

    /**
     * Closes the socket first, which also stops the receive loop through the flag, then closes
     * both streams, logging any IOException instead of throwing it.
     */
    public void end() {
        disConnect();
        try {
            if (outs != null) {
                outs.close();
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        try {
            if (ins != null) {
                ins.close();
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    // 添加到队列
    public static void addToDataQueue(byte[] data) {
        synchronized (lockObject) {
            dataQueue.add(data);
        }
    }

    // 是否有数据
    public static boolean hasData() {
        return !dataQueue.isEmpty();
    }

    // 取出队列数据
    public static byte[] popDataQueue() {
        synchronized (lockObject) {
            byte[] data;
            // Removes from the head, so packets reach update in arrival order; an empty queue
            // yields null.
            if (dataQueue.isEmpty()) {
                data = null;
            } else {
                data = dataQueue.get(0);
                dataQueue.remove(0);
            }
            return data;
        }
    }

    // 每一次循环遍历所有队列数据，交给c根据cmd去路由
    public static void update() {
        while (hasData()) {
            byte[] data = popDataQueue();
            SocketEngine.handleData(data, data.length);
        }
    }


    // 连接服务器，成功后启动接收线程
    public static boolean connectStatic(String ipaddress, int port) {
        try {
            // 创建一个Socket对象
            Log.e(TAG, "java begin connect");
            // A new Socket replaces any earlier one; on any exception the method returns false and
            // no receive thread is started.
            socket = new Socket();
            // 创建一个网络地址：
            InetSocketAddress isa = new InetSocketAddress(ipaddress, port);
            // 根据上面创建的网络地址连接服务器端：设置最大等待时间为20s
            socket.connect(isa, 20000);

            ins = new DataInputStream(socket.getInputStream());
            outs = new DataOutputStream(socket.getOutputStream());

        } catch (Exception e) {// 连接失败
            Log.e(TAG, e.toString());
            Log.e(TAG, "java connect failed");
            return false;
        }
        Log.e(TAG, "java connect success");
        startReceiveThread(); // 接收数据
        return true;
    }

    // 关闭连接
    public static void disConnect() {
        // Sets the flag that ends the receive thread's loop, then closes the socket.
        closeReceiveThread = true;

        try {
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    // 启动接收线程，收到完整数据包后添加到队列
    public static void startReceiveThread() {
        // Interrupting the previous receive thread makes its loop exit at its next check, so only
        // the new thread keeps reading.
        if (receiveDataThread != null && !receiveDataThread.isInterrupted()) {
            receiveDataThread.interrupt();
        }
        receiveDataThread = new Thread() {
            // 重新run方法
            @Override
            public void run() {
                while (true) {
                    if (isInterrupted() || closeReceiveThread) {
                        break;
                    }
                    try {
                        if (ins != null && socket != null && !socket.isClosed()
                                && ins.available() > 0) {
                            if (totalLength == 0) {
                                int length = ins.readInt();
                                // A negative prefix leaves the stream unusable, so the connection
                                // is closed and the thrown IOException is caught below; the loop
                                // then ends because disConnect set the flag.
                                if (length < 0) {
                                    disConnect();
                                    throw new IOException("invalid packet length " + length);
                                }
                                totalLength = length;
                                // 缓冲区随实际收到的数据增长，最多到包长度
                                data = new byte[Math.min(totalLength, ins.available())];
                            }
                            if (dataLength < totalLength) {
                                int curPackageCanRead = ins.available();
                                // Reads at most what remains of this packet, so bytes of a
                                // following packet stay in the stream for the next prefix.
                                if (curPackageCanRead < totalLength
                                        - dataLength) {
                                } else {
                                    curPackageCanRead = totalLength
                                            - dataLength;
                                }
                                int needed = dataLength + curPackageCanRead;
                                if (data.length < needed) {
                                    // Grows to what this read needs or to double the buffer,
                                    // whichever is larger, capped at the packet length. Example:
                                    // prefix 1000, buffer 100, 50 more available: needed 150,
                                    // doubled 200, new size 200. Long math keeps the doubling from
                                    // overflowing int.
                                    long grown = Math.max(needed, (long) data.length * 2);
                                    data = Arrays.copyOf(data, (int) Math.min(totalLength, grown));
                                }

                                int readBytes = ins.read(data, dataLength,
                                        curPackageCanRead);
                                dataLength += readBytes;
                            }
                            if (dataLength == totalLength) {
                                Log.i(TAG, "java socket data receive");
                                // When native code reports sleep the finished packet is discarded,
                                // but the counters still reset so the stream stays aligned on the
                                // next prefix.
                                if(!SocketEngine.isSleep()){
                                    addToDataQueue(data);
                                    Log.i(TAG, "java socket packet added");
                                }else{
                                    Log.i(TAG, "java socket packet dropped");
                                }
                                totalLength = 0;
                                dataLength = 0;
                            }
                            // data will not be changed unless new packet comes
                        }
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                        Log.e(TAG, "hahahahahahahah");
                    }
                }
            }
        };
        // Reset before start so the new thread begins at a length prefix and is not stopped by a
        // flag left set by an earlier disConnect.
        totalLength = 0;
        dataLength = 0;
        closeReceiveThread = false;
        receiveDataThread.start();
    }

    private static byte[] shortToByteArray(short s) {
        byte[] shortBuf = new byte[2];
        for (int i = 0; i < 2; i++) {
            int offset = (shortBuf.length - 1 - i) * 8;
            shortBuf[i] = (byte) ((s >>> offset) & 0xff);
        }
        return shortBuf;
    }

    /**
     * Big-endian, matching DataInputStream.readInt: 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] intToByteArray(int value) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            int offset = (b.length - 1 - i) * 8;
            b[i] = (byte) ((value >>> offset) & 0xFF);
        }
        return b;
    }

    // 下面两个方法留给C++调用
    public static void sendMessage(byte[] request, int offset, int length) {
        try {
            // Writes exactly the given slice; no length prefix is added here, and a write error is
            // only logged.
            outs.write(request, offset, length);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    public static boolean isConnected() {
        // Socket.isConnected stays true after close, so a closed socket is checked as well.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public static native void handleData(byte[] data, int length);
    
    public static native boolean isSleep();
}
