/*
 * Re-encodes image bytes in any format BitmapFactory can decode into PNG bytes.
 */
package com.ly.pirate01;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class ImageUtility
{
	public static byte[] TransToPng(byte[] iBuffer)
	{
		ByteArrayOutputStream baos = null;
		try
		{
			Log.i("ImageUtility", "decodeByteArray");
			// Undecodable input gives a null bitmap, so compress throws. The empty catch swallows
			// that and the caller gets a zero-length array, just as it does when iBuffer is null.
			Bitmap map = BitmapFactory.decodeByteArray(iBuffer, 0, iBuffer.length);
			Log.i("ImageUtility", "new ByteArrayOutputStream()");
			baos = new ByteArrayOutputStream();
			Log.i("ImageUtility", "map.compress");
			map.compress(Bitmap.CompressFormat.PNG, 100, baos);
		} 
		catch (Exception e)
		{
		}
		return baos == null ? new byte[0] : baos.toByteArray();
	}
}
