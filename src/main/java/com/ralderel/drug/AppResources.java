/*
 * Gathers the Android resource IDs of the app into one final class of seven nested holders, one
 * per resource kind: styles, strings, layouts, view IDs, drawables, dimensions and colors. Each
 * field copies the int of the same name from the matching R inner class, so calling code can write
 * AppResources.ViewIds.x where it would otherwise write R.id.x. There are no methods, no mutable
 * state and no required call order, and the only dependency is on R, which the resource build
 * generates from the XML resources. The values are IDs that the Android Resources, LayoutInflater
 * and View APIs resolve at run time, never the text, sizes or colors themselves.
 */
package com.ralderel.drug;

/**
 * 资源引用分类汇总
 *
 */

public final class AppResources {
	
	/**
	 * Each nested class copies the R field of the same name from the matching R inner class.
	 * Deleting or renaming a resource therefore breaks compilation here until the line is changed
	 * to match. R is not imported, so it resolves to com.ralderel.drug.R. Moving this file to
	 * another package needs an import.
	 */
	public static final class StyleIds{
		
		/**
		 * R.style values are style resource IDs. A theme among them takes effect through
		 * Activity.setTheme or through a Dialog constructor that takes a theme ID. setTheme only
		 * styles views inflated after it runs, so it has to come before setContentView. Every
		 * field in every nested class here is a plain int, so passing a StringIds or ColorIds
		 * value to such a call still compiles, and the mix-up only shows when the app runs.
		 */
		public static final int AppBaseTheme = R.style.AppBaseTheme;
		public static final int AppTheme = R.style.AppTheme;
		/**
		 * If R.style.CustomDialog is a compile-time constant, this field is one too. In that case
		 * javac copies its number into each caller, where it can also serve as a switch case
		 * label, and a caller compiled against an older R keeps the old number until it is
		 * recompiled. If R's field is not constant, the value is read when StyleIds is first
		 * initialized, and no switch label can use it.
		 */
		public static final int CustomDialog = R.style.CustomDialog;
		public static final int Dialog_Button = R.style.Dialog_Button;
		public static final int DrugContent = R.style.DrugContent;
		public static final int DrugTitle = R.style.DrugTitle;
		public static final int Filter_header = R.style.Filter_header;
		/**
		 * KeypadBTNTheme and KeypadBTNThemeStyle are separate R.style entries with separate IDs,
		 * as are the KeypadOper pair and the Pub_Button pairs below. One name extending another
		 * does not tie the two styles together in Java. Any parent link is set in the style XML,
		 * and changing one of these styles leaves the other's value untouched.
		 */
		public static final int KeypadBTNTheme = R.style.KeypadBTNTheme;
		public static final int KeypadBTNThemeStyle = R.style.KeypadBTNThemeStyle;
		public static final int KeypadOperTheme = R.style.KeypadOperTheme;
		public static final int KeypadOperThemeStyle = R.style.KeypadOperThemeStyle;
		public static final int ListView_item = R.style.ListView_item;
		public static final int PubBaseDialog = R.style.PubBaseDialog;
		public static final int PubBaseTheme = R.style.PubBaseTheme;
		/**
		 * R turns each dot in a style name into an underscore. If the XML declares this style as
		 * PubBaseTheme.NoTitleBar, Android also makes it inherit from PubBaseTheme through the
		 * dotted name. If the XML spells it with an underscore, the field name is the same but no
		 * parent is implied. The Java name alone cannot tell the two cases apart, so the XML
		 * decides what a change to PubBaseTheme carries over.
		 */
		public static final int PubBaseTheme_NoTitleBar = R.style.PubBaseTheme_NoTitleBar;
		/**
		 * The same rule reaches one level deeper here. A dotted PubBaseTheme.NoTitleBar.Fullscreen
		 * would inherit from the entry above, which in turn may inherit from PubBaseTheme. An
		 * attribute set in PubBaseTheme could then reach all three styles unless a lower level
		 * overrides it.
		 */
		public static final int PubBaseTheme_NoTitleBar_Fullscreen = R.style.PubBaseTheme_NoTitleBar_Fullscreen;
		/**
		 * Resource names are case-sensitive, just as Java names are. So Pub_ActivityAnimation and
		 * activityAnimation further down are distinct entries with distinct IDs. The same holds
		 * for lblTitle_Bg below and ColorIds.lbltitle_bg, which also come from different R inner
		 * classes.
		 */
		public static final int Pub_ActivityAnimation = R.style.Pub_ActivityAnimation;
		public static final int Pub_ButtonBlueStyle = R.style.Pub_ButtonBlueStyle;
		public static final int Pub_ButtonBlueTheme = R.style.Pub_ButtonBlueTheme;
		public static final int Pub_ButtonExitStyle = R.style.Pub_ButtonExitStyle;
		public static final int Pub_ButtonGreenStyle = R.style.Pub_ButtonGreenStyle;
		public static final int Pub_ButtonGreenTheme = R.style.Pub_ButtonGreenTheme;
		public static final int Pub_ButtonLightBlueStyle = R.style.Pub_ButtonLightBlueStyle;
		public static final int Pub_ButtonLoginStyle = R.style.Pub_ButtonLoginStyle;
		public static final int Pub_ButtonStyle = R.style.Pub_ButtonStyle;
		public static final int Pub_CheckBoxStyle = R.style.Pub_CheckBoxStyle;
		public static final int Pub_DropDownItemLight = R.style.Pub_DropDownItemLight;
		public static final int Pub_EditTextStyle = R.style.Pub_EditTextStyle;
		public static final int Pub_GoDetailImgStyle = R.style.Pub_GoDetailImgStyle;
		public static final int Pub_ListItemStyle = R.style.Pub_ListItemStyle;
		public static final int Pub_ListViewStyle = R.style.Pub_ListViewStyle;
		public static final int Pub_LoginButtonTheme = R.style.Pub_LoginButtonTheme;
		public static final int Pub_RadioStyle = R.style.Pub_RadioStyle;
		/**
		 * A text appearance ID is applied with TextView.setTextAppearance. Its one-argument form
		 * exists from API level 23, and older levels need the form that also takes a Context. Each
		 * of the six Pub_TextAppearance entries, with or without _Inverse, has its own ID.
		 */
		public static final int Pub_TextAppearance_Large = R.style.Pub_TextAppearance_Large;
		public static final int Pub_TextAppearance_Large_Inverse = R.style.Pub_TextAppearance_Large_Inverse;
		public static final int Pub_TextAppearance_Medium = R.style.Pub_TextAppearance_Medium;
		public static final int Pub_TextAppearance_Medium_Inverse = R.style.Pub_TextAppearance_Medium_Inverse;
		public static final int Pub_TextAppearance_Small = R.style.Pub_TextAppearance_Small;
		public static final int Pub_TextAppearance_Small_Inverse = R.style.Pub_TextAppearance_Small_Inverse;
		/**
		 * A style ID passed as defStyleRes, the fourth argument of a View constructor, supplies
		 * defaults only when defStyleAttr is 0 or is not found in the theme. Attributes written in
		 * the layout XML still override anything the style sets.
		 */
		public static final int Pub_TextViewStyle = R.style.Pub_TextViewStyle;
		public static final int Pub_TitleBackButtonTheme = R.style.Pub_TitleBackButtonTheme;
		public static final int Pub_TitleBackStyle = R.style.Pub_TitleBackStyle;
		public static final int Pub_TitleCommonButtonStyle = R.style.Pub_TitleCommonButtonStyle;
		public static final int Pub_TitleCommonButtonTheme = R.style.Pub_TitleCommonButtonTheme;
		public static final int Pub_WindowTitleBackground = R.style.Pub_WindowTitleBackground;
		public static final int Pub_WindowTitleBackgroundStyle = R.style.Pub_WindowTitleBackgroundStyle;
		public static final int Translucent_NoTitle = R.style.Translucent_NoTitle;
		public static final int Translucent_NoTitleStyle = R.style.Translucent_NoTitleStyle;
		public static final int activityAnimation = R.style.activityAnimation;
		public static final int lblTitle = R.style.lblTitle;
		/**
		 * None of these fields reads another, so their order in the class has no effect on their
		 * values, and a new style fits anywhere in it. A second field with a name already used in
		 * the same nested class fails to compile, which catches a line copied twice.
		 */
		public static final int lblTitle_Bg = R.style.lblTitle_Bg;
	}
	
	/**
	 * StringIds holds R.string IDs. Context.getString or Resources.getString turns one into text
	 * for the current locale, taken from the values folder that best fits the device
	 * configuration, so one ID can yield different text on different devices. Suppose a string
	 * exists only in a qualified folder such as values-zh, with no default. Then getString throws
	 * Resources.NotFoundException on any device that does not match that qualifier.
	 */
	public static final class StringIds{
		
		/**
		 * getString(id, args) hands the stored text and the arguments to String.format under the
		 * current locale. If this entry holds a pattern with markers such as %s or %1$d, there
		 * must be at least as many arguments as markers, each of a fitting type. Otherwise a
		 * java.util.IllegalFormatException is thrown; extra arguments are ignored. A plain
		 * getString(id) returns the pattern unformatted.
		 */
		public static final int view_format_date = R.string.view_format_date;
		/**
		 * The eleven view_tag_ entries are string IDs, not R.id values. View.setTag(int, Object)
		 * throws IllegalArgumentException for a key that is not an application resource ID, and
		 * every ID in this class passes that check. If these serve as such keys, each has a
		 * distinct number within the app, so tags stored under different names on the same view
		 * stay apart.
		 */
		public static final int view_tag_name = R.string.view_tag_name;
		public static final int view_tag_id = R.string.view_tag_id;
		public static final int view_tag_code = R.string.view_tag_code;
		public static final int view_tag_data = R.string.view_tag_data;
		public static final int view_tag_category = R.string.view_tag_category;
		public static final int view_tag_idx = R.string.view_tag_idx;
		public static final int view_tag_chart = R.string.view_tag_chart;
		public static final int view_tag_state = R.string.view_tag_state;
		public static final int view_tag_event = R.string.view_tag_event;
		public static final int view_tag_handle = R.string.view_tag_handle;
		public static final int view_tag_col = R.string.view_tag_col;
		
		/**
		 * The double underscore is part of each pull__ resource name and must be typed exactly.
		 * pull_down_to_fresh with a single underscore would name a field that does not exist here,
		 * and the code would not compile. The four IDs in this group are followed by three more in
		 * the next group.
		 */
		public static final int pull__down_to_fresh = R.string.pull__down_to_fresh;
		public static final int pull__release_to_refresh = R.string.pull__release_to_refresh;
		public static final int pull__fresh_time = R.string.pull__fresh_time;
		public static final int pull__freshing = R.string.pull__freshing;
		
		/**
		 * StringIds.pull__loading and DrawableIds.pull__loading share a name but come from
		 * R.string and R.drawable, so they are different numbers. A caller has to qualify the name
		 * with its nested class. A static import of both nested classes makes the bare name
		 * ambiguous at its first use.
		 */
		public static final int pull__loading = R.string.pull__loading;
		public static final int pull__release_to_load = R.string.pull__release_to_load;
		public static final int pull__up_to_load = R.string.pull__up_to_load;
		
		public static final int app_right_name = R.string.app_right_name;
		public static final int app_right_all = R.string.app_right_all;
		public static final int app_right_term = R.string.app_right_term;
		
		/**
		 * Each getString call reads the resources of the configuration current at that moment.
		 * Text fetched once and kept in a long-lived field stays in the old language after a
		 * locale change, while a fresh call returns the new text.
		 */
		public static final int app_device_type = R.string.app_device_type;
		public static final int app_device_display = R.string.app_device_display;
		
		/**
		 * Context.getText keeps styling spans written into the string resource, such as bold or
		 * italic tags, and returns a CharSequence. getString returns a plain String with those
		 * spans dropped. TextView.setText(int) loads the text with its spans intact.
		 */
		public static final int push_update_msg = R.string.push_update_msg;
		
