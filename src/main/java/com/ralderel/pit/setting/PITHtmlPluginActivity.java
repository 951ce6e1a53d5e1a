package com.ralderel.pit.setting;

import com.ralderel.common.ui.HtmlPluginActivity;

/**
 * The app's web plugin page (plugin rows with PropCount % 10 == 2): the common HTML plugin page,
 * opened with the same extras (Url, JSMethod, PropType, Category, Code, Title, CustomTitle).
 */
public class PITHtmlPluginActivity extends HtmlPluginActivity {
}
