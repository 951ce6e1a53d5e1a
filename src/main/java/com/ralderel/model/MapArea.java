/*
 * Describes one clickable area of an image map, with text fields, child areas, and integer
 * coordinates parsed from strings. getShape builds a new AreaShape from the coordinates on each
 * call. AreaShape.contains then hit-tests a point: four coordinates are treated as two corners of
 * a rectangle, and other counts are treated as polygon vertices tested through a Region.
 */
package com.ralderel.model;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.ralderel.core.util.StringUtils;
import com.ralderel.media2.AppLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapArea implements Serializable {
	private String areaId;
	private int[] coords;
	private String title;
	private String tip;
	private String alt;
	private String shapeType;
	private String content;
	private String href;
	private List<MapArea> children;
	
	public class AreaShape {
		private Path path;
		private boolean isRect;
		/**
		 * Coordinates are read as x,y pairs, with the first pair moving the pen and each later
		 * pair drawing a line; for example {10,20,110,80} moves to (10,20) and draws a line to
		 * (110,80).
		 */
		private AreaShape(int[] coords) {
			path = new Path();
			int len = coords.length;
			isRect = len == 4;
			// 坐标按 x,y 成对读取
			for(int i=0;i<len;i++) {
				if(i == 0) {
					path.moveTo(coords[i++], coords[i]);
				}
				else {
					path.lineTo(coords[i++], coords[i]);
				}
			}
			path.close();
		}
		/**
		 * r belongs to the caller and is overwritten with the path bounds; for {10,20,110,80} the
		 * bounds run from (10,20) to (110,80), so (50,50) is inside.
		 */
		public boolean contains(RectF r, float x, float y) {
			boolean isIn = false;
			if(path != null) {
				r.setEmpty();
				path.computeBounds(r, true);
				if(isRect) {
					isIn = r.contains(x, y);
				}
				else {
					// For polygons the path becomes a Region clipped to its bounds, and the point
					// is cut to int before testing.
					Region region = new Region();
					region.setPath(path, region);
					Region rect = new Region((int)r.left, (int)r.top, (int)r.right, (int)r.bottom);
					region.setPath(path, rect);
					isIn = region.contains((int)x, (int)y);
				}
			}
			return isIn;
		}
	}
	
	public MapArea() {
		children = new ArrayList<MapArea>();
	}

	/**
	 * A null or empty array keeps the previous coordinates; an entry that fails to parse becomes 0
	 * and is logged, so "10","x","30" gives {10,0,30}.
	 */
	private void parseCoords(String[] coords) {
		if(coords != null) {
			int len = coords.length;
			if(len != 0) {
				this.coords = new int[len];
				for(int i=0;i<len;i++) {
					try {
						this.coords[i] = Integer.parseInt(coords[i]);
					} catch(Exception e) {
						this.coords[i] = 0;
						AppLog.logException(e);
					}
				}
			}
		}
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setCoordsBySeparator(String str, String separator) {
		// separator goes to String.split as a regular expression, so "," works as is but "." or
		// "|" would need escaping.
		if(!StringUtils.isNullOrEmpty(str) && !StringUtils.isNullOrEmpty(separator)) {
			String[] coords = str.split(separator);
			setCoords(coords);
		}
	}
	
	public void setCoords(String[] coords) {
		parseCoords(coords);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getShapeType() {
		return shapeType;
	}

	public void setShapeType(String shapeType) {
		this.shapeType = shapeType;
	}

	public String getContent() {
		// A value is unwrapped only when it both starts with <![CDATA[ and ends with ]]>, so
		// "<![CDATA[abc]]>" gives "abc"; the stored value stays wrapped.
		String text = content;
		if(!StringUtils.isNullOrEmpty(text)) {
			// <![CDATA[]]>
			if(text.startsWith("<![CDATA[") && text.endsWith("]]>"))
				text = text.substring("<![CDATA[".length(), text.length() - "]]>".length());
		}
		return text;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * Returns the live list, so children are added through it.
	 */
	public List<MapArea> getChildren() {
		return children;
	}
	
	public AreaShape getShape() {
		return coords != null ? new AreaShape(coords) : null;
	}
}