		public static final int market_platform = R.string.market_platform;
		/**
		 * AlertDialog.Builder.setPositiveButton and setNegativeButton have overloads that take a
		 * string ID and resolve it themselves, as do setTitle and setMessage. IDs such as these
		 * therefore need no getString call in those places.
		 */
		public static final int drug_btn_confirm = R.string.drug_btn_confirm;
		public static final int drug_clear_title = R.string.drug_clear_title;
		public static final int drug_clear_hint = R.string.drug_clear_hint;
		public static final int drug_btn_cancel = R.string.drug_btn_cancel;
		/**
		 * TextView.setText(int) takes an ID like these and loads the text itself, while
		 * setText(CharSequence) needs the text already resolved. Turning the int into a String,
		 * for instance with String.valueOf, would show its decimal number instead of the words.
		 */
		public static final int drug_manual_name = R.string.drug_manual_name;
		public static final int drug_manual_component = R.string.drug_manual_component;
		public static final int drug_manual_character = R.string.drug_manual_character;
		public static final int drug_manual_specification = R.string.drug_manual_specification;
		public static final int drug_manual_indication = R.string.drug_manual_indication;
		public static final int drug_manual_notes = R.string.drug_manual_notes;
		public static final int drug_manual_manual = R.string.drug_manual_manual;
		public static final int drug_search_input = R.string.drug_search_input;
		public static final int drug_search_history = R.string.drug_search_history;
		public static final int drug_search_empty = R.string.drug_search_empty;
		public static final int drug_search_clear = R.string.drug_search_clear;
		public static final int drug_compalitity_loading = R.string.drug_compalitity_loading;
		public static final int drug_compalitity_drug_detail = R.string.drug_compalitity_drug_detail;
		public static final int drug_compalitity_drug_name = R.string.drug_compalitity_drug_name;
		public static final int drug_compalitity_error = R.string.drug_compalitity_error;
		public static final int drug_compalitity_server_error = R.string.drug_compalitity_server_error;
		public static final int drug_taboo_name = R.string.drug_taboo_name;
		public static final int drug_taboo_effect = R.string.drug_taboo_effect;
		/**
		 * StringIds.keypad_del shares its name with ViewIds.keypad_del. The first is text from
		 * R.string and the second is a view ID from R.id. Only the nested class name in front
		 * tells which one a call gets.
		 */
		public static final int keypad_del = R.string.keypad_del;
	}
	
	/**
	 * LayoutIds holds R.layout IDs, which LayoutInflater.inflate, Activity.setContentView or
	 * Dialog.setContentView turn into view trees. inflate(id, parent, false) uses parent only to
	 * build the new root's layout params and returns that root. inflate(id, parent, true) also
	 * adds the tree to parent and returns parent instead. With a null parent, the root's own
	 * layout_width and layout_height attributes are discarded.
	 */
	public static final class LayoutIds{
		/**
		 * Each inflation builds a new, independent tree from the same ID, so one item layout can
		 * back any number of rows or popups. Views from two inflations share IDs but never
		 * instances.
		 */
		public static final int popup_choice_smiley = R.layout.popup_choice_smiley;
		public static final int popup_smiley_item = R.layout.popup_smiley_item;
		/**
		 * Each layout ID stands for a file such as res/layout/smartkeypad.xml, or a copy in a
		 * qualified folder such as layout-land. The inflater picks the file that fits the current
		 * configuration, so one ID can yield differently built trees in portrait and in landscape.
		 */
		public static final int smartkeypad = R.layout.smartkeypad;
		public static final int smartkeypad_keyrow = R.layout.smartkeypad_keyrow;
		public static final int message_item_page = R.layout.message_item_page;
		public static final int msgdetail_item_page = R.layout.msgdetail_item_page;
		public static final int messagedetailpage = R.layout.messagedetailpage;
		public static final int attachment_item_page = R.layout.attachment_item_page;
		public static final int loginpage = R.layout.loginpage;
		/**
		 * LayoutIds.itemloading_indicator and ViewIds.itemloading_indicator share a name but not a
		 * value. An app resource ID has the form 0xPPTTEEEE: package byte PP, type byte TT and
		 * entry EEEE. A layout ID and a view ID therefore differ at least in TT, and findViewById
		 * given the layout one matches no view that carries the view ID of that name.
		 */
		public static final int itemloading_indicator = R.layout.itemloading_indicator;
		public static final int filebrowserpage = R.layout.filebrowserpage;
		public static final int view_iconview = R.layout.view_iconview;
		public static final int choicesvritem = R.layout.choicesvritem;
		public static final int choicesvrpage = R.layout.choicesvrpage;
		public static final int photographpage = R.layout.photographpage;
		public static final int modifypwdpage = R.layout.modifypwdpage;
		public static final int readmessagepage = R.layout.readmessagepage;
		/**
		 * The same pairing occurs for dialog_progress_bar, which names both this layout and a view
		 * ID in ViewIds. Which one a line uses depends only on the nested class written before it.
		 */
		public static final int dialog_progress_bar = R.layout.dialog_progress_bar;
		public static final int layout_list_footer = R.layout.layout_list_footer;
		public static final int sheetdetailnumber = R.layout.sheetdetailnumber;
		/**
		 * Dialog.setContentView accepts a layout ID and inflates it at once. After that,
		 * Dialog.findViewById can reach the views inside; before it, findViewById on the dialog
		 * returns null.
		 */
		public static final int dialog_edittext = R.layout.dialog_edittext;
		public static final int dialog_downloadprogress = R.layout.dialog_downloadprogress;
		public static final int sheetlist_item = R.layout.sheetlist_item;
		public static final int sheetdetail_selrefitem = R.layout.sheetdetail_selrefitem;
		public static final int sheetdetailitemview = R.layout.sheetdetailitemview;
		public static final int logcatpage = R.layout.logcatpage;
		public static final int filedown_item = R.layout.filedown_item;
		public static final int sheetoption_dialog = R.layout.sheetoption_dialog;
		/**
		 * If this layout feeds an ArrayAdapter, the constructor choice matters. With the
		 * constructor that gives no TextView ID, the root of the layout must itself be a TextView,
		 * or getView throws IllegalStateException. With the constructor that gives one, the
		 * adapter writes each item's toString into that view.
		 */
		public static final int simple_combobox_item = R.layout.simple_combobox_item;
		public static final int sheetoption_number = R.layout.sheetoption_number;
		public static final int sheetoption_text = R.layout.sheetoption_text;
		public static final int product_item_page = R.layout.product_item_page;
		public static final int dialog_footerbar = R.layout.dialog_footerbar;
		public static final int query_tree_pnl_qry = R.layout.query_tree_pnl_qry;
		public static final int query_tree_item = R.layout.query_tree_item;
		public static final int daterange_pnl_qry = R.layout.daterange_pnl_qry;
		/**
		 * query_tree_chart also names a view ID in ViewIds. Further down, stopwatch,
		 * pull__fresh_head and pull__load_more do the same. In each pair the values differ,
		 * because the type byte of the ID differs.
		 */
		public static final int query_tree_chart = R.layout.query_tree_chart;
		public static final int signaturepage = R.layout.signaturepage;
		public static final int sheetsumtable_item = R.layout.sheetsumtable_item;
		public static final int aboutpage = R.layout.aboutpage;
		public static final int sheetlist_pnl_filter = R.layout.sheetlist_pnl_filter;
		public static final int sheetdetail_pnl_filter = R.layout.sheetdetail_pnl_filter;
		public static final int sheetdetail_childview = R.layout.sheetdetail_childview;
		public static final int sheetdetail_item = R.layout.sheetdetail_item;
		public static final int message_pnl_header = R.layout.message_pnl_header;
		public static final int message_pnl_footer = R.layout.message_pnl_footer;
		public static final int query_params_dialog = R.layout.query_params_dialog;
		public static final int query_params_dialog_combox = R.layout.query_params_dialog_combox;
		public static final int query_params_dialog_checkbox = R.layout.query_params_dialog_checkbox;
		public static final int query_params_dialog_text = R.layout.query_params_dialog_text;
		public static final int query_params_dialog_date = R.layout.query_params_dialog_date;
		public static final int stopwatchpage = R.layout.stopwatchpage;
		public static final int stopwatch = R.layout.stopwatch;
		public static final int stopwatch_item = R.layout.stopwatch_item;
		public static final int recordaudio_page = R.layout.recordaudio_page;
		public static final int feedbackpage = R.layout.feedbackpage;
		public static final int pull__fresh_layout_list_match = R.layout.pull__fresh_layout_list_match;
		public static final int pull__fresh_layout_list = R.layout.pull__fresh_layout_list;
		public static final int pull__fresh_head = R.layout.pull__fresh_head;
		public static final int pull__load_more = R.layout.pull__load_more;
		public static final int verhistory_item_page = R.layout.verhistory_item_page;
		public static final int select_msgtpl_item = R.layout.select_msgtpl_item;
		public static final int select_userlist_item = R.layout.select_userlist_item;
		public static final int select_simpleitem_item = R.layout.select_simpleitem_item;
		public static final int select_simpleitem_item_right = R.layout.select_simpleitem_item_right;
		public static final int select_header_tablerow_filter = R.layout.select_header_tablerow_filter;
		public static final int pub_dataexpandlist = R.layout.pub_dataexpandlist;
		public static final int pub_datalist = R.layout.pub_datalist;
		public static final int pub_gridviewlist = R.layout.pub_gridviewlist;
		public static final int pub_hscrolldatalist = R.layout.pub_hscrolldatalist;
		public static final int pub_tab_indicator = R.layout.pub_tab_indicator;
		public static final int query_tree_boardpage = R.layout.query_tree_boardpage;
		public static final int scan_zbar_capture = R.layout.scan_zbar_capture;
		public static final int browsepicture = R.layout.browsepicture;
		/**
		 * A layout may pull in another with an include tag. If the include tag carries its own
		 * android:id, that ID replaces the one on the included root, so findViewById has to use
		 * the ID written on the include. With no id on the include, the root keeps its own.
		 */
		public static final int titlebar_app = R.layout.titlebar_app;
		public static final int exttabhostpage = R.layout.exttabhostpage;
		public static final int imageeditpage = R.layout.imageeditpage;
		public static final int paintwidth_picker = R.layout.paintwidth_picker;
		public static final int imageedit_text_input = R.layout.imageedit_text_input;
		public static final int nfcinfopage = R.layout.nfcinfopage;
		public static final int dialog_titlebar = R.layout.dialog_titlebar;
		public static final int filedown_pnl_filter = R.layout.filedown_pnl_filter;
		public static final int htmlpluginpage = R.layout.htmlpluginpage;
		public static final int pub_more_button = R.layout.pub_more_button;
		public static final int pub_more_dialog = R.layout.pub_more_dialog;
		public static final int selectdatepage = R.layout.selectdatepage;
		public static final int subsheet_item = R.layout.subsheet_item;
		
		/**
		 * 药品相关布局
		 */
		public static final int dialog_drug_custom = R.layout.dialog_drug_custom;
		/**
		 * fragment_ and item_ are plain parts of layout names, and R records no link from a layout
		 * to a Fragment or adapter class. A Fragment's onCreateView that inflates one of these
		 * must pass attachToRoot false. The fragment manager adds the returned view to its
		 * container itself, and a view that already has a parent cannot be added again.
		 */
		public static final int item_drug_list = R.layout.item_drug_list;
		public static final int fragment_drug_search = R.layout.fragment_drug_search;
		public static final int fragment_drug_detail = R.layout.fragment_drug_detail;
		public static final int fragment_drug_content= R.layout.fragment_drug_content;
		public static final int fragment_drug_contras = R.layout.fragment_drug_contras;
		public static final int fragment_drug_interact = R.layout.fragment_drug_interact;
		public static final int fragment_drug_manual = R.layout.fragment_drug_manual;
		public static final int fragment_drug_taboo = R.layout.fragment_drug_taboo;
		public static final int item_drug_content= R.layout.item_drug_content;
		public static final int item_drug_contras= R.layout.item_drug_contras;
		public static final int item_drug_interact= R.layout.item_drug_interact;
		public static final int item_drug_taboo= R.layout.item_drug_taboo;
		public static final int fragment_drug_compatibility = R.layout.fragment_drug_compatibility;
	}
	
