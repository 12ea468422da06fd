/*
 * Base callback for frames received by SocketCommunicatorCenter; the default excute ignores the
 * frame and returns false.
 */
package com.ly.pirate01;

public class MsgListener {

	public boolean excute(byte[] msg){
		return false;
	}
}
