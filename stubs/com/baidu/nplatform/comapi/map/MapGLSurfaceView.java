/*
 * Stand-in for the navigation SDK's map surface MapGLSurfaceView (the SDK can't be had here): a
 * plain placeholder, a flat background.
 */
package com.baidu.nplatform.comapi.map;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MapGLSurfaceView extends View {

	public MapGLSurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x2b, 0x3a, 0x4a));
	}
}
