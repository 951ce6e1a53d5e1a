package com.ralderel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralderel.media2.XmlNodeParser;
import com.ralderel.model.MapArea;

import java.util.ArrayList;
import java.util.List;

/**
 * A map picture with clickable hot areas read from its XML file. A tap inside an area sends the
 * MapArea to the click handler as the message object.
 */
public class HotClickView extends ImageView {

	private Handler clickHandler;
	private int clickWhat;
	private List<MapArea> areas = new ArrayList<MapArea>();
	private Bitmap picture;

	public HotClickView(Context context) {
		super(context);
	}

	public HotClickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClickHandler(Handler handler, int what) {
		clickHandler = handler;
		clickWhat = what;
	}

	/**
	 * Shows the picture and reads the hot areas of xmlPath (none when it is missing). Scale mode 1
	 * fits the picture into the view; any other shows it at its own size.
	 */
	public void showMap(String xmlPath, String picPath, short scaleMode) {
		setScaleType(scaleMode == 1 ? ScaleType.FIT_CENTER : ScaleType.CENTER);
		Bitmap old = picture;
		picture = BitmapFactory.decodeFile(picPath);
		setImageBitmap(picture);
		if (old != null && old != picture && !old.isRecycled()) {
			old.recycle();
		}
		areas = new ArrayList<MapArea>();
		MapArea root = XmlNodeParser.getInstance().parseFile(xmlPath);
		if (root != null) {
			areas.addAll(root.getChildren());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && clickHandler != null) {
			MapArea area = findArea(event.getX(), event.getY());
			if (area != null) {
				clickHandler.obtainMessage(clickWhat, area).sendToTarget();
			}
		}
		return true;
	}

	/**
	 * The area under a view point, in picture coordinates; null when none.
	 */
	protected MapArea findArea(float x, float y) {
		Matrix inverse = new Matrix();
		if (!getImageMatrix().invert(inverse)) {
			return null;
		}
		float[] pt = new float[] { x - getPaddingLeft(), y - getPaddingTop() };
		inverse.mapPoints(pt);
		RectF scratch = new RectF();
		for (MapArea area : areas) {
			MapArea.AreaShape shape = area.getShape();
			if (shape != null && shape.contains(scratch, pt[0], pt[1])) {
				return area;
			}
		}
		return null;
	}
}