	/**
	 * ViewIds holds R.id IDs. findViewById searches only the view it is called on and that view's
	 * descendants, and returns null when nothing there matches. The same ID may therefore appear
	 * in many layouts, and the result depends on the tree searched. When two views in one tree
	 * share an ID, the first one met in the search comes back.
	 */
	public static final class ViewIds{
		/**
		 * R assigns these numbers when the app is built, and a later build may renumber them.
		 * Storing one in preferences, a database or a message and reading it back after an update
		 * can then point at a different view, or at none. The names, not the numbers, stay stable
		 * from build to build.
		 */
		public static final int btn0 = R.id.btn0;
		public static final int btn1 = R.id.btn1;
		public static final int btn2 = R.id.btn2;
		public static final int btn3 = R.id.btn3;
		/**
		 * View IDs also key the state that views save when an activity is recreated, such as the
		 * text of an EditText. Two views with the same ID in one window overwrite each other's
		 * saved state. A view with no ID saves none.
		 */
		public static final int login_txtUserId = R.id.login_txtUserId;
		public static final int login_txtPwd = R.id.login_txtPwd;
		/**
		 * The capture_ IDs are split. capture_mask_top is declared further down next to
		 * bottom_panel, so a search for every capture_mask_ entry has to cover both places.
		 */
		public static final int capture_preview = R.id.capture_preview;
		public static final int capture_container = R.id.capture_container;
		public static final int capture_mask_left = R.id.capture_mask_left;
		public static final int capture_mask_right = R.id.capture_mask_right;
		public static final int capture_mask_bottom = R.id.capture_mask_bottom;
		public static final int capture_crop_view = R.id.capture_crop_view;
		public static final int capture_scan_line = R.id.capture_scan_line;
		public static final int capture_restart_scan = R.id.capture_restart_scan;
		public static final int capture_scan_result = R.id.capture_scan_result;
		/**
		 * msg_detail_ IDs appear in three runs. The first is the four here. The second is the
		 * msg_detail_item_ group a little further on. The third is the msg_detail_btn_, lbl, pnl
		 * and txt entries in the sorted block near the end.
		 */
		public static final int msg_detail_pnl_attachment = R.id.msg_detail_pnl_attachment;
		public static final int msg_detail_txt_sendmsg = R.id.msg_detail_txt_sendmsg;
		public static final int msg_detail_btn_send = R.id.msg_detail_btn_send;
		public static final int msg_detail_btn_record = R.id.msg_detail_btn_record;
		public static final int login_lblSvrName = R.id.login_lblSvrName;
		public static final int refitem_chk = R.id.refitem_chk;
		public static final int login_lblSvrAddr = R.id.login_lblSvrAddr;
		public static final int refitem_text = R.id.refitem_text;
		public static final int login_lblSvrAddr2 = R.id.login_lblSvrAddr2;
		public static final int refitem_value = R.id.refitem_value;
		public static final int listsvritem_rbtnInput = R.id.listsvritem_rbtnInput;
		public static final int listsvritem_svrname = R.id.listsvritem_svrname;
		public static final int listsvritem_svrurl = R.id.listsvritem_svrurl;
		public static final int listsvritem_svrurl2 = R.id.listsvritem_svrurl2;
		public static final int itemloading_indicator = R.id.itemloading_indicator;
		public static final int itemloading_layout = R.id.itemloading_layout;
		public static final int loadingbar = R.id.loadingbar;
		public static final int loadingaction = R.id.loadingaction;
		public static final int webview = R.id.webview;
		public static final int photo_btnchoice = R.id.photo_btnchoice;
		public static final int photo_btncamera = R.id.photo_btncamera;
		public static final int login_lblPwd = R.id.login_lblPwd;
		public static final int photo_btnback = R.id.photo_btnback;
		public static final int photo_btncrop = R.id.photo_btncrop;
		public static final int photo_btnok = R.id.photo_btnok;
		public static final int photo_img = R.id.photo_img;
		public static final int ckbSavePwd = R.id.ckbSavePwd;
		public static final int login_btnSetting = R.id.login_btnSetting;
		public static final int login_btnLogin = R.id.login_btnLogin;
		public static final int login_imgCorp = R.id.login_imgCorp;
		public static final int login_lblPowerEx = R.id.login_lblPowerEx;
		public static final int login_lblPower = R.id.login_lblPower;
		public static final int login_imgLogon = R.id.login_imgLogon;
		public static final int login_layout = R.id.login_layout;
		public static final int login_lblApp = R.id.login_lblApp;
		public static final int login_ckbSaveId = R.id.login_ckbSaveId;
		public static final int login_btnChangeSvr = R.id.login_btnChangeSvr;
		public static final int login_lblSvr = R.id.login_lblSvr;
		public static final int login_lblUser = R.id.login_lblUser;
		public static final int login_svr_ly = R.id.login_svr_ly;
		public static final int login_pnl_split = R.id.login_pnl_split;
		public static final int logcat_txtmemo = R.id.logcat_txtmemo;
		public static final int logcat_scrollview = R.id.logcat_scrollview;
		public static final int stopwatch = R.id.stopwatch;
		/**
		 * row_time is the only row_ entry here. row_num and row_single_time sit in the sorted
		 * block further down.
		 */
		public static final int row_time = R.id.row_time;
		public static final int btnStart = R.id.btnStart;
		public static final int btnStop = R.id.btnStop;
		public static final int msg_detail_item_img_transend = R.id.msg_detail_item_img_transend;
		public static final int msg_detail_item_img_del = R.id.msg_detail_item_img_del;
		public static final int msg_detail_item_img_clip = R.id.msg_detail_item_img_clip;
		public static final int msg_detail_item_pnl = R.id.msg_detail_item_pnl;
		public static final int msg_detail_item_txt_time = R.id.msg_detail_item_txt_time;
		public static final int msg_detail_item_txt_sender = R.id.msg_detail_item_txt_sender;
		public static final int msg_detail_item_txt_content = R.id.msg_detail_item_txt_content;
		public static final int msg_detail_item_attachment = R.id.msg_detail_item_attachment;
		public static final int modifypwd_txt_oldpwd = R.id.modifypwd_txt_oldpwd;
		public static final int modifypwd_txt_pwd = R.id.modifypwd_txt_pwd;
		public static final int modifypwd_txt_pwd2 = R.id.modifypwd_txt_pwd2;
		public static final int modifypwd_btn_ok = R.id.modifypwd_btn_ok;
		public static final int textView_explanation = R.id.textView_explanation;
		public static final int login_imgCorp2 = R.id.login_imgCorp2;
		public static final int title_img = R.id.title_img;
		public static final int datalist_child = R.id.datalist_child;
		public static final int datalist_scroll = R.id.datalist_scroll;
		public static final int Txt = R.id.Txt;
		public static final int Val = R.id.Val;
		public static final int All = R.id.All;
		public static final int pnltable = R.id.pnltable;
		/**
		 * match_parent and wrap_content here are R.id view IDs, large positive numbers. They are
		 * not the size constants ViewGroup.LayoutParams.MATCH_PARENT, which is -1, and
		 * WRAP_CONTENT, which is -2. Passing one of these fields as a width or height would
		 * request that many pixels.
		 */
		public static final int match_parent = R.id.match_parent;
		public static final int wrap_content = R.id.wrap_content;
		public static final int set_pnl_ScrollView = R.id.set_pnl_ScrollView;
		public static final int title_text = R.id.title_text;
		public static final int about_app_imgproduct = R.id.about_app_imgproduct;
		public static final int about_app_memo = R.id.about_app_memo;
		public static final int about_app_ver = R.id.about_app_ver;
		public static final int about_app_build = R.id.about_app_build;
		public static final int about_app_ver_memo = R.id.about_app_ver_memo;
		public static final int about_app_device = R.id.about_app_device;
		public static final int about_app_nettype = R.id.about_app_nettype;
		public static final int round = R.id.round;
		public static final int circle = R.id.circle;
		public static final int svrlist_lblInput = R.id.svrlist_lblInput;
		public static final int svrlist_rbtnInput = R.id.svrlist_rbtnInput;
		public static final int svrlist_lblName = R.id.svrlist_lblName;
		public static final int svrlist_edtName = R.id.svrlist_edtName;
		public static final int svrlist_lblAddr = R.id.svrlist_lblAddr;
		public static final int svrlist_edtUrl = R.id.svrlist_edtUrl;
		public static final int svrlist_lblAddr2 = R.id.svrlist_lblAddr2;
		public static final int svrlist_edtUrl2 = R.id.svrlist_edtUrl2;
		public static final int svrlist_pnl_split = R.id.svrlist_pnl_split;
		public static final int svrlist_listSvr = R.id.svrlist_listSvr;
		public static final int svrlist_pnl_input = R.id.svrlist_pnl_input;
		public static final int view_width = R.id.view_width;
		public static final int seekbar_width = R.id.seekbar_width;
		public static final int width_title = R.id.width_title;
		public static final int width_number = R.id.width_number;
		public static final int width_number2 = R.id.width_number2;
		public static final int text_input = R.id.text_input;
		public static final int toolbar = R.id.toolbar;
		public static final int img_zoom_in = R.id.img_zoom_in;
		public static final int img_zoom_out = R.id.img_zoom_out;
		public static final int color_picker = R.id.color_picker;
		public static final int img_paint_width = R.id.img_paint_width;
		public static final int img_shape = R.id.img_shape;
		public static final int img_save = R.id.img_save;
		public static final int layout_graffiti = R.id.layout_graffiti;
		public static final int snap_shot = R.id.snap_shot;
		public static final int graffiti_view = R.id.graffiti_view;
		public static final int attachment_item_img = R.id.attachment_item_img;
		public static final int attachment_item_del = R.id.attachment_item_del;
		public static final int picture_touch_img = R.id.picture_touch_img;
		public static final int picture_btn_touch = R.id.picture_btn_touch;
		public static final int picture_btn_clockwise = R.id.picture_btn_clockwise;
		public static final int picture_btn_anticlockwise = R.id.picture_btn_anticlockwise;
		public static final int picture_btn_big = R.id.picture_btn_big;
		public static final int picture_btn_mar = R.id.picture_btn_mar;
		public static final int picture_btn_small = R.id.picture_btn_small;
		public static final int picture_btn_full = R.id.picture_btn_full;
		public static final int picture_btn_reduction = R.id.picture_btn_reduction;
		public static final int picture_btn_cancel = R.id.picture_btn_cancel;
		/**
		 * drug_check_ IDs come in two runs. The five drug_check_drug_ and drug_check_detail_
		 * entries are here. drug_check_layout through drug_check_split appear further down, next
		 * to rootview.
		 */
		public static final int drug_check_drug_name = R.id.drug_check_drug_name;
		public static final int drug_check_drug_detial = R.id.drug_check_drug_detial;
		public static final int drug_check_drug2_name = R.id.drug_check_drug2_name;
		public static final int drug_check_drug2_detial = R.id.drug_check_drug2_detial;
		public static final int drug_check_detail_detail = R.id.drug_check_detail_detail;
		public static final int feedback_rgtype = R.id.feedback_rgtype;
		public static final int feedback_rbbug = R.id.feedback_rbbug;
		public static final int feedback_rbform = R.id.feedback_rbform;
		public static final int feedback_rbreq = R.id.feedback_rbreq;
		public static final int feedback_rbother = R.id.feedback_rbother;
		public static final int feedback_leftcount = R.id.feedback_leftcount;
		public static final int feedback_text = R.id.feedback_text;
		public static final int filedown_cbxstatus = R.id.filedown_cbxstatus;
		public static final int filedown_btnstart = R.id.filedown_btnstart;
		public static final int filedown_btnstop = R.id.filedown_btnstop;
		public static final int filedown_btnclear = R.id.filedown_btnclear;
		public static final int filedown_item_time = R.id.filedown_item_time;
		public static final int filedown_item_btnoper = R.id.filedown_item_btnoper;
		public static final int filedown_item_name = R.id.filedown_item_name;
		public static final int filedown_item_msg = R.id.filedown_item_msg;
		public static final int filedown_item_status = R.id.filedown_item_status;
		public static final int filedown_item_percent = R.id.filedown_item_percent;
		public static final int filedown_item_size = R.id.filedown_item_size;
		public static final int filedown_item_filename = R.id.filedown_item_filename;
		/**
		 * ViewIds.dialog_progress_bar shares its name with a layout in LayoutIds. Suppose code
		 * inflates that layout and then looks a child up in the result with this ID. Swapping the
		 * two fields would return null, since their numbers differ.
		 */
		public static final int dialog_progress_bar = R.id.dialog_progress_bar;
		public static final int dialog_progress_tv = R.id.dialog_progress_tv;
		/**
		 * ViewIds.dialog_title is a view ID, while ColorIds.dialog_title is a color ID. Both
		 * compile wherever an int is expected.
		 */
		public static final int dialog_title = R.id.dialog_title;
		public static final int vw_dialog_line = R.id.vw_dialog_line;
		public static final int dialog_footer = R.id.dialog_footer;
		/**
		 * The footer_ IDs continue further down with footer_cbxrange in the sorted block.
		 */
		public static final int footer_chkall = R.id.footer_chkall;
		public static final int footer_pnl_btn = R.id.footer_pnl_btn;
		public static final int footer_btn_ok = R.id.footer_btn_ok;
		public static final int footer_btn_1 = R.id.footer_btn_1;
		public static final int footer_btn_2 = R.id.footer_btn_2;
		public static final int footer_btn_3 = R.id.footer_btn_3;
		public static final int footer_btn_cancel = R.id.footer_btn_cancel;
		public static final int daterange_cbxrange = R.id.daterange_cbxrange;
		public static final int daterange_txtmsg = R.id.daterange_txtmsg;
		public static final int daterange_btnrefresh = R.id.daterange_btnrefresh;
		public static final int daterange_btnnew = R.id.daterange_btnnew;
		public static final int edittext = R.id.edittext;
		/**
		 * keypad_key1 to keypad_key5 are separate IDs with no promised numeric order, so code must
		 * not reach keypad_key2 by adding 1 to keypad_key1. R chooses the entry numbers on its
		 * own.
		 */
		public static final int keypad_up = R.id.keypad_up;
		public static final int keypad_down = R.id.keypad_down;
		public static final int keypad_return = R.id.keypad_return;
		public static final int pnlkeytab = R.id.pnlkeytab;
		public static final int keypad_key1 = R.id.keypad_key1;
		public static final int keypad_key2 = R.id.keypad_key2;
		public static final int keypad_key3 = R.id.keypad_key3;
		public static final int keypad_key4 = R.id.keypad_key4;
		public static final int keypad_key5 = R.id.keypad_key5;
		public static final int keypad_del = R.id.keypad_del;
		/**
		 * sheetitem_ IDs appear here and again later as sheetitem_btn. The sheetoption_ group
		 * likewise has a second run in the sorted block near the end.
		 */
		public static final int sheetitem_chksel = R.id.sheetitem_chksel;
		public static final int sheetitem_option = R.id.sheetitem_option;
		public static final int sheetitem_addition = R.id.sheetitem_addition;
		public static final int sheetdetailnumber_img_reduce = R.id.sheetdetailnumber_img_reduce;
		public static final int sheetdetailnumber_et_number = R.id.sheetdetailnumber_et_number;
		public static final int sheetdetailnumber_img_add = R.id.sheetdetailnumber_img_add;
		public static final int sheetitem_img = R.id.sheetitem_img;
		public static final int sheet_btnsheet = R.id.sheet_btnsheet;
		public static final int sheet_cbxsum = R.id.sheet_cbxsum;
		public static final int sheet_cbxcategory = R.id.sheet_cbxcategory;
		public static final int sheet_cbxsheet = R.id.sheet_cbxsheet;
		public static final int sheetoption_dialog_tv_title = R.id.sheetoption_dialog_tv_title;
		public static final int sheetoption_dialog_btn_native = R.id.sheetoption_dialog_btn_native;
		public static final int sheetoption_dialog_btn_positive = R.id.sheetoption_dialog_btn_positive;
		public static final int sheetoption_rb_choice = R.id.sheetoption_rb_choice;
		public static final int sheetoption_cb_choice = R.id.sheetoption_cb_choice;
		public static final int sheetoption_et_input = R.id.sheetoption_et_input;
		public static final int sheetoption_img_add = R.id.sheetoption_img_add;
		/**
		 * datalist_ IDs are scattered across the class. datalist_child and datalist_scroll are
		 * near the top, then this one, then datalist_header to datalist_div_qry. Next come
		 * datalist_div_header to datalist_pnl_footer, then datalist_pnl_title, datalist_pnl_qry
		 * and datalist_gridview. Finally datalist and datalist_parent sit in the sorted block.
		 */
		public static final int datalist_nodata = R.id.datalist_nodata;
		public static final int tree_pnl_qry_mode = R.id.tree_pnl_qry_mode;
		public static final int tree_pnl_qry_category = R.id.tree_pnl_qry_category;
		public static final int sign_view = R.id.sign_view;
		public static final int querytree_boardpage_def = R.id.querytree_boardpage_def;
		public static final int datalist_header = R.id.datalist_header;
		public static final int datalist_list = R.id.datalist_list;
		public static final int datalist_div_qry = R.id.datalist_div_qry;
		/**
		 * If these IDs are given to a TabHost, TabHost.setup finds its children through the
		 * platform IDs android.R.id.tabs and android.R.id.tabcontent. It does not use the app's
		 * R.id.tabs and R.id.tabcontent held here, which are different numbers. A layout that uses
		 * only the app's IDs makes setup throw.
		 */
		public static final int pnl_tabs = R.id.pnl_tabs;
		public static final int tabs = R.id.tabs;
		public static final int tabcontent = R.id.tabcontent;
		public static final int tab_host = R.id.tab_host;
		public static final int txtbiztime = R.id.txtbiztime;
		public static final int txtsubject = R.id.txtsubject;
		public static final int txtcontext = R.id.txtcontext;
		public static final int btnnextmsg = R.id.btnnextmsg;
		public static final int btndomsg = R.id.btndomsg;
		public static final int btndelmsg = R.id.btndelmsg;
		public static final int skbProgress = R.id.skbProgress;
		public static final int rec_txt_time = R.id.rec_txt_time;
		public static final int rec_txtsplit = R.id.rec_txtsplit;
		public static final int rec_btn_newrec = R.id.rec_btn_newrec;
		public static final int rec_btn_pause = R.id.rec_btn_pause;
		public static final int rec_btn_stop = R.id.rec_btn_stop;
		public static final int rec_img_audio = R.id.rec_img_audio;
		public static final int rec_surfaceview = R.id.rec_surfaceview;
		public static final int datalist_div_header = R.id.datalist_div_header;
		public static final int datalist_pnl_right = R.id.datalist_pnl_right;
		public static final int datalist_pnl_footer = R.id.datalist_pnl_footer;
		public static final int rootview = R.id.rootview;
		public static final int drug_check_layout = R.id.drug_check_layout;
		public static final int drug_check_drug_split = R.id.drug_check_drug_split;
		public static final int drug_check_drug_topsplit = R.id.drug_check_drug_topsplit;
		public static final int drug_check_detail_layout = R.id.drug_check_detail_layout;
		public static final int drug_check_split = R.id.drug_check_split;
		/**
		 * pull__fresh_head and pull__load_more here share their names with layouts in LayoutIds.
		 * findViewById takes the view ID, and the inflater takes the layout ID.
		 */
		public static final int pull__fresh_head = R.id.pull__fresh_head;
		public static final int pull__fresh_loading_icon = R.id.pull__fresh_loading_icon;
		public static final int pull__fresh_state_tv = R.id.pull__fresh_state_tv;
		public static final int pull__fresh_time_tv = R.id.pull__fresh_time_tv;
		public static final int pull__fresh_list = R.id.pull__fresh_list;
		public static final int pull__load_more = R.id.pull__load_more;
		public static final int pull__load_loading_icon = R.id.pull__load_loading_icon;
		public static final int pull__load_state_tv = R.id.pull__load_state_tv;
		public static final int verhis_item_update = R.id.verhis_item_update;
		public static final int verhis_item_ver = R.id.verhis_item_ver;
		public static final int verhis_item_build = R.id.verhis_item_build;
		public static final int verhis_item_desc = R.id.verhis_item_desc;
		public static final int datalist_pnl_title = R.id.datalist_pnl_title;
		public static final int datalist_pnl_qry = R.id.datalist_pnl_qry;
		/**
		 * The field name GridView equals the simple name of android.widget.GridView. A caller that
		 * statically imports this field and also imports that class sees the field win wherever
		 * the name could be either. An expression such as GridView.AUTO_FIT then stops compiling,
		 * and qualifying one of the two names avoids the clash.
		 */
		public static final int GridView = R.id.GridView;
		public static final int query_tree_chart = R.id.query_tree_chart;
		public static final int datalist_gridview = R.id.datalist_gridview;
		public static final int title_btn_back = R.id.title_btn_back;
		public static final int title_btn_common = R.id.title_btn_common;
		public static final int title_btn_refresh = R.id.title_btn_refresh;
		/**
		 * From bottom_panel to view_iconview_tv_text the entries are sorted by character code.
		 * That puts pnlHeader before pnl_time_end, because an upper-case H sorts before an
		 * underscore. Adding a new ID in its sorted place keeps duplicates easy to spot.
		 */
		public static final int bottom_panel = R.id.bottom_panel;
		public static final int capture_mask_top = R.id.capture_mask_top;
		public static final int datalist = R.id.datalist;
		public static final int datalist_parent = R.id.datalist_parent;
		public static final int footer_cbxrange = R.id.footer_cbxrange;
		public static final int hour = R.id.hour;
		public static final int hour_a = R.id.hour_a;
		public static final int hour_b = R.id.hour_b;
		public static final int hour_minute_dot = R.id.hour_minute_dot;
		public static final int img_handwrite = R.id.img_handwrite;
		public static final int img_print = R.id.img_print;
		public static final int item_msgtpl_name = R.id.item_msgtpl_name;
		public static final int item_user_chk = R.id.item_user_chk;
		public static final int item_user_code = R.id.item_user_code;
		public static final int item_user_name = R.id.item_user_name;
		public static final int itemoption_addition = R.id.itemoption_addition;
		public static final int itemoption_chksel = R.id.itemoption_chksel;
		public static final int itemoption_name = R.id.itemoption_name;
		public static final int logcat_btn_clear = R.id.logcat_btn_clear;
		public static final int logcat_btn_display = R.id.logcat_btn_display;
		public static final int logcat_btn_exp = R.id.logcat_btn_exp;
		public static final int logcat_btn_upload = R.id.logcat_btn_upload;
		public static final int millisecond = R.id.millisecond;
		public static final int millisecond_a = R.id.millisecond_a;
		public static final int millisecond_b = R.id.millisecond_b;
		public static final int millisecond_c = R.id.millisecond_c;
		public static final int minute = R.id.minute;
		public static final int minute_a = R.id.minute_a;
		public static final int minute_b = R.id.minute_b;
		public static final int minute_second_dot = R.id.minute_second_dot;
		public static final int more_btnnext = R.id.more_btnnext;
		public static final int more_btnpre = R.id.more_btnpre;
		public static final int more_layout = R.id.more_layout;
		public static final int msg_btn_clear = R.id.msg_btn_clear;
		public static final int msg_btn_new = R.id.msg_btn_new;
		public static final int msg_btn_refresh = R.id.msg_btn_refresh;
		public static final int msg_detail_btn_addreceiver = R.id.msg_detail_btn_addreceiver;
		public static final int msg_detail_btn_msgcommon = R.id.msg_detail_btn_msgcommon;
		public static final int msg_detail_btn_msgtpl = R.id.msg_detail_btn_msgtpl;
		public static final int msg_detail_btn_receiver = R.id.msg_detail_btn_receiver;
		public static final int msg_detail_btn_smiley = R.id.msg_detail_btn_smiley;
		public static final int msg_detail_lbl_content = R.id.msg_detail_lbl_content;
		public static final int msg_detail_pnl_main = R.id.msg_detail_pnl_main;
		public static final int msg_detail_pnl_oper = R.id.msg_detail_pnl_oper;
		public static final int msg_detail_pnl_receiver = R.id.msg_detail_pnl_receiver;
		public static final int msg_detail_txt_receiver = R.id.msg_detail_txt_receiver;
		public static final int msg_item_imgstatus = R.id.msg_item_imgstatus;
		public static final int msg_item_txt_msg = R.id.msg_item_txt_msg;
		public static final int msg_item_txt_sender = R.id.msg_item_txt_sender;
		public static final int msg_item_txt_time = R.id.msg_item_txt_time;
		public static final int msg_txt_count = R.id.msg_txt_count;
		public static final int patsheetdetail_date = R.id.patsheetdetail_date;
		public static final int patsheetdetail_name = R.id.patsheetdetail_name;
		public static final int patsheetdetail_status = R.id.patsheetdetail_status;
		public static final int patsheetdetail_total = R.id.patsheetdetail_total;
		public static final int pb_loading_bar = R.id.pb_loading_bar;
		public static final int pnlHeader = R.id.pnlHeader;
		public static final int pnl_time_end = R.id.pnl_time_end;
		public static final int pnl_time_start = R.id.pnl_time_start;
		public static final int pnlbuttons = R.id.pnlbuttons;
		public static final int pnlcategory = R.id.pnlcategory;
		public static final int pnlright = R.id.pnlright;
		public static final int pnlscroll = R.id.pnlscroll;
		public static final int product_item_desc = R.id.product_item_desc;
		public static final int product_item_logo = R.id.product_item_logo;
		public static final int product_item_name = R.id.product_item_name;
		public static final int query_params_btn_control = R.id.query_params_btn_control;
		public static final int query_params_dialog_ly_content = R.id.query_params_dialog_ly_content;
		public static final int query_params_tv_caption = R.id.query_params_tv_caption;
		public static final int query_params_view = R.id.query_params_view;
		public static final int query_tree_chart_header = R.id.query_tree_chart_header;
		public static final int query_tree_chart_img_next = R.id.query_tree_chart_img_next;
		public static final int query_tree_chart_img_pre = R.id.query_tree_chart_img_pre;
		public static final int query_tree_chart_navmemo = R.id.query_tree_chart_navmemo;
		public static final int query_tree_chart_pointer = R.id.query_tree_chart_pointer;
		public static final int query_tree_chart_range = R.id.query_tree_chart_range;
		public static final int query_tree_chart_rg = R.id.query_tree_chart_rg;
		public static final int query_tree_chart_split_bottom = R.id.query_tree_chart_split_bottom;
		public static final int query_tree_chart_split_top = R.id.query_tree_chart_split_top;
		public static final int query_tree_chart_txt_content = R.id.query_tree_chart_txt_content;
		public static final int query_tree_chart_txt_title = R.id.query_tree_chart_txt_title;
		public static final int query_tree_item_icon = R.id.query_tree_item_icon;
		public static final int query_tree_item_txt = R.id.query_tree_item_txt;
		public static final int refitem_memo = R.id.refitem_memo;
		public static final int refitem_time = R.id.refitem_time;
		public static final int row_num = R.id.row_num;
		public static final int row_single_time = R.id.row_single_time;
		public static final int second = R.id.second;
		public static final int second_a = R.id.second_a;
		public static final int second_b = R.id.second_b;
		public static final int second_millisecond_dot = R.id.second_millisecond_dot;
		public static final int sel_date_end = R.id.sel_date_end;
		public static final int sel_date_split = R.id.sel_date_split;
		public static final int sel_date_start = R.id.sel_date_start;
		public static final int sel_item_chk = R.id.sel_item_chk;
		public static final int sel_item_code = R.id.sel_item_code;
		public static final int sel_item_name = R.id.sel_item_name;
		public static final int sel_second_end = R.id.sel_second_end;
		public static final int sel_second_start = R.id.sel_second_start;
		public static final int sel_time_end = R.id.sel_time_end;
		public static final int sel_time_start = R.id.sel_time_start;
		public static final int select_pnl_category = R.id.select_pnl_category;
		public static final int select_pnl_scroll = R.id.select_pnl_scroll;
		public static final int select_pnl_tab = R.id.select_pnl_tab;
		public static final int sheet_item_createname = R.id.sheet_item_createname;
		public static final int sheet_item_godetail = R.id.sheet_item_godetail;
		public static final int sheet_item_opername = R.id.sheet_item_opername;
		public static final int sheet_item_sheetname = R.id.sheet_item_sheetname;
		public static final int sheet_item_time = R.id.sheet_item_time;
		public static final int sheet_item_total = R.id.sheet_item_total;
		public static final int sheet_sumtab_item_godetail = R.id.sheet_sumtab_item_godetail;
		public static final int sheet_sumtab_item_name = R.id.sheet_sumtab_item_name;
		public static final int sheet_sumtab_item_num = R.id.sheet_sumtab_item_num;
		public static final int sheetdetail_item_btn = R.id.sheetdetail_item_btn;
		public static final int sheetdetail_item_group_split = R.id.sheetdetail_item_group_split;
		public static final int sheetdetail_item_name = R.id.sheetdetail_item_name;
		public static final int sheetdetail_item_number = R.id.sheetdetail_item_number;
		public static final int sheetdetail_item_value = R.id.sheetdetail_item_value;
		public static final int sheetdetail_itemval = R.id.sheetdetail_itemval;
		public static final int sheetdetail_pnl = R.id.sheetdetail_pnl;
		public static final int sheetitem_btn = R.id.sheetitem_btn;
		public static final int sheetoption_dialog_img_title = R.id.sheetoption_dialog_img_title;
		public static final int sheetoption_dialog_list = R.id.sheetoption_dialog_list;
		public static final int sheetoption_img_reduce = R.id.sheetoption_img_reduce;
		public static final int sheetoption_tv_name = R.id.sheetoption_tv_name;
		public static final int smiley_gridview = R.id.smiley_gridview;
		public static final int smiley_item_img = R.id.smiley_item_img;
		public static final int smiley_item_name = R.id.smiley_item_name;
		public static final int subsheet_img = R.id.subsheet_img;
		public static final int subsheet_img_chk = R.id.subsheet_img_chk;
		public static final int subsheet_text = R.id.subsheet_text;
		public static final int subsheet_total = R.id.subsheet_total;
		public static final int tabicon = R.id.tabicon;
		public static final int tabtitle = R.id.tabtitle;
		public static final int view_iconview_img_icon = R.id.view_iconview_img_icon;
		public static final int view_iconview_ly_info = R.id.view_iconview_ly_info;
		public static final int view_iconview_tv_click = R.id.view_iconview_tv_click;
		public static final int view_iconview_tv_text = R.id.view_iconview_tv_text;
		
