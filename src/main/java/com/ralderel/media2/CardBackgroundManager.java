/*
 * Holds a fixed list of nine card background drawable ids, each wrapped in a ValueHolder, and
 * reads from the tenant preferences whether ads are hidden.
 */
package com.ralderel.media2;

import com.ralderel.pitcsfy.R;
import com.ralderel.model.ValueHolder;
import com.ralderel.pit.AppGlobal;

import java.util.ArrayList;

public class CardBackgroundManager {

	private AppGlobal appGlobal;

	private ArrayList<ValueHolder> cardBackgrounds;

	private boolean adHidden;

	/**
	 * Starts at the first background in the list.
	 */
	private int currentIndex = 0;

	public CardBackgroundManager(AppGlobal appGlobal) {
		this.appGlobal = appGlobal;

		cardBackgrounds = new ArrayList<ValueHolder>();
		cardBackgrounds.add(new ValueHolder(R.drawable.nsdk_drawable_bg_texture));
		cardBackgrounds.add(new ValueHolder(R.drawable.nsdk_drawable_common_bg_card_normal));
		cardBackgrounds.add(new ValueHolder(R.drawable.nsdk_drawable_common_bg_card_projection_night));
		cardBackgrounds.add(new ValueHolder(R.drawable.nsdk_drawable_common_bg_card_projection_night_press));
		cardBackgrounds.add(new ValueHolder(R.drawable.nsdk_drawable_common_bg_card_projection_normal));
		cardBackgrounds.add(new ValueHolder(R.drawable.nsdk_drawable_common_bg_card_projection_press));
		cardBackgrounds.add(new ValueHolder(R.drawable.nsdk_drawable_common_bg_green_ellipse));
		cardBackgrounds.add(new ValueHolder(R.drawable.nsdk_drawable_common_bg_prj_card_night));
		cardBackgrounds.add(new ValueHolder(R.drawable.nsdk_drawable_common_bg_prj_card_selector));
	}

	public void loadAdHidden() {
		// True only when the stored "Ad"/"Hide" value is exactly "1"; a missing value defaults to
		// "0" and gives false. Until this is called, adHidden stays false.
		adHidden = "1".equals(appGlobal.getPrefStore().getTenantValue("Ad", "Hide", "0"));
	}

}
