package com.ralderel.common.imageedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralderel.common.ResourceIds;
import com.ralderel.core.util.ConvertUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditActivityTest {

	private static final int SIZE = 160;

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static boolean isRed(int pixel) {
		return Color.red(pixel) > 180 && Color.green(pixel) < 110 && Color.blue(pixel) < 110;
	}

	/**
	 * A text box added over the picture and dragged to a new place is drawn there in the image
	 * handed back under Photograph.
	 */
	@Test
	public void returnsTheImageWithTheTextWhereTheBoxWasMoved() {
		ImageEditActivity activity = openWithTextBox();
		EditText box = (EditText) activity.findViewById(ResourceIds.Id.text_input);
		assertTrue("the new box has the focus", box.isFocused());
		box.setText("ABCDEFG");

		// the picture is centred in the drawing view; aim the box at (30, 110) of the picture
		View drawing = activity.findViewById(ResourceIds.Id.graffiti_view);
		int offsetX = (drawing.getWidth() - SIZE) / 2;
		int offsetY = (drawing.getHeight() - SIZE) / 2;
		assertTrue(offsetX > 0 && offsetY > 0);
		int dx = offsetX + 30 - box.getLeft();
		int dy = offsetY + 110 - box.getTop();
		touch(box, MotionEvent.ACTION_DOWN, 75, 50);
		touch(box, MotionEvent.ACTION_MOVE, 75 + dx, 50 + dy);
		touch(box, MotionEvent.ACTION_UP, 75 + dx, 50 + dy);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(offsetX + 30, box.getLeft());
		assertEquals(offsetY + 110, box.getTop());

		activity.findViewById(ResourceIds.Id.img_save).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		byte[] jpeg = shadowOf(activity).getResultIntent().getByteArrayExtra("Photograph");
		assertNotNull(jpeg);
		Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(SIZE, image.getWidth());
		assertEquals(SIZE, image.getHeight());
		// the text stands on the box's top edge (its baseline), starting at the box's left edge
		int inside = 0, outside = 0;
		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				if (!isRed(image.getPixel(x, y)))
					continue;
				if (x >= 24 && x < 156 && y >= 80 && y <= 120)
					inside++;
				else
					outside++;
			}
		}
		assertTrue("the text is drawn where the box was moved", inside > 20);
		assertEquals("no text elsewhere", 0, outside);
	}

	/**
	 * A box holding a single letter is drawn into the returned image; a box taken away with the
	 * clear button is not.
	 */
	@Test
	public void drawsAOneLetterBoxButNotAClearedOne() {
		assertTrue("the letter is drawn", redPixels(editAndSave("W", false)) > 0);
		assertEquals("the cleared text is not drawn", 0, redPixels(editAndSave("ABCDEFG", true)));
	}

	private static Bitmap editAndSave(String text, boolean clear) {
		ImageEditActivity activity = openWithTextBox();
		EditText box = (EditText) activity.findViewById(ResourceIds.Id.text_input);
		box.setText(text);
		View drawing = activity.findViewById(ResourceIds.Id.graffiti_view);
		int dx = (drawing.getWidth() - SIZE) / 2 + 30 - box.getLeft();
		int dy = (drawing.getHeight() - SIZE) / 2 + 110 - box.getTop();
		touch(box, MotionEvent.ACTION_DOWN, 75, 50);
		touch(box, MotionEvent.ACTION_MOVE, 75 + dx, 50 + dy);
		touch(box, MotionEvent.ACTION_UP, 75 + dx, 50 + dy);
		shadowOf(Looper.getMainLooper()).idle();
		if (clear) {
			activity.findViewById(ResourceIds.Id.snap_shot).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		activity.findViewById(ResourceIds.Id.img_save).performClick();
		byte[] jpeg = shadowOf(activity).getResultIntent().getByteArrayExtra("Photograph");
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/** The editor opened on a white picture, with a text box added over it. */
	private static ImageEditActivity openWithTextBox() {
		Bitmap white = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class);
		intent.putExtra("Image", ConvertUtils.Bitmap2Byte(white));
		ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(ResourceIds.Id.img_print).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static int redPixels(Bitmap image) {
		int red = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (isRed(image.getPixel(x, y)))
					red++;
		return red;
	}
}