		/**
		 * AdapterView.setEmptyView takes a View, not an ID. If tv_list_empty names such a view, it
		 * has to pass through findViewById first. The adapter view then shows it only while its
		 * adapter reports no items.
		 */
		public static final int tv_list_empty = R.id.tv_list_empty;
		public static final int iv_detail_line = R.id.iv_detail_line;
		public static final int ll_detail_text = R.id.ll_detail_text;
		public static final int ll_detail_container = R.id.ll_detail_container;
		public static final int sv_detail_title = R.id.sv_detail_title;
		public static final int vp_drug_content = R.id.vp_drug_content;
		public static final int lv_durg_interact = R.id.lv_durg_interact;
		public static final int lv_durg_content = R.id.lv_durg_content;
		public static final int lv_durg_contras = R.id.lv_durg_contras;
		/**
		 * More tv_drug_ IDs, namely tv_drug_contras, tv_drug_title and tv_drug_content, follow in
		 * the block after cbx_text.
		 */
		public static final int tv_drug_name = R.id.tv_drug_name;
		public static final int tv_drug_pinyin = R.id.tv_drug_pinyin;
		public static final int tv_drug_component = R.id.tv_drug_component;
		public static final int tv_drug_character = R.id.tv_drug_character;
		public static final int tv_drug_specification = R.id.tv_drug_specification;
		public static final int tv_drug_indication = R.id.tv_drug_indication;
		public static final int tv_drug_manual = R.id.tv_drug_manual;
		public static final int tv_drug_notes = R.id.tv_drug_notes;
		public static final int lv_drug_taboo = R.id.lv_drug_taboo;
		public static final int btn_list_clear = R.id.btn_list_clear;
		public static final int lv_drug_list = R.id.lv_drug_list;
		public static final int tv_drugitem_name = R.id.tv_drugitem_name;
		public static final int cbx_text = R.id.cbx_text;

	
		/**
		 * IDs in a layout that is inflated once per list row occur once in each row, so a lookup
		 * has to start from that row's view. findViewById called on the activity holding the list
		 * returns the first matching view in the whole window, which need not be the row meant.
		 */
		public static final int tv_interact_title = R.id.tv_interact_title;
		public static final int tv_interact_content = R.id.tv_interact_content;
		public static final int tv_drug_contras = R.id.tv_drug_contras;
		public static final int tv_drug_title = R.id.tv_drug_title;
		public static final int tv_drug_content = R.id.tv_drug_content;
		public static final int tv_taboo_title = R.id.tv_taboo_title;
		public static final int tv_taboo_content = R.id.tv_taboo_content;
		
