package com.ralderel.common.imageedit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralderel.common.ResourceIds;

/**
 * 画笔粗细选择：a seek bar with a PaintWidthView preview; each change goes to the listener.
 */
public class PaintWidthDialog extends Dialog {

	public interface WidthListener {
		void onWidthSelected(int width);
	}

	private static final int MAX_WIDTH = 50;

	private final String title;
	private final WidthListener widthListener;
	private int color;
	private int width;
	private PaintWidthView preview;
	private SeekBar seekBar;
	private TextView widthText;

	public PaintWidthDialog(Context context, int color, int width, String title, WidthListener listener) {
		super(context);
		this.color = color;
		this.width = width;
		this.title = title;
		this.widthListener = listener;
	}

	/**
	 * Takes the pen's current width and colour before the dialog is shown again.
	 */
	public void updateWidthAndColor(int width, int color) {
		this.width = width;
		this.color = color;
		if (seekBar != null) {
			showWidth();
			seekBar.setProgress(width);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceIds.Layout.paintwidth_picker);
		((TextView) findViewById(ResourceIds.Id.width_title)).setText(title);
		preview = (PaintWidthView) findViewById(ResourceIds.Id.view_width);
		widthText = (TextView) findViewById(ResourceIds.Id.width_number);
		seekBar = (SeekBar) findViewById(ResourceIds.Id.seekbar_width);
		seekBar.setMax(MAX_WIDTH);
		seekBar.setProgress(width);
		showWidth();
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// A pen needs at least one pixel.
				width = Math.max(1, progress);
				showWidth();
				if (fromUser && widthListener != null) {
					widthListener.onWidthSelected(width);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
	}

	private void showWidth() {
		preview.setWidthAndColor(width, color);
		preview.invalidate();
		widthText.setText(String.valueOf(width));
	}
}
