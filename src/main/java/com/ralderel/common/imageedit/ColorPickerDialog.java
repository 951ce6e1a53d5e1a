package com.ralderel.common.imageedit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

/**
 * 颜色选择：a palette of swatches; the tapped colour goes to the listener and the dialog closes.
 */
public class ColorPickerDialog extends Dialog {

	public interface ColorListener {
		void onColorSelected(int color);
	}

	private static final int[] COLORS = {
		Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
		Color.RED, 0xFFFF8800, Color.YELLOW, Color.GREEN,
		0xFF008800, Color.CYAN, Color.BLUE, Color.MAGENTA
	};

	private ColorListener colorListener;
	private int initialColor = Color.BLACK;
	private GridLayout palette;

	public ColorPickerDialog(Context context, String title) {
		super(context);
		setTitle(title);
	}

	public void setColorListener(ColorListener listener) {
		this.colorListener = listener;
	}

	public void setInitialColor(int color) {
		this.initialColor = color;
		if (palette != null) {
			markSelected();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getContext().getResources().getDisplayMetrics());
		int margin = size / 8;
		palette = new GridLayout(getContext());
		palette.setColumnCount(4);
		palette.setPadding(margin, margin, margin, margin);
		for (final int color : COLORS) {
			View swatch = new View(getContext());
			swatch.setTag(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initialColor = color;
					if (colorListener != null) {
						colorListener.onColorSelected(color);
					}
					dismiss();
				}
			});
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = size;
			params.height = size;
			params.setMargins(margin, margin, margin, margin);
			palette.addView(swatch, params);
		}
		markSelected();
		LinearLayout root = new LinearLayout(getContext());
		root.addView(palette);
		setContentView(root);
	}

	// The swatch of the current colour gets a thick frame.
	private void markSelected() {
		for (int i = 0; i < palette.getChildCount(); i++) {
			View swatch = palette.getChildAt(i);
			int color = (Integer) swatch.getTag();
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(color);
			shape.setStroke(color == initialColor ? 6 : 1, Color.LTGRAY);
			swatch.setBackgroundDrawable(shape);
		}
	}
}