		public static final int et_drug_input = R.id.et_drug_input;
		public static final int tv_search_history = R.id.tv_search_history;
		public static final int tv_dialog_common = R.id.tv_dialog_common;
		public static final int btn_dialog_confirm = R.id.btn_dialog_confirm;
		public static final int btn_dialog_cancel = R.id.btn_dialog_cancel;
		public static final int tv_dialog_title = R.id.tv_dialog_title;
	}
	
	/**
	 * DrawableIds holds R.drawable IDs, loaded with Resources.getDrawable,
	 * ImageView.setImageResource or View.setBackgroundResource. Resources picks the file from the
	 * drawable folder whose density qualifier best fits the screen, and scales it when no exact
	 * match exists. One ID can therefore give bitmaps of different pixel sizes on different
	 * devices. The one-argument getDrawable is deprecated from API level 22 in favour of the form
	 * that also takes a theme.
	 */
	public static final class DrawableIds{
		
		public static final int scan_line = R.drawable.scan_line;
		public static final int scan_qrcode_bg = R.drawable.scan_qrcode_bg;
		public static final int scan_shadow = R.drawable.scan_shadow;
		/**
		 * The seventeen emo_im_ fields have no array or list over them. Code that needs them in a
		 * fixed order has to list them itself, because R does not promise entry numbers that
		 * follow the order written here.
		 */
		public static final int emo_im_undecided = R.drawable.emo_im_undecided;
		public static final int emo_im_lips_are_sealed = R.drawable.emo_im_lips_are_sealed;
		public static final int emo_im_happy = R.drawable.emo_im_happy;
		public static final int emo_im_laughing = R.drawable.emo_im_laughing;
		public static final int emo_im_wtf = R.drawable.emo_im_wtf;
		public static final int emo_im_cool = R.drawable.emo_im_cool;
		public static final int emo_im_embarrassed = R.drawable.emo_im_embarrassed;
		public static final int emo_im_winking = R.drawable.emo_im_winking;
		public static final int emo_im_crying = R.drawable.emo_im_crying;
		public static final int emo_im_sad = R.drawable.emo_im_sad;
		public static final int emo_im_money_mouth = R.drawable.emo_im_money_mouth;
		public static final int emo_im_tongue_sticking_out = R.drawable.emo_im_tongue_sticking_out;
		public static final int emo_im_kiss = R.drawable.emo_im_kiss;
		public static final int emo_im_yelling = R.drawable.emo_im_yelling;
		public static final int emo_im_surprised = R.drawable.emo_im_surprised;
		public static final int emo_im_shocked = R.drawable.emo_im_shocked;
		public static final int emo_im_angel = R.drawable.emo_im_angel;
		public static final int contact_list_scroll_normal = R.drawable.contact_list_scroll_normal;
		
		/**
		 * A name containing selector may belong to a state-list XML file, which loads as a
		 * StateListDrawable that swaps images by view state, such as pressed or selected. The ID
		 * alone does not tell such a file from a plain bitmap. The XML has to be checked before
		 * one is replaced with a single image.
		 */
		public static final int apptitle_selector_btnmenu = R.drawable.apptitle_selector_btnmenu;
		public static final int apptitle_selector_imgback = R.drawable.apptitle_selector_imgback;
		public static final int apptitle_selector_imgbg = R.drawable.apptitle_selector_imgbg;
		public static final int icon_back = R.drawable.icon_back;
		
		public static final int pub_pic_close = R.drawable.pub_pic_close;
		public static final int pub_pic_anticlockwise = R.drawable.pub_pic_anticlockwise;
		public static final int pub_pic_clockwise = R.drawable.pub_pic_clockwise;
		public static final int pub_pic_touch = R.drawable.pub_pic_touch;
		public static final int pub_pic_zoomin = R.drawable.pub_pic_zoomin;
		public static final int pub_pic_zoomout = R.drawable.pub_pic_zoomout;
		public static final int pub_pic_bootstart = R.drawable.pub_pic_bootstart;
		
		/**
		 * The icon_file_ set is split. icon_file_archive, icon_file_geoposition and icon_file_icon
		 * come after bg_list_gray_line further down.
		 */
		public static final int icon_file_audio = R.drawable.icon_file_audio;
		public static final int icon_file_video = R.drawable.icon_file_video;
		public static final int icon_file_image = R.drawable.icon_file_image;
		public static final int icon_file_webdoc = R.drawable.icon_file_webdoc;
		public static final int icon_file_text = R.drawable.icon_file_text;
		public static final int icon_file_updirectory = R.drawable.icon_file_updirectory;
		public static final int icon_file_directory = R.drawable.icon_file_directory;
		public static final int icon_file_unknown = R.drawable.icon_file_unknown;
		
		public static final int bg_progress_bar = R.drawable.bg_progress_bar;
		public static final int bg_radio_btn_selector = R.drawable.bg_radio_btn_selector;
		public static final int pic_pre = R.drawable.pic_pre;
		public static final int pic_next = R.drawable.pic_next;
		
		public static final int icon_query_expand = R.drawable.icon_query_expand;
		public static final int icon_query_collection = R.drawable.icon_query_collection;
		public static final int icon_query_child = R.drawable.icon_query_child;
		
		public static final int icon_workload_left = R.drawable.icon_workload_left;
		public static final int icon_workload_right = R.drawable.icon_workload_right;
		
		/**
		 * Drawables loaded from the same ID share their constant state. Changing the alpha or
		 * color filter of one also changes every other drawable from that ID, unless mutate() is
		 * called on it first to give it a state of its own.
		 */
		public static final int btn_dialog_click_selector = R.drawable.btn_dialog_click_selector;
		public static final int bg_dialog_custom = R.drawable.bg_dialog_custom;
		
		public static final int icon_chart_left = R.drawable.icon_chart_left;
		public static final int icon_chart_right = R.drawable.icon_chart_right;
		
