/*
 * Checks ImageUtility.TransToPng, which turns encoded image bytes into PNG bytes, using
 * Robolectric's Bitmap codecs. One test builds a solid-colour picture, encodes it as JPEG,
 * converts it and decodes it again; the other gives bytes that are not an image. This class
 * launches no activity.
 */
package com.ly.pirate01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilityTest {

	@Test
	public void jpegBecomesPngOfTheSamePicture() {
		Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(200, 40, 40));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Even at quality 100, JPEG may shift colours slightly, which is why the pixel check below
		// allows a difference under 8 per channel.
		picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);

		byte[] png = ImageUtility.TransToPng(jpeg.toByteArray());

		// Every PNG starts with the signature bytes 0x89, 'P', 'N', 'G'.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
		Bitmap back = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(8, back.getWidth());
		assertEquals(6, back.getHeight());
		int pixel = back.getPixel(3, 3);
		assertTrue(Math.abs(Color.red(pixel) - 200) < 8 && Math.abs(Color.green(pixel) - 40) < 8);
	}

	@Test
	public void bytesThatAreNoImageGiveAnEmptyArray() {
		// Undecodable input yields a zero-length array rather than null or an exception.
		assertEquals(0, ImageUtility.TransToPng("no image".getBytes()).length);
	}
}
