package com.ralderel.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralderel.common.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestGlobal.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureActivityTest {

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * The stroke drawn on the pad comes back under PatSign as an image of the stroke's area
	 * (plus the pen's margin) shrunk by the default ImageScale 0.3.
	 */
	@Test
	public void returnsTheDrawnSignature() {
		ActivityController<SignatureActivity> controller = Robolectric.buildActivity(SignatureActivity.class);
		controller.get().setTheme(android.R.style.Theme_Light);
		SignatureActivity activity = controller.setup().get();

		View pad = activity.findViewById(ResourceIds.Id.sign_view);
		touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
		for (int i = 1; i <= 10; i++)
			touch(pad, MotionEvent.ACTION_MOVE, 20 + i * 10, 20 + i * 6);
		for (int i = 1; i <= 10; i++)
			touch(pad, MotionEvent.ACTION_MOVE, 120 + i * 10, 80 - i * 6);
		touch(pad, MotionEvent.ACTION_UP, 220, 20);

		activity.findViewById(ResourceIds.Id.title_btn_common).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		byte[] sign = shadowOf(activity).getResultIntent().getByteArrayExtra("PatSign");
		assertNotNull(sign);
		Bitmap image = BitmapFactory.decodeByteArray(sign, 0, sign.length);
		assertNotNull(image);
		// the stroke spans about 200 x 60 pixels plus a 3 pixel margin on each side
		assertEquals(206 * 0.3, image.getWidth(), 2);
		assertEquals(66 * 0.3, image.getHeight(), 2);
		int inked = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (Color.alpha(image.getPixel(x, y)) > 128)
					inked++;
		assertTrue("the stroke is in the image", inked > 0);
	}
}