		public static final int icon_title_down = R.drawable.icon_title_down;
		
		public static final int pic_edit_cancel = R.drawable.pic_edit_cancel;
		public static final int pic_edit_search = R.drawable.pic_edit_search;
		public static final int icon_search_history = R.drawable.icon_search_history;
		public static final int bg_drug_search_text = R.drawable.bg_drug_search_text;
		public static final int btn_search_clear_selector = R.drawable.btn_search_clear_selector;
		
		public static final int bg_list_item_selector = R.drawable.bg_list_item_selector;
		public static final int bg_list_gray_line = R.drawable.bg_list_gray_line;
		
		public static final int icon_file_archive = R.drawable.icon_file_archive;
		public static final int icon_file_geoposition = R.drawable.icon_file_geoposition;
		public static final int icon_file_icon = R.drawable.icon_file_icon;
		public static final int icon_option_add = R.drawable.icon_option_add;
		public static final int icon_option_reduce = R.drawable.icon_option_reduce;
		public static final int info_prompt_bluebgshape = R.drawable.info_prompt_bluebgshape;
		public static final int info_prompt_graybgshape = R.drawable.info_prompt_graybgshape;
		public static final int info_prompt_greenbgshape = R.drawable.info_prompt_greenbgshape;
		public static final int info_prompt_redbgshape = R.drawable.info_prompt_redbgshape;
		public static final int info_prompt_whitebgshape = R.drawable.info_prompt_whitebgshape;
		public static final int listview_selector_background_selected = R.drawable.listview_selector_background_selected;
		public static final int listview_title_shape = R.drawable.listview_title_shape;
		public static final int pic_color = R.drawable.pic_color;
		public static final int pic_handwrite = R.drawable.pic_handwrite;
		public static final int pic_handwrite_select = R.drawable.pic_handwrite_select;
		public static final int pic_paint_width = R.drawable.pic_paint_width;
		public static final int pic_printtext = R.drawable.pic_printtext;
		public static final int pic_save = R.drawable.pic_save;
		public static final int pic_shape = R.drawable.pic_shape;
		public static final int pic_snap_shot = R.drawable.pic_snap_shot;
		public static final int pic_text_select = R.drawable.pic_text_select;
		public static final int pic_zoom_in = R.drawable.pic_zoom_in;
		public static final int pic_zoom_out = R.drawable.pic_zoom_out;
		public static final int popup_layer_trans_4r = R.drawable.popup_layer_trans_4r;
		public static final int pub_arrow_left_normal = R.drawable.pub_arrow_left_normal;
		public static final int pub_arrow_right_normal = R.drawable.pub_arrow_right_normal;
		public static final int pub_bg_thick_divider = R.drawable.pub_bg_thick_divider;
		public static final int pub_btn_back_bg = R.drawable.pub_btn_back_bg;
		public static final int pub_btn_back_bg_press = R.drawable.pub_btn_back_bg_press;
		public static final int pub_btn_background_selector = R.drawable.pub_btn_background_selector;
		public static final int pub_btn_background_selector_green = R.drawable.pub_btn_background_selector_green;
		public static final int pub_btn_background_unselector = R.drawable.pub_btn_background_unselector;
		public static final int pub_btn_default_shape = R.drawable.pub_btn_default_shape;
		public static final int pub_btn_selected_shape = R.drawable.pub_btn_selected_shape;
		public static final int pub_btn_selected_shape_green = R.drawable.pub_btn_selected_shape_green;
		public static final int pub_cbx_selector_bar = R.drawable.pub_cbx_selector_bar;
		public static final int pub_cbx_selector_line = R.drawable.pub_cbx_selector_line;
		public static final int pub_cbx_selector_pie = R.drawable.pub_cbx_selector_pie;
		public static final int pub_checkbox = R.drawable.pub_checkbox;
		public static final int pub_checkbox_selected = R.drawable.pub_checkbox_selected;
		public static final int pub_down = R.drawable.pub_down;
		public static final int pub_go_detail_arrow = R.drawable.pub_go_detail_arrow;
		public static final int pub_icon_checkbox_bar_checked = R.drawable.pub_icon_checkbox_bar_checked;
		public static final int pub_icon_checkbox_bar_unchecked = R.drawable.pub_icon_checkbox_bar_unchecked;
		public static final int pub_icon_checkbox_line_checked = R.drawable.pub_icon_checkbox_line_checked;
		public static final int pub_icon_checkbox_line_unchecked = R.drawable.pub_icon_checkbox_line_unchecked;
		public static final int pub_icon_checkbox_pie_checked = R.drawable.pub_icon_checkbox_pie_checked;
		public static final int pub_icon_checkbox_pie_unchecked = R.drawable.pub_icon_checkbox_pie_unchecked;
		public static final int pub_icon_oval_selector = R.drawable.pub_icon_oval_selector;
		public static final int pub_listitem_selector = R.drawable.pub_listitem_selector;
		public static final int pub_listitem_sharp_bg = R.drawable.pub_listitem_sharp_bg;
		public static final int pub_next = R.drawable.pub_next;
		public static final int pub_pic_about = R.drawable.pub_pic_about;
		public static final int pub_pic_app_icon = R.drawable.pub_pic_app_icon;
		public static final int pub_pic_arrowdown = R.drawable.pub_pic_arrowdown;
		public static final int pub_pic_arrowup = R.drawable.pub_pic_arrowup;
		public static final int pub_pic_audio = R.drawable.pub_pic_audio;
		public static final int pub_pic_audio_img = R.drawable.pub_pic_audio_img;
		public static final int pub_pic_audio_play = R.drawable.pub_pic_audio_play;
		public static final int pub_pic_audio_play_s = R.drawable.pub_pic_audio_play_s;
		public static final int pub_pic_audio_rec = R.drawable.pub_pic_audio_rec;
		public static final int pub_pic_audio_stop = R.drawable.pub_pic_audio_stop;
		public static final int pub_pic_audio_stop_s = R.drawable.pub_pic_audio_stop_s;
		public static final int pub_pic_audit2_m = R.drawable.pub_pic_audit2_m;
		public static final int pub_pic_audit_m = R.drawable.pub_pic_audit_m;
		public static final int pub_pic_backspace = R.drawable.pub_pic_backspace;
		public static final int pub_pic_check = R.drawable.pub_pic_check;
		public static final int pub_pic_check_m = R.drawable.pub_pic_check_m;
		public static final int pub_pic_clippingpicture = R.drawable.pub_pic_clippingpicture;
		public static final int pub_pic_corp = R.drawable.pub_pic_corp;
		public static final int pub_pic_db = R.drawable.pub_pic_db;
		public static final int pub_pic_email = R.drawable.pub_pic_email;
		public static final int pub_pic_email_clip = R.drawable.pub_pic_email_clip;
		public static final int pub_pic_email_del = R.drawable.pub_pic_email_del;
		public static final int pub_pic_email_transend = R.drawable.pub_pic_email_transend;
		public static final int pub_pic_emailopen = R.drawable.pub_pic_emailopen;
		public static final int pub_pic_emailunread = R.drawable.pub_pic_emailunread;
		public static final int pub_pic_event_s = R.drawable.pub_pic_event_s;
		public static final int pub_pic_fullscreen = R.drawable.pub_pic_fullscreen;
		public static final int pub_pic_godown = R.drawable.pub_pic_godown;
		public static final int pub_pic_goup = R.drawable.pub_pic_goup;
		public static final int pub_pic_html = R.drawable.pub_pic_html;
		public static final int pub_pic_jump = R.drawable.pub_pic_jump;
		public static final int pub_pic_keypad = R.drawable.pub_pic_keypad;
		public static final int pub_pic_logtext = R.drawable.pub_pic_logtext;
		public static final int pub_pic_maintain = R.drawable.pub_pic_maintain;
		public static final int pub_pic_mar = R.drawable.pub_pic_mar;
		public static final int pub_pic_maximized = R.drawable.pub_pic_maximized;
		public static final int pub_pic_message = R.drawable.pub_pic_message;
		public static final int pub_pic_msg_in_normal_bg = R.drawable.pub_pic_msg_in_normal_bg;
		public static final int pub_pic_msg_out_normal_bg = R.drawable.pub_pic_msg_out_normal_bg;
		public static final int pub_pic_msg_unsent_normal = R.drawable.pub_pic_msg_unsent_normal;
		public static final int pub_pic_newpaper = R.drawable.pub_pic_newpaper;
		public static final int pub_pic_nfcscan = R.drawable.pub_pic_nfcscan;
		public static final int pub_pic_patoutday = R.drawable.pub_pic_patoutday;
		public static final int pub_pic_picture = R.drawable.pub_pic_picture;
		public static final int pub_pic_plugin = R.drawable.pub_pic_plugin;
		public static final int pub_pic_poll = R.drawable.pub_pic_poll;
		public static final int pub_pic_redo = R.drawable.pub_pic_redo;
		public static final int pub_pic_return = R.drawable.pub_pic_return;
		public static final int pub_pic_row_bottom = R.drawable.pub_pic_row_bottom;
		public static final int pub_pic_row_middle = R.drawable.pub_pic_row_middle;
		public static final int pub_pic_row_normal = R.drawable.pub_pic_row_normal;
		public static final int pub_pic_row_top = R.drawable.pub_pic_row_top;
		public static final int pub_pic_runsvr = R.drawable.pub_pic_runsvr;
		public static final int pub_pic_sendmsg = R.drawable.pub_pic_sendmsg;
		public static final int pub_pic_setting = R.drawable.pub_pic_setting;
		public static final int pub_pic_sign = R.drawable.pub_pic_sign;
		public static final int pub_pic_stopwatch = R.drawable.pub_pic_stopwatch;
		public static final int pub_pic_subsheet = R.drawable.pub_pic_subsheet;
		public static final int pub_pic_txtclear = R.drawable.pub_pic_txtclear;
		public static final int pub_pic_wifi = R.drawable.pub_pic_wifi;
		public static final int pub_pre = R.drawable.pub_pre;
		public static final int pub_rg_selector = R.drawable.pub_rg_selector;
		public static final int pub_row_foot = R.drawable.pub_row_foot;
		public static final int pub_row_head = R.drawable.pub_row_head;
		public static final int pub_row_mid = R.drawable.pub_row_mid;
		public static final int pub_row_single = R.drawable.pub_row_single;
		public static final int pub_selector_blue_blue = R.drawable.pub_selector_blue_blue;
		public static final int pub_selector_blue_red = R.drawable.pub_selector_blue_red;
		public static final int pub_selector_green = R.drawable.pub_selector_green;
		public static final int pub_selector_group_left = R.drawable.pub_selector_group_left;
		public static final int pub_selector_group_mid = R.drawable.pub_selector_group_mid;
		public static final int pub_selector_group_right = R.drawable.pub_selector_group_right;
		public static final int pub_selector_imgbg = R.drawable.pub_selector_imgbg;
		public static final int pub_selector_lightblue = R.drawable.pub_selector_lightblue;
		public static final int pub_selector_rowbottom = R.drawable.pub_selector_rowbottom;
		public static final int pub_selector_rowmid = R.drawable.pub_selector_rowmid;
		public static final int pub_selector_rowsingle = R.drawable.pub_selector_rowsingle;
		public static final int pub_selector_rowtop = R.drawable.pub_selector_rowtop;
		public static final int pub_selector_selected = R.drawable.pub_selector_selected;
		public static final int pub_selector_sheet_btn = R.drawable.pub_selector_sheet_btn;
		public static final int pub_selector_tab = R.drawable.pub_selector_tab;
		public static final int pub_selector_unselected = R.drawable.pub_selector_unselected;
		public static final int pub_sharp_blue_normal = R.drawable.pub_sharp_blue_normal;
		public static final int pub_sharp_blue_press = R.drawable.pub_sharp_blue_press;
		public static final int pub_sharp_blue_selected = R.drawable.pub_sharp_blue_selected;
		public static final int pub_sharp_disabled = R.drawable.pub_sharp_disabled;
		public static final int pub_sharp_lightblue_normal = R.drawable.pub_sharp_lightblue_normal;
		public static final int pub_sharp_lightblue_selected = R.drawable.pub_sharp_lightblue_selected;
		public static final int pub_sharp_triangle = R.drawable.pub_sharp_triangle;
		public static final int pub_sheet_btn_selected = R.drawable.pub_sheet_btn_selected;
		public static final int pub_sheet_tab_bg = R.drawable.pub_sheet_tab_bg;
		public static final int pub_tab_selected_shape_green = R.drawable.pub_tab_selected_shape_green;
		public static final int pub_titlebar_back_btn = R.drawable.pub_titlebar_back_btn;
		public static final int pub_titlebar_back_btn_normal = R.drawable.pub_titlebar_back_btn_normal;
		public static final int pub_titlebar_back_btn_selected = R.drawable.pub_titlebar_back_btn_selected;
		public static final int pub_titlebar_common_btn = R.drawable.pub_titlebar_common_btn;
		public static final int pub_titlebar_common_btn_normal = R.drawable.pub_titlebar_common_btn_normal;
		public static final int pub_titlebar_common_btn_selected = R.drawable.pub_titlebar_common_btn_selected;
		public static final int pub_up = R.drawable.pub_up;
		/**
		 * DrawableIds.pull__loading shares its name with StringIds.pull__loading. The nested class
		 * in front of the name decides which resource kind a call receives.
		 */
		public static final int pull__loading = R.drawable.pull__loading;
		/**
		 * DrawableIds.white and ColorIds.white are separate resources of different kinds.
		 * setBackgroundResource accepts either kind of ID, while a color int needs getColor on the
		 * ColorIds value first.
		 */
		public static final int white = R.drawable.white;

	}
	
	/**
	 * DimenIds holds R.dimen IDs. Resources.getDimension returns the value converted to pixels as
	 * a float: 16dp on a screen of density 2.0 gives 32.0. getDimensionPixelSize rounds to an int
	 * and keeps any nonzero size at least 1, while getDimensionPixelOffset truncates. So 10.5
	 * pixels becomes 11 with the first and 10 with the second.
	 */
	public static final class DimenIds{
		
		public static final int padding_left_right = R.dimen.padding_left_right;
		public static final int pageleftmargin = R.dimen.pageleftmargin;
		public static final int pagerightmargin = R.dimen.pagerightmargin;
		/**
		 * TextView.setTextSize(float) reads its argument as sp. A size already turned into pixels
		 * by getDimension must therefore go through setTextSize(TypedValue.COMPLEX_UNIT_PX,
		 * value), or it is scaled a second time.
		 */
		public static final int pull__textsize = R.dimen.pull__textsize;
		public static final int pull__textsize_small = R.dimen.pull__textsize_small;
		public static final int pull__marginleft = R.dimen.pull__marginleft;
		public static final int pull__marginleft_icon = R.dimen.pull__marginleft_icon;
		public static final int pull__state_icon_margin = R.dimen.pull__state_icon_margin;
		public static final int pull__padding_top = R.dimen.pull__padding_top;
		public static final int pull__padding_bottom = R.dimen.pull__padding_bottom;
		public static final int stopwatch_timesize = R.dimen.stopwatch_timesize;
		public static final int stopwatch_timesize_s = R.dimen.stopwatch_timesize_s;
		public static final int stopwatch_timesize_m = R.dimen.stopwatch_timesize_m;
		public static final int query_tree_chart_cbx_width = R.dimen.query_tree_chart_cbx_width;
		
		public static final int apptitleheight = R.dimen.apptitleheight;
		public static final int apptitlesize_l = R.dimen.apptitlesize_l;
		public static final int apptitlesize_m = R.dimen.apptitlesize_m;
		public static final int apptitlesize_s = R.dimen.apptitlesize_s;
		public static final int apptitlesize_s2 = R.dimen.apptitlesize_s2;
		/**
		 * Dimension values can differ by qualified folder, such as values-sw600dp. The ID stays
		 * the same and Resources returns the value for the current configuration, so a size seen
		 * on one device is not fixed by the code.
		 */
		public static final int app_defaultsize_w = R.dimen.app_defaultsize_w;
		public static final int app_defaultsize_h = R.dimen.app_defaultsize_h;
		public static final int app_minimumsize_w = R.dimen.app_minimumsize_w;
		public static final int app_minimumsize_h = R.dimen.app_minimumsize_h;
		public static final int sheetitemwidth = R.dimen.sheetitemwidth;
		public static final int sheetitemwidth_s = R.dimen.sheetitemwidth_s;
		public static final int sheetitemboundwidth = R.dimen.sheetitemboundwidth;
		public static final int sheetitemboundwidth_l= R.dimen.sheetitemboundwidth_l;
		public static final int sheetitemimageheight = R.dimen.sheetitemimageheight;
		public static final int recimgsize = R.dimen.recimgsize;
		
		public static final int image_edit_icon_width = R.dimen.image_edit_icon_width;
		public static final int paint_picker_width = R.dimen.paint_picker_width;

		/**
		 * If a text size here is declared in sp, it follows the user's font scale as well as
		 * density. getDimension includes both, so 14sp at density 2.0 and font scale 1.15 gives
		 * 32.2 pixels.
		 */
		public static final int drug_text_normal = R.dimen.drug_text_normal;
		public static final int drug_text_small = R.dimen.drug_text_small;
		public static final int drug_padding_normal = R.dimen.drug_padding_normal;
		public static final int drug_dp__radius_btn = R.dimen.drug_dp__radius_btn;
		/**
		 * LayoutParams width and height are ints in pixels, which getDimensionPixelSize yields
		 * directly. getDimension would need a cast that drops the fraction, turning 47.25 into 47.
		 */
		public static final int drug_header_height = R.dimen.drug_header_height;
		public static final int drug_margin_normal = R.dimen.drug_margin_normal;
		public static final int drug_scrolltab_height = R.dimen.drug_scrolltab_height;
		public static final int drug_scrolltab_indicator_height = R.dimen.drug_scrolltab_indicator_height;
		public static final int drug_check_detail_linespace = R.dimen.drug_check_detail_linespace;
		public static final int drug_check_detail_margin = R.dimen.drug_check_detail_margin;
		public static final int drug_check_detail_width = R.dimen.drug_check_detail_width;
		public static final int drug_check_lable_width = R.dimen.drug_check_lable_width;
		public static final int drug_check_item_padding = R.dimen.drug_check_item_padding;
		public static final int drug_check_lable_padding = R.dimen.drug_check_lable_padding;
		public static final int drug_title_width = R.dimen.drug_title_width;
		
		public static final int pub_apptitle_btnwidth = R.dimen.pub_apptitle_btnwidth;
		/**
		 * DimenIds.pub_border and ColorIds.pub_border share a name. The first yields a size
		 * through getDimension, the second a color through getColor. Calling getDimension on the
		 * color ID throws Resources.NotFoundException, because the stored value is not a
		 * dimension.
		 */
		public static final int pub_border = R.dimen.pub_border;
		public static final int pub_btn_minheight = R.dimen.pub_btn_minheight;
		public static final int pub_btn_minwidth = R.dimen.pub_btn_minwidth;
		public static final int pub_btn_padding_lr = R.dimen.pub_btn_padding_lr;
		public static final int pub_btn_padding_tb = R.dimen.pub_btn_padding_tb;
		/**
		 * pub_btn_textSize and the pub_textSize_ entries keep an upper-case S, while pub_textsize
		 * near the end is all lower-case. Resource names are case-sensitive, so these are distinct
		 * entries, each with its own value.
		 */
		public static final int pub_btn_textSize = R.dimen.pub_btn_textSize;
		public static final int pub_comboxitem_height = R.dimen.pub_comboxitem_height;
		/**
		 * pub_dialog_title_height and pub_dialog_titleheight differ only by an underscore and are
		 * two separate resources. Changing the value of one leaves the other as it was.
		 */
		public static final int pub_dialog_title_height = R.dimen.pub_dialog_title_height;
		public static final int pub_dialog_titleheight = R.dimen.pub_dialog_titleheight;
		public static final int pub_dialogwidth_min = R.dimen.pub_dialogwidth_min;
		public static final int pub_distance_b = R.dimen.pub_distance_b;
		public static final int pub_distance_l = R.dimen.pub_distance_l;
		public static final int pub_distance_m = R.dimen.pub_distance_m;
		public static final int pub_distance_s = R.dimen.pub_distance_s;
		public static final int pub_godetail_imgwidth = R.dimen.pub_godetail_imgwidth;
		public static final int pub_gridtitle_s = R.dimen.pub_gridtitle_s;
		public static final int pub_gridviewcolheight = R.dimen.pub_gridviewcolheight;
		public static final int pub_gridviewcolwidth = R.dimen.pub_gridviewcolwidth;
		public static final int pub_groupbtn_radius = R.dimen.pub_groupbtn_radius;
		public static final int pub_iconarrow_padding = R.dimen.pub_iconarrow_padding;
		public static final int pub_iconarrow_width = R.dimen.pub_iconarrow_width;
		public static final int pub_itemheight = R.dimen.pub_itemheight;
		public static final int pub_itemheight_s = R.dimen.pub_itemheight_s;
		public static final int pub_itemheight_s1 = R.dimen.pub_itemheight_s1;
		public static final int pub_itemicon_width = R.dimen.pub_itemicon_width;
		public static final int pub_itemmargin = R.dimen.pub_itemmargin;
		public static final int pub_itemrowheight = R.dimen.pub_itemrowheight;
		public static final int pub_itemrowheight_m = R.dimen.pub_itemrowheight_m;
		public static final int pub_itemtext = R.dimen.pub_itemtext;
		public static final int pub_itemtext_m = R.dimen.pub_itemtext_m;
		public static final int pub_itemtext_s = R.dimen.pub_itemtext_s;
		public static final int pub_itemtitle = R.dimen.pub_itemtitle;
		public static final int pub_itemtitle_l = R.dimen.pub_itemtitle_l;
		public static final int pub_itemtitle_s = R.dimen.pub_itemtitle_s;
		public static final int pub_lblitem_minheight = R.dimen.pub_lblitem_minheight;
		public static final int pub_listfooter_minheight = R.dimen.pub_listfooter_minheight;
		public static final int pub_listheader_minheight = R.dimen.pub_listheader_minheight;
		public static final int pub_listitem_minheight = R.dimen.pub_listitem_minheight;
		public static final int pub_listitem_minheight_s = R.dimen.pub_listitem_minheight_s;
		public static final int pub_loginbound = R.dimen.pub_loginbound;
		public static final int pub_loginlblwidth = R.dimen.pub_loginlblwidth;
		public static final int pub_loginleftmargin = R.dimen.pub_loginleftmargin;
		public static final int pub_logintopmargin = R.dimen.pub_logintopmargin;
		public static final int pub_logintxtmargin = R.dimen.pub_logintxtmargin;
		public static final int pub_padmargin = R.dimen.pub_padmargin;
		public static final int pub_padtop = R.dimen.pub_padtop;
		public static final int pub_pnlheight = R.dimen.pub_pnlheight;
		public static final int pub_pnlheight_b = R.dimen.pub_pnlheight_b;
		public static final int pub_pnlqry_height = R.dimen.pub_pnlqry_height;
		public static final int pub_qrcode_width = R.dimen.pub_qrcode_width;
		public static final int pub_sheetitem_namesize = R.dimen.pub_sheetitem_namesize;
		public static final int pub_sheetitem_radius = R.dimen.pub_sheetitem_radius;
		public static final int pub_tab_height = R.dimen.pub_tab_height;
		public static final int pub_tabicon_bottom = R.dimen.pub_tabicon_bottom;
		public static final int pub_tabicon_top = R.dimen.pub_tabicon_top;
		public static final int pub_tabicon_width = R.dimen.pub_tabicon_width;
		public static final int pub_tablbltextsize = R.dimen.pub_tablbltextsize;
		public static final int pub_textSize_b = R.dimen.pub_textSize_b;
		public static final int pub_textSize_l = R.dimen.pub_textSize_l;
		public static final int pub_textSize_m = R.dimen.pub_textSize_m;
		public static final int pub_textSize_s = R.dimen.pub_textSize_s;
		public static final int pub_textSize_t = R.dimen.pub_textSize_t;
		public static final int pub_textsize = R.dimen.pub_textsize;
		public static final int pub_title_imgback_width = R.dimen.pub_title_imgback_width;
		public static final int pub_titleheight = R.dimen.pub_titleheight;
	}
	
	/**
	 * ColorIds holds R.color IDs, not colors. Resources.getColor returns the packed ARGB int: a
	 * color declared as #FF0000 comes back as 0xFFFF0000, with the alpha byte defaulting to FF.
	 * Only that result suits TextView.setTextColor(int) or Paint.setColor. The one-argument
	 * getColor is deprecated from API level 23 in favour of the form that takes a theme.
	 */
	public static final class ColorIds{
		
		public static final int textColor = R.color.textColor;
		public static final int white = R.color.white;
		public static final int apptitle_bg = R.color.apptitle_bg;

		public static final int apptitle_color = R.color.apptitle_color;

		public static final int apptitle_imgbg = R.color.apptitle_imgbg;
		public static final int apptitle_imgbg_press = R.color.apptitle_imgbg_press;
		public static final int apptitle_imgback_split = R.color.apptitle_imgback_split;
		public static final int app_bg = R.color.app_bg;
		public static final int listitem_selected = R.color.listitem_selected;
		public static final int listitem = R.color.listitem;
		public static final int splitline = R.color.splitline;
		public static final int lbltitle_bg = R.color.lbltitle_bg;
		public static final int btn_lightblue = R.color.btn_lightblue;
		public static final int btn_lightblue_press = R.color.btn_lightblue_press;
		public static final int btn_lightblue_border = R.color.btn_lightblue_border;
		public static final int dialog_title = R.color.dialog_title;
		public static final int dialog_title_txt = R.color.dialog_title_txt;
		public static final int listitem_press = R.color.listitem_press;
		public static final int diver_color = R.color.diver_color;
		public static final int tabbg_selected = R.color.tabbg_selected;
		public static final int tabbg_normal = R.color.tabbg_normal;
		public static final int tabbg_press = R.color.tabbg_press;
		public static final int listheader_bg = R.color.listheader_bg;
		public static final int btn_disabled = R.color.btn_disabled;
		public static final int imgbackground = R.color.imgbackground;
		public static final int btn_blue_border_blue = R.color.btn_blue_border_blue;
		public static final int btn_blue_border_blue_press = R.color.btn_blue_border_blue_press;
		public static final int btn_blue_border_white = R.color.btn_blue_border_white;
		public static final int timetextcolor = R.color.timetextcolor;
		public static final int apptitle_btnmenu_press = R.color.apptitle_btnmenu_press;
		public static final int apptitle_btnmenu = R.color.apptitle_btnmenu;
		public static final int apptitle_btnmenu_border_normal = R.color.apptitle_btnmenu_border_normal;
		public static final int btn_green = R.color.btn_green;
		public static final int btn_green_press = R.color.btn_green_press;
		public static final int btn_green_border = R.color.btn_green_border;
		public static final int btn_blue = R.color.btn_blue;
		public static final int btn_blue_press = R.color.btn_blue_press;
		public static final int btn_blue_border_red = R.color.btn_blue_border_red;
		public static final int query_detail_list_header = R.color.query_detail_list_header;
		
		/**
		 * transparent and black are the app's own entries. Their IDs are unrelated to the
		 * platform's android.R.color.transparent and android.R.color.black, so switching a call
		 * from one to the other changes which XML supplies the value.
		 */
		public static final int transparent = R.color.transparent;
		public static final int black = R.color.black;
		public static final int btn_textcolor_red = R.color.btn_textcolor_red;
		public static final int query_chart_cbxbox_txt_selected=R.color.query_chart_cbxbox_txt_selected;
		public static final int query_chart_cbxbox_txt=R.color.query_chart_cbxbox_txt;
		
		public static final int query_chart_border = R.color.query_chart_border;

		/**
		 * darkseagreen sits outside the sorted run of named colors that follows, as do white and
		 * black above.
		 */
		public static final int darkseagreen = R.color.darkseagreen;
		public static final int titlebackground = R.color.titlebackground;
		public static final int borderbackground = R.color.borderbackground;
		public static final int borderstroke = R.color.borderstroke;
		
		/**
		 * The run from aliceblue to yellow is in alphabetical order, which makes a missing or
		 * duplicate name easy to see. Each one is an app resource whose value comes from the color
		 * XML, and the name does not fix the value.
		 */
		public static final int aliceblue=R.color.aliceblue;
		public static final int antiquewhite=R.color.antiquewhite;
		public static final int aqua=R.color.aqua;
		public static final int aquamarine=R.color.aquamarine;
		public static final int azure=R.color.azure;
		public static final int beige=R.color.beige;
		public static final int bisque=R.color.bisque;
		public static final int blanchedalmond=R.color.blanchedalmond;
		public static final int blue=R.color.blue;
		public static final int blueviolet=R.color.blueviolet;
		public static final int brown=R.color.brown;
		public static final int burlywood=R.color.burlywood;
		public static final int cadetblue=R.color.cadetblue;
		public static final int chartreuse=R.color.chartreuse;
		public static final int chocolate=R.color.chocolate;
		public static final int coral=R.color.coral;
		public static final int cornflowerblue=R.color.cornflowerblue;
		public static final int cornsilk=R.color.cornsilk;
		public static final int crimson=R.color.crimson;
		public static final int cyan=R.color.cyan;
		public static final int darkblue=R.color.darkblue;
		public static final int darkcyan=R.color.darkcyan;
		public static final int darkgoldenrod=R.color.darkgoldenrod;
		public static final int darkgray=R.color.darkgray;
		public static final int darkgreen=R.color.darkgreen;
		public static final int darkkhaki=R.color.darkkhaki;
		public static final int darkmagenta=R.color.darkmagenta;
		public static final int darkolivegreen=R.color.darkolivegreen;
		public static final int darkorange=R.color.darkorange;
		public static final int darkorchid=R.color.darkorchid;
		public static final int darkred=R.color.darkred;
		public static final int darksalmon=R.color.darksalmon;
		public static final int darkslateblue=R.color.darkslateblue;
		public static final int darkslategray=R.color.darkslategray;
		public static final int darkturquoise=R.color.darkturquoise;
		public static final int darkviolet=R.color.darkviolet;
		public static final int deeppink=R.color.deeppink;
		public static final int deepskyblue=R.color.deepskyblue;
		public static final int dimgray=R.color.dimgray;
		public static final int dkgray=R.color.dkgray;
		public static final int dodgerblue=R.color.dodgerblue;
		public static final int firebrick=R.color.firebrick;
		public static final int floralwhite=R.color.floralwhite;
		public static final int forestgreen=R.color.forestgreen;
		public static final int fuchsia=R.color.fuchsia;
		public static final int gainsboro=R.color.gainsboro;
		public static final int ghostwhite=R.color.ghostwhite;
		public static final int gold=R.color.gold;
		public static final int goldenrod=R.color.goldenrod;
		public static final int gray=R.color.gray;
		public static final int green=R.color.green;
		public static final int greenyellow=R.color.greenyellow;
		public static final int honeydew=R.color.honeydew;
		public static final int hotpink=R.color.hotpink;
		public static final int indianred=R.color.indianred;
		public static final int indigo=R.color.indigo;
		public static final int ivory=R.color.ivory;
		public static final int khaki=R.color.khaki;
		public static final int lavender=R.color.lavender;
		public static final int lavenderblush=R.color.lavenderblush;
		public static final int lawngreen=R.color.lawngreen;
		public static final int lemonchiffon=R.color.lemonchiffon;
		public static final int lightblue=R.color.lightblue;
		public static final int lightcoral=R.color.lightcoral;
		public static final int lightcyan=R.color.lightcyan;
		public static final int lightgoldenrodyellow=R.color.lightgoldenrodyellow;
		public static final int lightgray=R.color.lightgray;
		public static final int lightgreen=R.color.lightgreen;
		public static final int lightpink=R.color.lightpink;
		public static final int lightsalmon=R.color.lightsalmon;
		public static final int lightseagreen=R.color.lightseagreen;
		public static final int lightskyblue=R.color.lightskyblue;
		public static final int lightslategray=R.color.lightslategray;
		public static final int lightsteelblue=R.color.lightsteelblue;
		public static final int lightyellow=R.color.lightyellow;
		public static final int lime=R.color.lime;
		public static final int limegreen=R.color.limegreen;
		public static final int linen=R.color.linen;
		public static final int ltgray=R.color.ltgray;
		public static final int magenta=R.color.magenta;
		public static final int maroon=R.color.maroon;
		public static final int mediumaquamarine=R.color.mediumaquamarine;
		public static final int mediumblue=R.color.mediumblue;
		public static final int mediumorchid=R.color.mediumorchid;
		public static final int mediumpurple=R.color.mediumpurple;
		public static final int mediumseagreen=R.color.mediumseagreen;
		public static final int mediumslateblue=R.color.mediumslateblue;
		public static final int mediumspringgreen=R.color.mediumspringgreen;
		public static final int mediumturquoise=R.color.mediumturquoise;
		public static final int mediumvioletred=R.color.mediumvioletred;
		public static final int midnightblue=R.color.midnightblue;
		public static final int mintcream=R.color.mintcream;
		public static final int mistyrose=R.color.mistyrose;
		public static final int moccasin=R.color.moccasin;
		public static final int navajowhite=R.color.navajowhite;
		public static final int navy=R.color.navy;
		public static final int oldlace=R.color.oldlace;
		public static final int olive=R.color.olive;
		public static final int olivedrab=R.color.olivedrab;
		public static final int orange=R.color.orange;
		public static final int orangered=R.color.orangered;
		public static final int orchid=R.color.orchid;
		public static final int palegoldenrod=R.color.palegoldenrod;
		public static final int palegreen=R.color.palegreen;
		public static final int paleturquoise=R.color.paleturquoise;
		public static final int palevioletred=R.color.palevioletred;
		public static final int papayawhip=R.color.papayawhip;
		public static final int peachpuff=R.color.peachpuff;
		public static final int peru=R.color.peru;
		public static final int pink=R.color.pink;
		public static final int plum=R.color.plum;
		public static final int powderblue=R.color.powderblue;
		public static final int purple=R.color.purple;
		public static final int red=R.color.red;
		public static final int rosybrown=R.color.rosybrown;
		public static final int royalblue=R.color.royalblue;
		public static final int saddlebrown=R.color.saddlebrown;
		public static final int salmon=R.color.salmon;
		public static final int sandybrown=R.color.sandybrown;
		public static final int seagreen=R.color.seagreen;
		public static final int seashell=R.color.seashell;
		public static final int sienna=R.color.sienna;
		public static final int silver=R.color.silver;
		public static final int skyblue=R.color.skyblue;
		public static final int slateblue=R.color.slateblue;
		public static final int slategray=R.color.slategray;
		public static final int snow=R.color.snow;
		public static final int springgreen=R.color.springgreen;
		public static final int steelblue=R.color.steelblue;
		public static final int tan=R.color.tan;
		public static final int teal=R.color.teal;
		public static final int thistle=R.color.thistle;
		public static final int tomato=R.color.tomato;
		public static final int turquoise=R.color.turquoise;
		public static final int violet=R.color.violet;
		public static final int wheat=R.color.wheat;
		public static final int whitesmoke=R.color.whitesmoke;
		public static final int yellow=R.color.yellow;
		public static final int pub_border = R.color.pub_border;
		public static final int pub_groupbtn = R.color.pub_groupbtn;
		public static final int pub_groupbtn_border = R.color.pub_groupbtn_border;
		public static final int pub_groupbtn_selected = R.color.pub_groupbtn_selected;
		public static final int pub_groupbtn_txt = R.color.pub_groupbtn_txt;
		/**
		 * A color resource whose XML is a selector is a color state list. For such a resource,
		 * Resources.getColorStateList returns every per-state color, while getColor returns only
		 * the default one. A text color that should change when pressed or checked then has to be
		 * set through setTextColor(ColorStateList). This applies to pub_selector_checkbox_txt and
		 * pub_selector_sheet_text if their XML is a selector.
		 */
		public static final int pub_selector_checkbox_txt = R.color.pub_selector_checkbox_txt;
		public static final int pub_selector_sheet_text = R.color.pub_selector_sheet_text;
		public static final int sheet_border_color = R.color.sheet_border_color;
		public static final int sheet_tab = R.color.sheet_tab;
		public static final int sheet_tab_border = R.color.sheet_tab_border;
		public static final int sheet_tab_press = R.color.sheet_tab_press;
		
		/**
		 * 药品相关颜色
		 */
		public static final int drug_gray_text = R.color.drug_gray_text;
		public static final int drug_blue_line = R.color.drug_blue_line;
		public static final int drug_gray_hint = R.color.drug_gray_hint;
		public static final int drug_gray_line = R.color.drug_gray_line;
		public static final int drug_backcolor = R.color.drug_backcolor;
		/**
		 * drug_selector_drug_detail falls under the same rule if its XML is a selector.
		 * drug_detail_normal and drug_detail_press below are separate entries. Whether a selector
		 * names them is set in the XML only.
		 */
		public static final int drug_selector_drug_detail = R.color.drug_selector_drug_detail;
		public static final int drug_detail_normal = R.color.drug_detail_normal;
		public static final int drug_detail_press = R.color.drug_detail_press;
		public static final int drug_gray_layout = R.color.drug_gray_layout;
		public static final int drug_gray_normal = R.color.drug_gray_normal;
		public static final int drug_gray_title = R.color.drug_gray_title;
		public static final int drug_gray_txt = R.color.drug_gray_txt;
		public static final int drug_gray_search = R.color.drug_gray_search;
		public static final int drug_radiobg_normal = R.color.drug_radiobg_normal;
		public static final int drug_radiobg_press = R.color.drug_radiobg_press;
	}
}
