/*
 * Defines named integer identifiers for the program's resources, grouped into nested final classes
 * by kind: attributes, integers, booleans, arrays, colors, dimensions, drawables, raw files,
 * layouts, strings, views and styleable attribute sets. Apart from the small styleable indices,
 * every id is a hexadecimal value whose top byte is 0x7f and whose second byte is the same for
 * every id in one nested class, so an id's group can be read from its value. StyleableIds links
 * the groups: each of its int arrays lists attribute ids in ascending numeric order, and each
 * index constant named Set_attribute gives that attribute's position in the array named Set.
 * Nothing here holds state or behaviour beyond these constants.
 */
package com.ralderel.doctorpatient;

/**
 * Every scalar field in the nested classes is a public static final int with a literal
 * initializer, which Java treats as a compile-time constant. Other classes copy the number into
 * their own bytecode and may use it as a switch case label, so a changed value here reaches them
 * only after they are recompiled. The int arrays in StyleableIds are not constants; they are built
 * when StyleableIds is initialised, and their contents are not copied into callers.
 */
public final class ResourceIds {
	/**
	 * Attribute ids, all in the 0x7f01xxxx block. The declaration order does not follow numeric
	 * order: hideDropdown (0x7f010020) is listed after allowEdit (0x7f010022), and selectedColor
	 * (0x7f010013) sits far down the list. A field's position in this class therefore says nothing
	 * about its index in a StyleableIds array; only the numeric value decides where it sorts.
	 */
	public static final class AttrIds {
		/**
		 * centered (0x7f010000) is the lowest attribute id, and two sets share it:
		 * CirclePageIndicator holds it at index 2, after its two 0x0101 entries, and
		 * LinePageIndicator at index 1, after its single 0x0101 entry. The same attribute thus has
		 * a different index in each set, and each set's own index constant must be used.
		 */
		public static final int centered = 0x7f010000;
		/**
		 * The dp__style_ series runs without a break from 0x7f010001 (dp__style_btn) to 0x7f010012
		 * (dp__style_view_rect), eighteen ids whose alphabetical and numeric orders agree. None of
		 * these eighteen values appears in any StyleableIds array, so no Set_attribute index
		 * exists for them.
		 */
		public static final int dp__style_btn = 0x7f010001;
		public static final int dp__style_btn_ask = 0x7f010002;
		public static final int dp__style_edit = 0x7f010003;
		public static final int dp__style_label = 0x7f010004;
		public static final int dp__style_label_big = 0x7f010005;
		public static final int dp__style_list_item = 0x7f010006;
		public static final int dp__style_list_item_special = 0x7f010007;
		public static final int dp__style_qa_popmsg = 0x7f010008;
		public static final int dp__style_text = 0x7f010009;
		public static final int dp__style_text_big = 0x7f01000a;
		public static final int dp__style_text_contrast = 0x7f01000b;
		public static final int dp__style_text_contrast_big = 0x7f01000c;
		public static final int dp__style_text_contrast_large = 0x7f01000d;
		public static final int dp__style_text_contrast_small = 0x7f01000e;
		public static final int dp__style_text_large = 0x7f01000f;
		public static final int dp__style_text_small = 0x7f010010;
		public static final int dp__style_view = 0x7f010011;
		public static final int dp__style_view_rect = 0x7f010012;
		/**
		 * dropStyle through dataVal (0x7f01001e to 0x7f01002d) are exactly the sixteen ids of the
		 * ComboBox array. dropStyle, the lowest, becomes ComboBox_dropStyle = 0, and each next
		 * higher value takes the next index, whatever order the fields are declared in.
		 */
		public static final int dropStyle = 0x7f01001e;
		public static final int threshold = 0x7f01001f;
		public static final int allowClear = 0x7f010021;
		public static final int allowEdit = 0x7f010022;
		/**
		 * Declared after allowClear and allowEdit, but numerically it lies between threshold
		 * (0x7f01001f) and allowClear (0x7f010021). That is why ComboBox_hideDropdown is 2,
		 * ComboBox_allowClear 3 and ComboBox_allowEdit 4. Moving this line would change no index;
		 * changing its value would.
		 */
		public static final int hideDropdown = 0x7f010020;
		public static final int hint = 0x7f010023;
		public static final int dropBtnWidth = 0x7f010024;
		/**
		 * This textSize (0x7f010025) is ComboBox index 7. TitlePageIndicator takes its text size
		 * from a different id, 0x01010095, at its own index 0, so the two are not interchangeable:
		 * this value does not occur in the TitlePageIndicator array at all.
		 */
		public static final int textSize = 0x7f010025;
		/**
		 * Same simple name as ColorIds.textColor (0x7f09012d), but a different id in a different
		 * group, so code must name the nested class it means. Here 0x7f010026 is ComboBox index 8,
		 * while TitlePageIndicator_android_textColor (index 1) selects 0x01010098 rather than this
		 * value.
		 */
		public static final int textColor = 0x7f010026;
		public static final int masterCategory = 0x7f010027;
		public static final int needTouchEvent = 0x7f010028;
		public static final int needButtonEvent = 0x7f010029;
		public static final int cbxItemCode = 0x7f01002a;
		public static final int cbxItemColumn = 0x7f01002b;
		public static final int cbxItemColumn2 = 0x7f01002c;
		/**
		 * Highest id in the ComboBox block, so ComboBox_dataVal = 15 is the last valid index of
		 * that sixteen-entry array.
		 */
		public static final int dataVal = 0x7f01002d;
		/**
		 * fmtStr and fmtType follow the ComboBox block directly and form the two-entry FmtTextView
		 * array in this order, giving FmtTextView_fmtStr = 0 and FmtTextView_fmtType = 1.
		 */
		public static final int fmtStr = 0x7f01002e;
		public static final int fmtType = 0x7f01002f;
		/**
		 * The four state ids (0x7f010030 to 0x7f010033) precede the four category ids (0x7f010034
		 * to 0x7f010037). This gives RaldeRelViewState indices 0 to 3 for states and 4 to 7 for
		 * categories.
		 */
		public static final int hos_view_state = 0x7f010030;
		public static final int hos_view_state1 = 0x7f010031;
		public static final int hos_view_state2 = 0x7f010032;
		public static final int hos_view_state3 = 0x7f010033;
		public static final int hos_view_category = 0x7f010034;
		public static final int hos_view_category1 = 0x7f010035;
		public static final int hos_view_category2 = 0x7f010036;
		public static final int hos_view_category3 = 0x7f010037;
		/**
		 * iconPadding, with a lower-case i (0x7f010038), opens the ten-id IconTextView block that
		 * ends at iconViewTextColor (0x7f010041). It is a different attribute from IconPadding
		 * (0x7f01009d), which dp__IconView holds at index 3. Java names are case sensitive and
		 * both are plain ints, so typing the wrong case compiles and picks the other attribute.
		 */
		public static final int iconPadding = 0x7f010038;
		public static final int iconWidth = 0x7f010039;
		public static final int iconHeight = 0x7f01003a;
		public static final int iconViewBackground = 0x7f01003b;
		public static final int iconViewIcon = 0x7f01003c;
		public static final int iconViewClick = 0x7f01003d;
		public static final int iconViewText = 0x7f01003e;
		public static final int iconViewTextMargin = 0x7f01003f;
		public static final int iconViewTextSize = 0x7f010040;
		public static final int iconViewTextColor = 0x7f010041;
		/**
		 * selectedColor (0x7f010013) is declared among the later fields but is numerically low, so
		 * it sorts ahead of most other attributes in each set that lists it: index 2 in
		 * LinePageIndicator, 3 in TitlePageIndicator and 1 in UnderlinePageIndicator.
		 */
		public static final int selectedColor = 0x7f010013;
		/**
		 * unselectedColor (0x7f010016) and strokeWidth (0x7f010015) are declared in reverse
		 * numeric order. LinePageIndicator still puts strokeWidth at 3 and unselectedColor at 4,
		 * because array positions follow the values.
		 */
		public static final int unselectedColor = 0x7f010016;
		/**
		 * Two sets list strokeWidth, and it happens to get index 3 in both CirclePageIndicator and
		 * LinePageIndicator. That match comes from each array's own sorted contents, not from any
		 * link between the two sets, and adding an id to either array could break it.
		 */
		public static final int strokeWidth = 0x7f010015;
		/**
		 * lineWidth (0x7f010043) and gapWidth (0x7f010044) are the two highest ids in
		 * LinePageIndicator, hence its indices 5 and 6, the last two of that seven-entry array.
		 */
		public static final int lineWidth = 0x7f010043;
		public static final int gapWidth = 0x7f010044;
		/**
		 * mask (0x7f010045) and promptchar (0x7f010046) make up the whole MaskEditText array, at
		 * indices 0 and 1.
		 */
		public static final int mask = 0x7f010045;
		public static final int promptchar = 0x7f010046;
		/**
		 * buttonStyle1 to buttonExit (0x7f01004a to 0x7f01004d) sit in the middle of the
		 * PubBaseTheme block. titleBack, titleMenuButton and stateButton (0x7f010047 to
		 * 0x7f010049, declared further down) come first numerically, which is why
		 * PubBaseTheme_buttonStyle1 is 3 rather than 0.
		 */
		public static final int buttonStyle1 = 0x7f01004a;
		public static final int buttonStyle2 = 0x7f01004b;
		public static final int buttonStyle3 = 0x7f01004c;
		public static final int buttonExit = 0x7f01004d;
		public static final int listitemStyle = 0x7f01004e;
		public static final int goDetail = 0x7f01004f;
		public static final int lbltitle = 0x7f010050;
		public static final int lbltitlebg = 0x7f010051;
		public static final int listheader = 0x7f010052;
		public static final int listheaderbg = 0x7f010053;
		/**
		 * radius (0x7f010056), type (0x7f010055) and borderRadius (0x7f010054) are declared in
		 * descending order, and the arrays sort them upward. RoundImageView holds borderRadius at
		 * 0 and type at 1; SeeImgView starts with radius at 0, then scale and maxscale at 1 and 2.
		 * radius is a different attribute from radius1 (0x7f01001b), which CirclePageIndicator
		 * uses at index 6.
		 */
		public static final int radius = 0x7f010056;
		public static final int type = 0x7f010055;
		public static final int borderRadius = 0x7f010054;
		public static final int scale = 0x7f010057;
		public static final int maxscale = 0x7f010058;
		/**
		 * fades, fadeDelay and fadeLength (0x7f01008f to 0x7f010091) are the last three entries of
		 * UnderlinePageIndicator, at indices 2, 3 and 4, after the 0x010100d4 entry at 0 and
		 * selectedColor at 1.
		 */
		public static final int fades = 0x7f01008f;
		public static final int fadeDelay = 0x7f010090;
		public static final int fadeLength = 0x7f010091;
		/**
		 * editStyle and imgtype each form a one-entry array, ValAttachmentView and ValImageView,
		 * so the only valid index for each is 0.
		 */
		public static final int editStyle = 0x7f010092;
		public static final int imgtype = 0x7f010093;
		/**
		 * The six vpi...Style ids run from 0x7f010094 to 0x7f010099 in the order declared here,
		 * and ViewPagerIndicator lists them the same way. Title (0x7f010097) is therefore index 3
		 * and Tab (0x7f010098) index 4, even though StyleableIds declares the Tab index field
		 * before the Title one.
		 */
		public static final int vpiCirclePageIndicatorStyle = 0x7f010094;
		public static final int vpiIconPageIndicatorStyle = 0x7f010095;
		public static final int vpiLinePageIndicatorStyle = 0x7f010096;
		public static final int vpiTitlePageIndicatorStyle = 0x7f010097;
		public static final int vpiTabPageIndicatorStyle = 0x7f010098;
		public static final int vpiUnderlinePageIndicatorStyle = 0x7f010099;
		/**
		 * IconVW, IconVH, IconVD and IconPadding (0x7f01009a to 0x7f01009d) are the dp__IconView
		 * array in order, at indices 0 to 3.
		 */
		public static final int IconVW = 0x7f01009a;
		public static final int IconVH = 0x7f01009b;
		public static final int IconVD = 0x7f01009c;
		public static final int IconPadding = 0x7f01009d;
		/**
		 * clipPadding through topPadding (0x7f010084 to 0x7f01008e) are eleven consecutive ids,
		 * declared after the higher vpi and IconV ids. In TitlePageIndicator they follow the three
		 * 0x0101 entries and selectedColor, so they take indices 4 to 14.
		 */
		public static final int clipPadding = 0x7f010084;
		public static final int footerColor = 0x7f010085;
		public static final int footerLineHeight = 0x7f010086;
		public static final int footerIndicatorStyle = 0x7f010087;
		public static final int footerIndicatorHeight = 0x7f010088;
		public static final int footerIndicatorUnderlinePadding = 0x7f010089;
		public static final int footerPadding = 0x7f01008a;
		public static final int linePosition = 0x7f01008b;
		public static final int selectedBold = 0x7f01008c;
		public static final int titlePadding = 0x7f01008d;
		public static final int topPadding = 0x7f01008e;
		/**
		 * fillColor to strokeColor (0x7f010019 to 0x7f01001d) are low ids declared near the end.
		 * In CirclePageIndicator they occupy indices 4 to 8, after centered (2) and strokeWidth
		 * (3).
		 */
		public static final int fillColor = 0x7f010019;
		public static final int pageColor = 0x7f01001a;
		public static final int radius1 = 0x7f01001b;
		public static final int snap = 0x7f01001c;
		public static final int strokeColor = 0x7f01001d;
		/**
		 * titleBackButton (0x7f010017) is the only entry of AppBaseTheme, so
		 * AppBaseTheme_titleBackButton is 0. It is a separate id from titleBack (0x7f010047),
		 * which is PubBaseTheme index 0.
		 */
		public static final int titleBackButton = 0x7f010017;
		/**
		 * titleMenuButton, stateButton and titleBack are declared as 0x7f010048, 0x7f010049,
		 * 0x7f010047. PubBaseTheme sorts them to titleBack 0, titleMenuButton 1 and stateButton 2.
		 */
		public static final int titleMenuButton = 0x7f010048;
		public static final int stateButton = 0x7f010049;
		public static final int titleBack = 0x7f010047;
		/**
		 * cellCol (0x7f010083) is the single entry of TPRGridCell, so TPRGridCell_cellCol is 0.
		 */
		public static final int cellCol = 0x7f010083;
		/**
		 * listType (0x7f01009e) is the highest id that any StyleableIds array holds, and the only
		 * entry of pull__listview, so pull__listview_listType is 0.
		 */
		public static final int listType = 0x7f01009e;
	};

	/**
	 * Integer value ids in the 0x7f0b block: five consecutive values, 0x7f0b0000 to 0x7f0b0004, in
	 * declaration order. They are value ids of their own kind, not attribute ids, and none of them
	 * may serve as a StyleableIds index or array entry.
	 */
	public static final class IntegerIds {
		public static final int default_circle_indicator_orientation = 0x7f0b0000;
		public static final int default_title_indicator_footer_indicator_style = 0x7f0b0001;
		public static final int default_title_indicator_line_position = 0x7f0b0002;
		public static final int default_underline_indicator_fade_delay = 0x7f0b0003;
		public static final int default_underline_indicator_fade_length = 0x7f0b0004;
	};

	/**
	 * Boolean value ids in the 0x7f08 block, 0x7f080000 to 0x7f080004, rising by one in
	 * declaration order.
	 */
	public static final class BoolIds {
		public static final int default_circle_indicator_centered = 0x7f080000;
		public static final int default_circle_indicator_snap = 0x7f080001;
		public static final int default_line_indicator_centered = 0x7f080002;
		public static final int default_title_indicator_selected_bold = 0x7f080003;
		public static final int default_underline_indicator_fades = 0x7f080004;
	};

	/**
	 * Array resource ids in the 0x7f07 block: thirteen consecutive values from 0x7f070000 to
	 * 0x7f07000c, in the same order as declared.
	 */
	public static final class ArrayIds {
		/**
		 * default_smiley_icons, default_smiley_names, default_smiley_texts and dp__smiley are each
		 * one id in the 0x7f07 block. The per-number dp__smiley_N fields in DrawableIds and
		 * StringIds are separate values in other blocks, and none of them equals one of these.
		 */
		public static final int default_smiley_icons = 0x7f070000;
		public static final int default_smiley_names = 0x7f070001;
		public static final int default_smiley_texts = 0x7f070002;
		public static final int dp__icon_emutions = 0x7f070003;
		public static final int dp__photo = 0x7f070004;
		public static final int dp__smiley = 0x7f070005;
		/**
		 * The seven fileEnding ids are sorted by name and consecutive, 0x7f070006 to 0x7f07000c.
		 * DrawableIds has icon_file_ ids with partly matching stems (audio, image, text, video,
		 * geoposition), but those are separate values in the 0x7f02 block.
		 */
		public static final int fileEndingAudio = 0x7f070006;
		public static final int fileEndingGeoPosition = 0x7f070007;
		public static final int fileEndingImage = 0x7f070008;
		public static final int fileEndingPackage = 0x7f070009;
		public static final int fileEndingText = 0x7f07000a;
		public static final int fileEndingVideo = 0x7f07000b;
		public static final int fileEndingWebText = 0x7f07000c;
	};

	/**
	 * Color ids in the 0x7f09 block. Declaration is mostly alphabetical and ascending, but not to
	 * the end: vpi__dark_theme (0x7f09014f) and vpi__light_theme (0x7f090150) come before
	 * dp__txt_selector_toolbar_txt (0x7f090144) and the two pub_selector ids (0x7f090146,
	 * 0x7f090147). The last field is therefore not the highest value.
	 */
	public static final class ColorIds {
		/**
		 * The values start at 0x7f090000 and rise by one per field from aliceblue to black,
		 * seventeen ids. They are identifiers counted up per name, not encoded colors, so
		 * arithmetic on them yields another id, never a blended color.
		 */
		public static final int aliceblue = 0x7f090000;
		public static final int antiquewhite = 0x7f090001;
		public static final int app_bg = 0x7f090002;
		public static final int apptitle_bg = 0x7f090003;
		public static final int apptitle_btnmenu = 0x7f090004;
		public static final int apptitle_btnmenu_border_normal = 0x7f090005;
		public static final int apptitle_btnmenu_press = 0x7f090006;
		public static final int apptitle_color = 0x7f090007;
		public static final int apptitle_imgback_split = 0x7f090008;
		public static final int apptitle_imgbg = 0x7f090009;
		public static final int apptitle_imgbg_press = 0x7f09000a;
		public static final int aqua = 0x7f09000b;
		public static final int aquamarine = 0x7f09000c;
		public static final int azure = 0x7f09000d;
		public static final int beige = 0x7f09000e;
		public static final int bisque = 0x7f09000f;
		public static final int black = 0x7f090010;
		public static final int blanchedalmond = 0x7f090011;
		public static final int blue = 0x7f090012;
		public static final int blueviolet = 0x7f090014;
		public static final int borderbackground = 0x7f090019;
		public static final int borderstroke = 0x7f09001a;
		public static final int brown = 0x7f09001b;
		/**
		 * btn_blue and its border and press variants run 0x7f09001c to 0x7f090021. btn_blue_press
		 * (0x7f090021) comes after the three border ids because entries sort by full name, so a
		 * press id is not simply its base id plus one.
		 */
		public static final int btn_blue = 0x7f09001c;
		public static final int btn_blue_border_blue = 0x7f09001d;
		public static final int btn_blue_border_blue_press = 0x7f09001e;
		public static final int btn_blue_border_red = 0x7f09001f;
		public static final int btn_blue_border_white = 0x7f090020;
		public static final int btn_blue_press = 0x7f090021;
		public static final int btn_disabled = 0x7f090022;
		public static final int btn_green = 0x7f090023;
		public static final int btn_green_border = 0x7f090024;
		public static final int btn_green_press = 0x7f090025;
		public static final int btn_lightblue = 0x7f090028;
		public static final int btn_lightblue_border = 0x7f090029;
		public static final int btn_lightblue_press = 0x7f09002a;
		public static final int btn_textcolor_red = 0x7f09002b;
		public static final int burlywood = 0x7f09002c;
		public static final int cadetblue = 0x7f09002d;
		public static final int chartreuse = 0x7f09002e;
		public static final int chocolate = 0x7f09002f;
		public static final int coral = 0x7f090030;
		public static final int cornflowerblue = 0x7f090031;
		public static final int cornsilk = 0x7f090032;
		public static final int crimson = 0x7f090033;
		public static final int cyan = 0x7f090036;
		public static final int darkblue = 0x7f090037;
		public static final int darkcyan = 0x7f090038;
		public static final int darkgoldenrod = 0x7f090039;
		public static final int darkgray = 0x7f09003a;
		public static final int darkgreen = 0x7f09003b;
		public static final int darkkhaki = 0x7f09003c;
		public static final int darkmagenta = 0x7f09003d;
		public static final int darkolivegreen = 0x7f09003e;
		public static final int darkorange = 0x7f09003f;
		public static final int darkorchid = 0x7f090040;
		public static final int darkred = 0x7f090041;
		public static final int darksalmon = 0x7f090042;
		public static final int darkseagreen = 0x7f090043;
		public static final int darkslateblue = 0x7f090044;
		public static final int darkslategray = 0x7f090045;
		public static final int darkturquoise = 0x7f090046;
		public static final int darkviolet = 0x7f090047;
		public static final int deeppink = 0x7f090049;
		public static final int deepskyblue = 0x7f09004a;
		/**
		 * The default_ indicator colors (0x7f09004b to 0x7f090053) share name stems with
		 * attributes in the indicator sets, such as fillColor, pageColor and strokeColor in
		 * CirclePageIndicator. They are color ids, not attribute ids, and cannot stand in for
		 * StyleableIds indices or array entries.
		 */
		public static final int default_circle_indicator_fill_color = 0x7f09004b;
		public static final int default_circle_indicator_page_color = 0x7f09004c;
		public static final int default_circle_indicator_stroke_color = 0x7f09004d;
		public static final int default_line_indicator_selected_color = 0x7f09004e;
		public static final int default_line_indicator_unselected_color = 0x7f09004f;
		public static final int default_title_indicator_footer_color = 0x7f090050;
		public static final int default_title_indicator_selected_color = 0x7f090051;
		public static final int default_title_indicator_text_color = 0x7f090052;
		public static final int default_underline_indicator_selected_color = 0x7f090053;
		public static final int dialog_title = 0x7f090054;
		public static final int dialog_title_txt = 0x7f090055;
		public static final int dimgray = 0x7f090056;
		public static final int diver_color = 0x7f090057;
		public static final int dkgray = 0x7f090058;
		public static final int dodgerblue = 0x7f090059;
		/**
		 * The dp__ color ids run unbroken from 0x7f09005a (dp__alert) to 0x7f09007d
		 * (dp__trans_press), thirty-six values. dp__border and dp__split also exist in DimenIds
		 * with different values (0x7f060073 and 0x7f060092), so the nested class name is what
		 * picks the kind of resource.
		 */
		public static final int dp__alert = 0x7f09005a;
		public static final int dp__bg = 0x7f09005b;
		public static final int dp__border = 0x7f09005c;
		public static final int dp__border_blue = 0x7f09005d;
		public static final int dp__border_brown = 0x7f09005e;
		public static final int dp__border_gray = 0x7f09005f;
		public static final int dp__border_layout = 0x7f090060;
		public static final int dp__border_msg_left = 0x7f090061;
		public static final int dp__border_msg_right = 0x7f090062;
		public static final int dp__border_press = 0x7f090063;
		public static final int dp__border_red = 0x7f090064;
		public static final int dp__border_white = 0x7f090065;
		public static final int dp__btn = 0x7f090066;
		public static final int dp__btn_border = 0x7f090067;
		public static final int dp__btn_press = 0x7f090068;
		public static final int dp__dialog_audio = 0x7f090069;
		public static final int dp__divider = 0x7f09006a;
		public static final int dp__info = 0x7f09006b;
		public static final int dp__listitem = 0x7f09006c;
		public static final int dp__listitem_press = 0x7f09006d;
		public static final int dp__listitem_special = 0x7f09006e;
		public static final int dp__listitem_special_press = 0x7f09006f;
		public static final int dp__msg_right = 0x7f090070;
		public static final int dp__phone_accept = 0x7f090071;
		public static final int dp__phone_decline = 0x7f090072;
		public static final int dp__press_mask = 0x7f090073;
		public static final int dp__sender = 0x7f090074;
		public static final int dp__split = 0x7f090075;
		public static final int dp__tag_oval = 0x7f090076;
		public static final int dp__text_contrast = 0x7f090077;
		public static final int dp__text_normal = 0x7f090078;
		public static final int dp__text_red = 0x7f090079;
		public static final int dp__title_bar = 0x7f09007a;
		public static final int dp__toolbar_txt = 0x7f09007b;
		public static final int dp__toolbar_txt_press = 0x7f09007c;
		public static final int dp__trans_press = 0x7f09007d;
		public static final int firebrick = 0x7f09008c;
		public static final int floralwhite = 0x7f090092;
		public static final int forestgreen = 0x7f090093;
		public static final int fuchsia = 0x7f090094;
		public static final int gainsboro = 0x7f090095;
		public static final int ghostwhite = 0x7f090096;
		public static final int gold = 0x7f090097;
		public static final int goldenrod = 0x7f090098;
		public static final int gray = 0x7f090099;
		public static final int green = 0x7f09009a;
		public static final int greenyellow = 0x7f09009c;
		public static final int honeydew = 0x7f09009e;
		public static final int hotpink = 0x7f09009f;
		public static final int imgbackground = 0x7f0900a0;
		public static final int indianred = 0x7f0900a1;
		public static final int indigo = 0x7f0900a2;
		public static final int ivory = 0x7f0900a3;
		public static final int khaki = 0x7f0900a4;
		public static final int lavender = 0x7f0900a5;
		public static final int lavenderblush = 0x7f0900a6;
		public static final int lawngreen = 0x7f0900a7;
		public static final int lbltitle_bg = 0x7f0900a8;
		public static final int lemonchiffon = 0x7f0900a9;
		public static final int lightblue = 0x7f0900ab;
		public static final int lightcoral = 0x7f0900ac;
		public static final int lightcyan = 0x7f0900ad;
		public static final int lightgoldenrodyellow = 0x7f0900ae;
		public static final int lightgray = 0x7f0900af;
		public static final int lightgreen = 0x7f0900b0;
		public static final int lightpink = 0x7f0900b1;
		public static final int lightsalmon = 0x7f0900b3;
		public static final int lightseagreen = 0x7f0900b4;
		public static final int lightskyblue = 0x7f0900b5;
		public static final int lightslategray = 0x7f0900b6;
		public static final int lightsteelblue = 0x7f0900b7;
		public static final int lightyellow = 0x7f0900b8;
		public static final int lime = 0x7f0900b9;
		public static final int limegreen = 0x7f0900ba;
		public static final int linen = 0x7f0900bb;
		public static final int listheader_bg = 0x7f0900bc;
		public static final int listitem = 0x7f0900bd;
		public static final int listitem_press = 0x7f0900be;
		public static final int listitem_selected = 0x7f0900bf;
		public static final int ltgray = 0x7f0900c3;
		public static final int magenta = 0x7f0900c4;
		public static final int maroon = 0x7f0900c5;
		public static final int mediumaquamarine = 0x7f0900c6;
		public static final int mediumblue = 0x7f0900c7;
		public static final int mediumorchid = 0x7f0900c8;
		public static final int mediumpurple = 0x7f0900c9;
		public static final int mediumseagreen = 0x7f0900ca;
		public static final int mediumslateblue = 0x7f0900cb;
		public static final int mediumspringgreen = 0x7f0900cc;
		public static final int mediumturquoise = 0x7f0900cd;
		public static final int mediumvioletred = 0x7f0900ce;
		public static final int midnightblue = 0x7f0900cf;
		public static final int mintcream = 0x7f0900d0;
		public static final int mistyrose = 0x7f0900d1;
		public static final int moccasin = 0x7f0900d2;
		public static final int navajowhite = 0x7f0900d3;
		public static final int navy = 0x7f0900d4;
		public static final int oldlace = 0x7f0900d5;
		public static final int olive = 0x7f0900d6;
		public static final int olivedrab = 0x7f0900d7;
		public static final int orange = 0x7f0900d8;
		public static final int orangered = 0x7f0900d9;
		public static final int orchid = 0x7f0900da;
		public static final int palegoldenrod = 0x7f0900db;
		public static final int palegreen = 0x7f0900dc;
		public static final int paleturquoise = 0x7f0900dd;
		public static final int palevioletred = 0x7f0900de;
		public static final int papayawhip = 0x7f0900df;
		public static final int peachpuff = 0x7f0900e0;
		public static final int peru = 0x7f0900e1;
		public static final int pink = 0x7f090102;
		public static final int plum = 0x7f090103;
		public static final int powderblue = 0x7f090104;
		/**
		 * pub_border (0x7f090105) is a color id; DimenIds.pub_border (0x7f0600c2) is a dimension
		 * id with the same simple name, and both compile wherever an int is expected.
		 */
		public static final int pub_border = 0x7f090105;
		public static final int pub_groupbtn = 0x7f090106;
		public static final int pub_groupbtn_border = 0x7f090107;
		public static final int pub_groupbtn_selected = 0x7f090108;
		public static final int pub_groupbtn_txt = 0x7f090109;
		public static final int purple = 0x7f09010a;
		public static final int query_chart_border = 0x7f09010d;
		public static final int query_chart_cbxbox_txt = 0x7f09010e;
		public static final int query_chart_cbxbox_txt_selected = 0x7f09010f;
		public static final int query_detail_list_header = 0x7f090110;
		public static final int red = 0x7f090111;
		public static final int rosybrown = 0x7f090112;
		public static final int royalblue = 0x7f090113;
		public static final int saddlebrown = 0x7f090114;
		public static final int salmon = 0x7f090115;
		public static final int sandybrown = 0x7f090116;
		public static final int seagreen = 0x7f090117;
		public static final int seashell = 0x7f090118;
		public static final int sheet_border_color = 0x7f090119;
		public static final int sheet_tab = 0x7f09011a;
		public static final int sheet_tab_border = 0x7f09011b;
		public static final int sheet_tab_press = 0x7f09011c;
		public static final int sienna = 0x7f09011d;
		public static final int silver = 0x7f09011e;
		public static final int skyblue = 0x7f09011f;
		public static final int slateblue = 0x7f090121;
		public static final int slategray = 0x7f090122;
		public static final int snow = 0x7f090124;
		public static final int splitline = 0x7f090125;
		public static final int springgreen = 0x7f090126;
		public static final int steelblue = 0x7f090127;
		public static final int tabbg_normal = 0x7f090128;
		public static final int tabbg_press = 0x7f090129;
		public static final int tabbg_selected = 0x7f09012a;
		public static final int tan = 0x7f09012b;
		public static final int teal = 0x7f09012c;
		/**
		 * ColorIds.textColor is 0x7f09012d and AttrIds.textColor is 0x7f010026. Static on-demand
		 * imports of both nested classes would make the simple name textColor ambiguous and fail
		 * to compile, so refer to it through its class.
		 */
		public static final int textColor = 0x7f09012d;
		public static final int thistle = 0x7f09012f;
		public static final int timetextcolor = 0x7f090130;
		public static final int titlebackground = 0x7f090131;
		public static final int tomato = 0x7f090132;
		public static final int transparent = 0x7f090134;
		public static final int turquoise = 0x7f090135;
		public static final int violet = 0x7f090136;
		/**
		 * The vpi__ colors fall into two runs: 0x7f090137 to 0x7f09013e here, in alphabetical
		 * order, and vpi__dark_theme and vpi__light_theme at 0x7f09014f and 0x7f090150, declared
		 * after yellow.
		 */
		public static final int vpi__background_holo_dark = 0x7f090137;
		public static final int vpi__background_holo_light = 0x7f090138;
		public static final int vpi__bright_foreground_disabled_holo_dark = 0x7f090139;
		public static final int vpi__bright_foreground_disabled_holo_light = 0x7f09013a;
		public static final int vpi__bright_foreground_holo_dark = 0x7f09013b;
		public static final int vpi__bright_foreground_holo_light = 0x7f09013c;
		public static final int vpi__bright_foreground_inverse_holo_dark = 0x7f09013d;
		public static final int vpi__bright_foreground_inverse_holo_light = 0x7f09013e;
		public static final int wheat = 0x7f09013f;
		/**
		 * ColorIds.white (0x7f090140) and DrawableIds.white (0x7f020378) are distinct ids. Both
		 * are plain ints, so passing one where the other kind is expected compiles without
		 * warning.
		 */
		public static final int white = 0x7f090140;
		public static final int whitesmoke = 0x7f090141;
		public static final int yellow = 0x7f090142;
		public static final int vpi__dark_theme = 0x7f09014f;
		public static final int vpi__light_theme = 0x7f090150;
		/**
		 * dp__txt_selector_toolbar_txt and the two pub_selector_ entries are grouped at the end
		 * with values 0x7f090144, 0x7f090146 and 0x7f090147, below the vpi__ theme ids declared
		 * just before them.
		 */
		public static final int dp__txt_selector_toolbar_txt = 0x7f090144;
		public static final int pub_selector_checkbox_txt = 0x7f090146;
		public static final int pub_selector_sheet_text = 0x7f090147;
	};

	/**
	 * Dimension ids in the 0x7f06 block. The list starts at 0x7f060056, while
	 * image_edit_icon_width (0x7f060053) and paint_picker_width (0x7f060054), declared after
	 * dp__width_user, are the two lowest values. The first field does not bound the range;
	 * stopwatch_timesize_s (0x7f06011c) is the highest.
	 */
	public static final class DimenIds {
		/**
		 * The app_ size ids come in _h/_w pairs, with the height id one below the width id:
		 * 0x7f060056/0x7f060057 for the default size and 0x7f060058/0x7f060059 for the minimum
		 * size.
		 */
		public static final int app_defaultsize_h = 0x7f060056;
		public static final int app_defaultsize_w = 0x7f060057;
		public static final int app_minimumsize_h = 0x7f060058;
		public static final int app_minimumsize_w = 0x7f060059;
		public static final int apptitleheight = 0x7f06005a;
		public static final int apptitlesize_l = 0x7f06005b;
		public static final int apptitlesize_m = 0x7f06005c;
		public static final int apptitlesize_s = 0x7f06005d;
		public static final int apptitlesize_s2 = 0x7f06005e;
		/**
		 * default_circle_indicator_radius through default_title_indicator_top_padding are thirteen
		 * consecutive ids, 0x7f060066 to 0x7f060072. Like the default_ ids in IntegerIds, BoolIds
		 * and ColorIds, they are value ids in their own block and play no part in attribute
		 * positions.
		 */
		public static final int default_circle_indicator_radius = 0x7f060066;
		public static final int default_circle_indicator_stroke_width = 0x7f060067;
		public static final int default_line_indicator_gap_width = 0x7f060068;
		public static final int default_line_indicator_line_width = 0x7f060069;
		public static final int default_line_indicator_stroke_width = 0x7f06006a;
		public static final int default_title_indicator_clip_padding = 0x7f06006b;
		public static final int default_title_indicator_footer_indicator_height = 0x7f06006c;
		public static final int default_title_indicator_footer_indicator_underline_padding = 0x7f06006d;
		public static final int default_title_indicator_footer_line_height = 0x7f06006e;
		public static final int default_title_indicator_footer_padding = 0x7f06006f;
		public static final int default_title_indicator_text_size = 0x7f060070;
		public static final int default_title_indicator_title_padding = 0x7f060071;
		public static final int default_title_indicator_top_padding = 0x7f060072;
		/**
		 * dp__border (0x7f060073) opens an unbroken run of forty-seven dp__ dimension ids that
		 * ends at dp__width_user (0x7f0600a1). The color group has its own dp__border at
		 * 0x7f09005c.
		 */
		public static final int dp__border = 0x7f060073;
		public static final int dp__height_divider = 0x7f060074;
		public static final int dp__height_item_score = 0x7f060075;
		public static final int dp__height_score = 0x7f060076;
		public static final int dp__margin = 0x7f060077;
		public static final int dp__margin_big = 0x7f060078;
		public static final int dp__margin_large = 0x7f060079;
		public static final int dp__margin_small = 0x7f06007a;
		public static final int dp__minheight_btn = 0x7f06007b;
		public static final int dp__minheight_et = 0x7f06007c;
		public static final int dp__minheight_item = 0x7f06007d;
		public static final int dp__minwidth_btn = 0x7f06007e;
		/**
		 * The padding ids sort bottom, left, right, top (0x7f06007f to 0x7f060082) because the
		 * order is alphabetical. Neighbouring values follow no edge order, so read each one by
		 * name.
		 */
		public static final int dp__padding_btn_bottom = 0x7f06007f;
		public static final int dp__padding_btn_left = 0x7f060080;
		public static final int dp__padding_btn_right = 0x7f060081;
		public static final int dp__padding_btn_top = 0x7f060082;
		public static final int dp__padding_et_left = 0x7f060083;
		public static final int dp__padding_et_right = 0x7f060084;
		public static final int dp__padding_item_bottom = 0x7f060085;
		public static final int dp__padding_item_left = 0x7f060086;
		public static final int dp__padding_item_right = 0x7f060087;
		public static final int dp__padding_item_top = 0x7f060088;
		public static final int dp__padding_msg_bottom = 0x7f060089;
		public static final int dp__padding_msg_left = 0x7f06008a;
		public static final int dp__padding_msg_right = 0x7f06008b;
		public static final int dp__padding_msg_top = 0x7f06008c;
		public static final int dp__padding_page_left = 0x7f06008d;
		public static final int dp__padding_page_right = 0x7f06008e;
		public static final int dp__radius_btn = 0x7f06008f;
		public static final int dp__radius_et = 0x7f060090;
		public static final int dp__radius_msg = 0x7f060091;
		public static final int dp__split = 0x7f060092;
		public static final int dp__textsize_big = 0x7f060093;
		public static final int dp__textsize_large = 0x7f060094;
		public static final int dp__textsize_normal = 0x7f060095;
		public static final int dp__textsize_small = 0x7f060096;
		public static final int dp__title_bar_height = 0x7f060097;
		public static final int dp__width_arrow = 0x7f060098;
		public static final int dp__width_dialog_audio = 0x7f060099;
		public static final int dp__width_emution = 0x7f06009a;
		public static final int dp__width_emution_space = 0x7f06009b;
		public static final int dp__width_item_score = 0x7f06009c;
		public static final int dp__width_msgnum = 0x7f06009d;
		public static final int dp__width_oper_icon = 0x7f06009e;
		public static final int dp__width_oper_view = 0x7f06009f;
		public static final int dp__width_tag_oval = 0x7f0600a0;
		public static final int dp__width_user = 0x7f0600a1;
		public static final int image_edit_icon_width = 0x7f060053;
		public static final int paint_picker_width = 0x7f060054;
		public static final int padding_left_right = 0x7f0600b3;
		public static final int pageleftmargin = 0x7f0600b4;
		public static final int pagerightmargin = 0x7f0600b5;
		/**
		 * The pub_ dimension ids are sixty-six consecutive values from 0x7f0600c1
		 * (pub_apptitle_btnwidth) to 0x7f060102 (pub_titleheight), sorted by name with capitals
		 * before lower case: pub_textSize_t (0x7f0600ff) comes before pub_textsize (0x7f060100).
		 */
		public static final int pub_apptitle_btnwidth = 0x7f0600c1;
		public static final int pub_border = 0x7f0600c2;
		public static final int pub_btn_minheight = 0x7f0600c3;
		public static final int pub_btn_minwidth = 0x7f0600c4;
		public static final int pub_btn_padding_lr = 0x7f0600c5;
		public static final int pub_btn_padding_tb = 0x7f0600c6;
		public static final int pub_btn_textSize = 0x7f0600c7;
		public static final int pub_comboxitem_height = 0x7f0600c8;
		/**
		 * pub_dialog_title_height and pub_dialog_titleheight differ only by an underscore and are
		 * separate ids (0x7f0600c9 and 0x7f0600ca). Choosing the wrong one still compiles.
		 */
		public static final int pub_dialog_title_height = 0x7f0600c9;
		public static final int pub_dialog_titleheight = 0x7f0600ca;
		public static final int pub_dialogwidth_min = 0x7f0600cb;
		public static final int pub_distance_b = 0x7f0600cc;
		public static final int pub_distance_l = 0x7f0600cd;
		public static final int pub_distance_m = 0x7f0600ce;
		public static final int pub_distance_s = 0x7f0600cf;
		public static final int pub_godetail_imgwidth = 0x7f0600d0;
		public static final int pub_gridtitle_s = 0x7f0600d1;
		public static final int pub_gridviewcolheight = 0x7f0600d2;
		public static final int pub_gridviewcolwidth = 0x7f0600d3;
		public static final int pub_groupbtn_radius = 0x7f0600d4;
		public static final int pub_iconarrow_padding = 0x7f0600d5;
		public static final int pub_iconarrow_width = 0x7f0600d6;
		public static final int pub_itemheight = 0x7f0600d7;
		public static final int pub_itemheight_s = 0x7f0600d8;
		public static final int pub_itemheight_s1 = 0x7f0600d9;
		public static final int pub_itemicon_width = 0x7f0600da;
		public static final int pub_itemmargin = 0x7f0600db;
		public static final int pub_itemrowheight = 0x7f0600dc;
		public static final int pub_itemrowheight_m = 0x7f0600dd;
		public static final int pub_itemtext = 0x7f0600de;
		public static final int pub_itemtext_m = 0x7f0600df;
		public static final int pub_itemtext_s = 0x7f0600e0;
		public static final int pub_itemtitle = 0x7f0600e1;
		public static final int pub_itemtitle_l = 0x7f0600e2;
		public static final int pub_itemtitle_s = 0x7f0600e3;
		public static final int pub_lblitem_minheight = 0x7f0600e4;
		public static final int pub_listfooter_minheight = 0x7f0600e5;
		public static final int pub_listheader_minheight = 0x7f0600e6;
		public static final int pub_listitem_minheight = 0x7f0600e7;
		public static final int pub_listitem_minheight_s = 0x7f0600e8;
		public static final int pub_loginbound = 0x7f0600e9;
		public static final int pub_loginlblwidth = 0x7f0600ea;
		public static final int pub_loginleftmargin = 0x7f0600eb;
		public static final int pub_logintopmargin = 0x7f0600ec;
		public static final int pub_logintxtmargin = 0x7f0600ed;
		public static final int pub_padmargin = 0x7f0600ee;
		public static final int pub_padtop = 0x7f0600ef;
		public static final int pub_pnlheight = 0x7f0600f0;
		public static final int pub_pnlheight_b = 0x7f0600f1;
		public static final int pub_pnlqry_height = 0x7f0600f2;
		public static final int pub_qrcode_width = 0x7f0600f3;
		public static final int pub_sheetitem_namesize = 0x7f0600f4;
		public static final int pub_sheetitem_radius = 0x7f0600f5;
		public static final int pub_tab_height = 0x7f0600f6;
		public static final int pub_tabicon_bottom = 0x7f0600f7;
		public static final int pub_tabicon_top = 0x7f0600f8;
		public static final int pub_tabicon_width = 0x7f0600f9;
		public static final int pub_tablbltextsize = 0x7f0600fa;
		public static final int pub_textSize_b = 0x7f0600fb;
		public static final int pub_textSize_l = 0x7f0600fc;
		public static final int pub_textSize_m = 0x7f0600fd;
		public static final int pub_textSize_s = 0x7f0600fe;
		public static final int pub_textSize_t = 0x7f0600ff;
		public static final int pub_textsize = 0x7f060100;
		public static final int pub_title_imgback_width = 0x7f060101;
		public static final int pub_titleheight = 0x7f060102;
		/**
		 * Each pull__ dimension (double underscore, 0x7f060103 to 0x7f060109) has a pull_ twin
		 * (single underscore, 0x7f06010a to 0x7f060110) with the same suffix, seven of each, in
		 * the same suffix order. Each twin is a distinct id with its own value, currently seven
		 * above its double-underscore partner.
		 */
		public static final int pull__marginleft = 0x7f060103;
		public static final int pull__marginleft_icon = 0x7f060104;
		public static final int pull__padding_bottom = 0x7f060105;
		public static final int pull__padding_top = 0x7f060106;
		public static final int pull__state_icon_margin = 0x7f060107;
		public static final int pull__textsize = 0x7f060108;
		public static final int pull__textsize_small = 0x7f060109;
		public static final int pull_marginleft = 0x7f06010a;
		public static final int pull_marginleft_icon = 0x7f06010b;
		public static final int pull_padding_bottom = 0x7f06010c;
		public static final int pull_padding_top = 0x7f06010d;
		public static final int pull_state_icon_margin = 0x7f06010e;
		public static final int pull_textsize = 0x7f06010f;
		public static final int pull_textsize_small = 0x7f060110;
		public static final int query_tree_chart_cbx_width = 0x7f060111;
		public static final int recimgsize = 0x7f060112;
		public static final int sheetitemboundwidth = 0x7f060114;
		public static final int sheetitemboundwidth_l = 0x7f060115;
		public static final int sheetitemimageheight = 0x7f060116;
		public static final int sheetitemwidth = 0x7f060117;
		public static final int sheetitemwidth_s = 0x7f060118;
		/**
		 * stopwatch_timesize, _m and _s (0x7f06011a to 0x7f06011c) close the block and are the
		 * three highest dimension ids.
		 */
		public static final int stopwatch_timesize = 0x7f06011a;
		public static final int stopwatch_timesize_m = 0x7f06011b;
		public static final int stopwatch_timesize_s = 0x7f06011c;
	};

	/**
	 * Drawable ids in the 0x7f02 block, declared in ascending numeric order from 0x7f020009 to
	 * 0x7f020378, which is also alphabetical by name. The step between neighbours varies, for
	 * example 0x7f02000b to 0x7f020071 before btn_send_audio, so an id cannot be found by counting
	 * fields.
	 */
	public static final class DrawableIds {
		/**
		 * The three apptitle_selector_ drawables (0x7f020009 to 0x7f02000b) are the lowest
		 * drawable ids. ColorIds has its own apptitle_ entries (0x7f090003 to 0x7f09000a), and
		 * none of those values equals one of these.
		 */
		public static final int apptitle_selector_btnmenu = 0x7f020009;
		public static final int apptitle_selector_imgback = 0x7f02000a;
		public static final int apptitle_selector_imgbg = 0x7f02000b;
		public static final int btn_send_audio = 0x7f020071;
		public static final int contact_list_scroll_normal = 0x7f020078;
		public static final int default_ptr_flip = 0x7f020079;
		public static final int default_ptr_rotate = 0x7f02007a;
		public static final int dp__animation_audio = 0x7f02007b;
		public static final int dp__bg_call = 0x7f02007c;
		public static final int dp__bg_selector_btn = 0x7f02007d;
		public static final int dp__bg_selector_emution_tagoval = 0x7f02007e;
		public static final int dp__bg_selector_et = 0x7f02007f;
		public static final int dp__bg_selector_item = 0x7f020080;
		public static final int dp__bg_selector_item_special = 0x7f020081;
		public static final int dp__bg_selector_phone_accept = 0x7f020082;
		public static final int dp__bg_selector_phone_decline = 0x7f020083;
		public static final int dp__bg_selector_phone_decline_rect = 0x7f020084;
		public static final int dp__bg_selector_single = 0x7f020085;
		public static final int dp__bg_selector_single_top = 0x7f020086;
		public static final int dp__bg_selector_tool_audio = 0x7f020087;
		public static final int dp__bg_selector_video = 0x7f020088;
		public static final int dp__bg_selector_view = 0x7f020089;
		public static final int dp__bg_selector_view_oval = 0x7f02008a;
		public static final int dp__bg_selector_view_rect = 0x7f02008b;
		public static final int dp__bg_selector_view_rect_radius = 0x7f02008c;
		public static final int dp__bg_sharp_border_text_blue = 0x7f02008d;
		public static final int dp__bg_sharp_border_text_blue_lr = 0x7f02008e;
		public static final int dp__bg_sharp_border_text_brown = 0x7f02008f;
		public static final int dp__bg_sharp_border_text_brown_lr = 0x7f020090;
		public static final int dp__bg_sharp_border_text_gray = 0x7f020091;
		public static final int dp__bg_sharp_border_text_gray_bot = 0x7f020092;
		public static final int dp__bg_sharp_border_text_gray_top = 0x7f020093;
		public static final int dp__bg_sharp_border_text_red = 0x7f020094;
		public static final int dp__bg_sharp_border_text_red_lr = 0x7f020095;
		public static final int dp__bg_sharp_btn = 0x7f020096;
		public static final int dp__bg_sharp_btn_press = 0x7f020097;
		public static final int dp__bg_sharp_dialog_audio = 0x7f020098;
		public static final int dp__bg_sharp_divider = 0x7f020099;
		public static final int dp__bg_sharp_edit = 0x7f02009a;
		public static final int dp__bg_sharp_edit_press = 0x7f02009b;
		public static final int dp__bg_sharp_emution_tagoval = 0x7f02009c;
		public static final int dp__bg_sharp_item = 0x7f02009d;
		public static final int dp__bg_sharp_item_press = 0x7f02009e;
		public static final int dp__bg_sharp_msg_left = 0x7f02009f;
		public static final int dp__bg_sharp_msg_oval = 0x7f0200a0;
		public static final int dp__bg_sharp_msg_right = 0x7f0200a1;
		public static final int dp__bg_sharp_phone_connect = 0x7f0200a2;
		public static final int dp__bg_sharp_phone_user = 0x7f0200a3;
		public static final int dp__bg_sharp_rating_bar = 0x7f0200a4;
		public static final int dp__bg_sharp_rect_ing = 0x7f0200a5;
		public static final int dp__bg_sharp_single = 0x7f0200a6;
		public static final int dp__bg_sharp_single_press = 0x7f0200a7;
		public static final int dp__bg_sharp_single_top = 0x7f0200a8;
		public static final int dp__bg_sharp_single_top_press = 0x7f0200a9;
		public static final int dp__bg_sharp_view = 0x7f0200aa;
		public static final int dp__bg_sharp_view_oval = 0x7f0200ab;
		public static final int dp__bg_sharp_view_oval_press = 0x7f0200ac;
		public static final int dp__bg_sharp_view_press = 0x7f0200ad;
		public static final int dp__bg_sharp_view_rect = 0x7f0200ae;
		public static final int dp__bg_sharp_view_rect_press = 0x7f0200af;
		public static final int dp__bg_sharp_view_rect_radius = 0x7f0200b0;
		public static final int dp__bg_sharp_view_rect_radius_press = 0x7f0200b1;
		/**
		 * dp__icon_audio_1 to _5 are consecutive (0x7f0200b2 to 0x7f0200b6), so frame n in 1 to 5
		 * has id dp__icon_audio_1 + n - 1. Name order and numeric order agree here only because
		 * single digits sort the same both ways.
		 */
		public static final int dp__icon_audio_1 = 0x7f0200b2;
		public static final int dp__icon_audio_2 = 0x7f0200b3;
		public static final int dp__icon_audio_3 = 0x7f0200b4;
		public static final int dp__icon_audio_4 = 0x7f0200b5;
		public static final int dp__icon_audio_5 = 0x7f0200b6;
		public static final int dp__icon_audio_phone_accept = 0x7f0200b7;
		public static final int dp__icon_audio_phone_decline = 0x7f0200b8;
		public static final int dp__icon_selector_tool_audio = 0x7f0200b9;
		public static final int dp__icon_selector_tool_emution = 0x7f0200ba;
		public static final int dp__icon_selector_tool_other = 0x7f0200bb;
		public static final int dp__notifycation_phone = 0x7f0200bc;
		/**
		 * The dp__smiley_ drawables cover 105 names, 0 to 104, as one run from 0x7f0200bd to
		 * 0x7f020125, but in text order: 0, 1, 10, 100 to 104, 11 and so on, then 2, 20 and so on.
		 * The id for smiley n is therefore not dp__smiley_0 + n: dp__smiley_2 is 0x7f0200ce,
		 * seventeen above dp__smiley_0, not two.
		 */
		public static final int dp__smiley_0 = 0x7f0200bd;
		public static final int dp__smiley_1 = 0x7f0200be;
		public static final int dp__smiley_10 = 0x7f0200bf;
		public static final int dp__smiley_100 = 0x7f0200c0;
		public static final int dp__smiley_101 = 0x7f0200c1;
		public static final int dp__smiley_102 = 0x7f0200c2;
		public static final int dp__smiley_103 = 0x7f0200c3;
		public static final int dp__smiley_104 = 0x7f0200c4;
		public static final int dp__smiley_11 = 0x7f0200c5;
		public static final int dp__smiley_12 = 0x7f0200c6;
		public static final int dp__smiley_13 = 0x7f0200c7;
		public static final int dp__smiley_14 = 0x7f0200c8;
		public static final int dp__smiley_15 = 0x7f0200c9;
		public static final int dp__smiley_16 = 0x7f0200ca;
		public static final int dp__smiley_17 = 0x7f0200cb;
		public static final int dp__smiley_18 = 0x7f0200cc;
		public static final int dp__smiley_19 = 0x7f0200cd;
		public static final int dp__smiley_2 = 0x7f0200ce;
		public static final int dp__smiley_20 = 0x7f0200cf;
		public static final int dp__smiley_21 = 0x7f0200d0;
		public static final int dp__smiley_22 = 0x7f0200d1;
		public static final int dp__smiley_23 = 0x7f0200d2;
		public static final int dp__smiley_24 = 0x7f0200d3;
		public static final int dp__smiley_25 = 0x7f0200d4;
		public static final int dp__smiley_26 = 0x7f0200d5;
		public static final int dp__smiley_27 = 0x7f0200d6;
		public static final int dp__smiley_28 = 0x7f0200d7;
		public static final int dp__smiley_29 = 0x7f0200d8;
		public static final int dp__smiley_3 = 0x7f0200d9;
		public static final int dp__smiley_30 = 0x7f0200da;
		public static final int dp__smiley_31 = 0x7f0200db;
		public static final int dp__smiley_32 = 0x7f0200dc;
		public static final int dp__smiley_33 = 0x7f0200dd;
		public static final int dp__smiley_34 = 0x7f0200de;
		public static final int dp__smiley_35 = 0x7f0200df;
		public static final int dp__smiley_36 = 0x7f0200e0;
		public static final int dp__smiley_37 = 0x7f0200e1;
		public static final int dp__smiley_38 = 0x7f0200e2;
		public static final int dp__smiley_39 = 0x7f0200e3;
		public static final int dp__smiley_4 = 0x7f0200e4;
		public static final int dp__smiley_40 = 0x7f0200e5;
		public static final int dp__smiley_41 = 0x7f0200e6;
		public static final int dp__smiley_42 = 0x7f0200e7;
		public static final int dp__smiley_43 = 0x7f0200e8;
		public static final int dp__smiley_44 = 0x7f0200e9;
		public static final int dp__smiley_45 = 0x7f0200ea;
		public static final int dp__smiley_46 = 0x7f0200eb;
		public static final int dp__smiley_47 = 0x7f0200ec;
		public static final int dp__smiley_48 = 0x7f0200ed;
		public static final int dp__smiley_49 = 0x7f0200ee;
		public static final int dp__smiley_5 = 0x7f0200ef;
		public static final int dp__smiley_50 = 0x7f0200f0;
		public static final int dp__smiley_51 = 0x7f0200f1;
		public static final int dp__smiley_52 = 0x7f0200f2;
		public static final int dp__smiley_53 = 0x7f0200f3;
		public static final int dp__smiley_54 = 0x7f0200f4;
		public static final int dp__smiley_55 = 0x7f0200f5;
		public static final int dp__smiley_56 = 0x7f0200f6;
		public static final int dp__smiley_57 = 0x7f0200f7;
		public static final int dp__smiley_58 = 0x7f0200f8;
		public static final int dp__smiley_59 = 0x7f0200f9;
		public static final int dp__smiley_6 = 0x7f0200fa;
		public static final int dp__smiley_60 = 0x7f0200fb;
		public static final int dp__smiley_61 = 0x7f0200fc;
		public static final int dp__smiley_62 = 0x7f0200fd;
		public static final int dp__smiley_63 = 0x7f0200fe;
		public static final int dp__smiley_64 = 0x7f0200ff;
		public static final int dp__smiley_65 = 0x7f020100;
		public static final int dp__smiley_66 = 0x7f020101;
		public static final int dp__smiley_67 = 0x7f020102;
		public static final int dp__smiley_68 = 0x7f020103;
		public static final int dp__smiley_69 = 0x7f020104;
		public static final int dp__smiley_7 = 0x7f020105;
		public static final int dp__smiley_70 = 0x7f020106;
		public static final int dp__smiley_71 = 0x7f020107;
		public static final int dp__smiley_72 = 0x7f020108;
		public static final int dp__smiley_73 = 0x7f020109;
		public static final int dp__smiley_74 = 0x7f02010a;
		public static final int dp__smiley_75 = 0x7f02010b;
		public static final int dp__smiley_76 = 0x7f02010c;
		public static final int dp__smiley_77 = 0x7f02010d;
		public static final int dp__smiley_78 = 0x7f02010e;
		public static final int dp__smiley_79 = 0x7f02010f;
		public static final int dp__smiley_8 = 0x7f020110;
		public static final int dp__smiley_80 = 0x7f020111;
		public static final int dp__smiley_81 = 0x7f020112;
		public static final int dp__smiley_82 = 0x7f020113;
		public static final int dp__smiley_83 = 0x7f020114;
		public static final int dp__smiley_84 = 0x7f020115;
		public static final int dp__smiley_85 = 0x7f020116;
		public static final int dp__smiley_86 = 0x7f020117;
		public static final int dp__smiley_87 = 0x7f020118;
		public static final int dp__smiley_88 = 0x7f020119;
		public static final int dp__smiley_89 = 0x7f02011a;
		public static final int dp__smiley_9 = 0x7f02011b;
		public static final int dp__smiley_90 = 0x7f02011c;
		public static final int dp__smiley_91 = 0x7f02011d;
		public static final int dp__smiley_92 = 0x7f02011e;
		public static final int dp__smiley_93 = 0x7f02011f;
		public static final int dp__smiley_94 = 0x7f020120;
		public static final int dp__smiley_95 = 0x7f020121;
		public static final int dp__smiley_96 = 0x7f020122;
		public static final int dp__smiley_97 = 0x7f020123;
		public static final int dp__smiley_98 = 0x7f020124;
		public static final int dp__smiley_99 = 0x7f020125;
		/**
		 * The emo_im_ drawables are seventeen consecutive ids, 0x7f020127 to 0x7f020137, in
		 * alphabetical order and with their own names, separate from the dp__smiley_ run.
		 */
		public static final int emo_im_angel = 0x7f020127;
		public static final int emo_im_cool = 0x7f020128;
		public static final int emo_im_crying = 0x7f020129;
		public static final int emo_im_embarrassed = 0x7f02012a;
		public static final int emo_im_happy = 0x7f02012b;
		public static final int emo_im_kiss = 0x7f02012c;
		public static final int emo_im_laughing = 0x7f02012d;
		public static final int emo_im_lips_are_sealed = 0x7f02012e;
		public static final int emo_im_money_mouth = 0x7f02012f;
		public static final int emo_im_sad = 0x7f020130;
		public static final int emo_im_shocked = 0x7f020131;
		public static final int emo_im_surprised = 0x7f020132;
		public static final int emo_im_tongue_sticking_out = 0x7f020133;
		public static final int emo_im_undecided = 0x7f020134;
		public static final int emo_im_winking = 0x7f020135;
		public static final int emo_im_wtf = 0x7f020136;
		public static final int emo_im_yelling = 0x7f020137;
		public static final int ic_launcher = 0x7f020139;
		public static final int icon_arrow = 0x7f02013d;
		public static final int icon_audio_left = 0x7f02013e;
		public static final int icon_audio_pause_left = 0x7f02013f;
		public static final int icon_audio_pause_right = 0x7f020140;
		public static final int icon_audio_right = 0x7f020141;
		public static final int icon_back = 0x7f020142;
		public static final int icon_buy_alipay = 0x7f020143;
		public static final int icon_buy_unionpay = 0x7f020144;
		public static final int icon_buy_wechat = 0x7f020145;
		public static final int icon_chart_left = 0x7f02014d;
		public static final int icon_chart_right = 0x7f02014e;
		public static final int icon_checked = 0x7f02014f;
		public static final int icon_delete = 0x7f020153;
		public static final int icon_doctor_comment = 0x7f020154;
		public static final int icon_emution = 0x7f020157;
		public static final int icon_emution_del = 0x7f020158;
		public static final int icon_emution_empty = 0x7f020159;
		/**
		 * The icon_file_ drawables are eleven consecutive ids, 0x7f02015d to 0x7f020167, in
		 * alphabetical order.
		 */
		public static final int icon_file_archive = 0x7f02015d;
		public static final int icon_file_audio = 0x7f02015e;
		public static final int icon_file_directory = 0x7f02015f;
		public static final int icon_file_geoposition = 0x7f020160;
		public static final int icon_file_icon = 0x7f020161;
		public static final int icon_file_image = 0x7f020162;
		public static final int icon_file_text = 0x7f020163;
		public static final int icon_file_unknown = 0x7f020164;
		public static final int icon_file_updirectory = 0x7f020165;
		public static final int icon_file_video = 0x7f020166;
		public static final int icon_file_webdoc = 0x7f020167;
		/**
		 * Left/right variants usually pair with the right id one above the left: icon_msg_l/r
		 * (0x7f020180, 0x7f020181) and icon_picture_l/r (0x7f02018e, 0x7f02018f). icon_video_l and
		 * icon_video_r are an exception, with icon_video_pause and icon_video_play between them
		 * (0x7f0201b1 to 0x7f0201b4).
		 */
		public static final int icon_msg_l = 0x7f020180;
		public static final int icon_msg_r = 0x7f020181;
		public static final int icon_msg_send_error = 0x7f020182;
		public static final int icon_option_add = 0x7f020185;
		public static final int icon_option_reduce = 0x7f020186;
		public static final int icon_other_phone = 0x7f020187;
		public static final int icon_other_picture = 0x7f020188;
		public static final int icon_other_video = 0x7f020189;
		public static final int icon_pay_success = 0x7f02018a;
		public static final int icon_picture_l = 0x7f02018e;
		public static final int icon_picture_r = 0x7f02018f;
		public static final int icon_query_child = 0x7f020190;
		public static final int icon_query_collection = 0x7f020191;
		public static final int icon_query_expand = 0x7f020192;
		public static final int icon_star_empty = 0x7f02019f;
		public static final int icon_star_full = 0x7f0201a0;
		public static final int icon_template_pub = 0x7f0201a1;
		/**
		 * Each icon_tool_ image comes as a normal/pressed pair, with the pressed id one above the
		 * normal one: audio 0x7f0201a4/0x7f0201a5, audio_record 0x7f0201a6/0x7f0201a7, emution
		 * 0x7f0201a8/0x7f0201a9, other 0x7f0201aa/0x7f0201ab.
		 */
		public static final int icon_tool_audio_normal = 0x7f0201a4;
		public static final int icon_tool_audio_pressed = 0x7f0201a5;
		public static final int icon_tool_audio_record_normal = 0x7f0201a6;
		public static final int icon_tool_audio_record_pressed = 0x7f0201a7;
		public static final int icon_tool_emution_normal = 0x7f0201a8;
		public static final int icon_tool_emution_pressed = 0x7f0201a9;
		public static final int icon_tool_other_normal = 0x7f0201aa;
		public static final int icon_tool_other_pressed = 0x7f0201ab;
		public static final int icon_turnleft = 0x7f0201ad;
		public static final int icon_turnright = 0x7f0201ae;
		public static final int icon_unchecked = 0x7f0201af;
		public static final int icon_user_default = 0x7f0201b0;
		public static final int icon_video_l = 0x7f0201b1;
		public static final int icon_video_pause = 0x7f0201b2;
		public static final int icon_video_play = 0x7f0201b3;
		public static final int icon_video_r = 0x7f0201b4;
		public static final int icon_workload_left = 0x7f0201b5;
		public static final int icon_workload_right = 0x7f0201b6;
		public static final int info_prompt_bluebgshape = 0x7f0201bc;
		public static final int info_prompt_graybgshape = 0x7f0201bd;
		public static final int info_prompt_greenbgshape = 0x7f0201be;
		public static final int info_prompt_redbgshape = 0x7f0201bf;
		public static final int info_prompt_whitebgshape = 0x7f0201c0;
		public static final int listview_selector_background_selected = 0x7f0201c1;
		public static final int listview_title_shape = 0x7f0201c2;
		public static final int pic_color = 0x7f0201f5;
		public static final int pic_expandable_listview_bottom_icon = 0x7f02020b;
		public static final int pic_expandable_listview_top_icon = 0x7f02020c;
		public static final int pic_handwrite = 0x7f020215;
		public static final int pic_handwrite_select = 0x7f020216;
		public static final int pic_next = 0x7f02027b;
		public static final int pic_paint_width = 0x7f02027e;
		public static final int pic_pre = 0x7f02028c;
		public static final int pic_printtext = 0x7f02028d;
		public static final int pic_save = 0x7f020296;
		public static final int pic_shape = 0x7f0202ad;
		public static final int pic_snap_shot = 0x7f0202af;
		public static final int pic_text_select = 0x7f0202b4;
		public static final int pic_zoom_in = 0x7f0202bc;
		public static final int pic_zoom_out = 0x7f0202bd;
		public static final int popup_layer_trans_4r = 0x7f0202cc;
		public static final int pub_arrow_left_normal = 0x7f0202cd;
		public static final int pub_arrow_right_normal = 0x7f0202ce;
		public static final int pub_bg_thick_divider = 0x7f0202cf;
		public static final int pub_btn_back_bg = 0x7f0202d0;
		public static final int pub_btn_back_bg_press = 0x7f0202d1;
		public static final int pub_btn_background_selector = 0x7f0202d4;
		public static final int pub_btn_background_selector_green = 0x7f0202d8;
		public static final int pub_btn_background_unselector = 0x7f0202d9;
		public static final int pub_btn_default_shape = 0x7f0202da;
		public static final int pub_btn_selected_shape = 0x7f0202db;
		public static final int pub_btn_selected_shape_green = 0x7f0202dc;
		public static final int pub_cbx_selector_bar = 0x7f0202dd;
		public static final int pub_cbx_selector_line = 0x7f0202de;
		public static final int pub_cbx_selector_pie = 0x7f0202df;
		public static final int pub_checkbox = 0x7f0202e0;
		public static final int pub_checkbox_selected = 0x7f0202e1;
		public static final int pub_down = 0x7f0202e2;
		public static final int pub_go_detail_arrow = 0x7f0202e3;
		/**
		 * The pub_icon_checkbox_ images pair checked and unchecked for each of bar, line and pie,
		 * with checked one below unchecked: 0x7f0202e5/0x7f0202e6 for bar, 0x7f0202e7/0x7f0202e8
		 * for line, 0x7f0202e9/0x7f0202ea for pie. The pub_cbx_selector_ ids for the same three
		 * stems are 0x7f0202dd to 0x7f0202df.
		 */
		public static final int pub_icon_checkbox_bar_checked = 0x7f0202e5;
		public static final int pub_icon_checkbox_bar_unchecked = 0x7f0202e6;
		public static final int pub_icon_checkbox_line_checked = 0x7f0202e7;
		public static final int pub_icon_checkbox_line_unchecked = 0x7f0202e8;
		public static final int pub_icon_checkbox_pie_checked = 0x7f0202e9;
		public static final int pub_icon_checkbox_pie_unchecked = 0x7f0202ea;
		public static final int pub_icon_oval_selector = 0x7f0202eb;
		public static final int pub_listitem_selector = 0x7f0202ec;
		public static final int pub_listitem_sharp_bg = 0x7f0202ed;
		public static final int pub_next = 0x7f0202ee;
		public static final int pub_pic_about = 0x7f0202ef;
		public static final int pub_pic_anticlockwise = 0x7f0202f0;
		public static final int pub_pic_app_icon = 0x7f0202f1;
		public static final int pub_pic_arrowdown = 0x7f0202f2;
		public static final int pub_pic_arrowup = 0x7f0202f3;
		public static final int pub_pic_audio = 0x7f0202f4;
		public static final int pub_pic_audio_img = 0x7f0202f5;
		public static final int pub_pic_audio_play = 0x7f0202f6;
		public static final int pub_pic_audio_play_s = 0x7f0202f7;
		public static final int pub_pic_audio_rec = 0x7f0202f8;
		public static final int pub_pic_audio_stop = 0x7f0202f9;
		public static final int pub_pic_audio_stop_s = 0x7f0202fa;
		public static final int pub_pic_audit2_m = 0x7f0202fb;
		public static final int pub_pic_audit_m = 0x7f0202fc;
		public static final int pub_pic_backspace = 0x7f0202fd;
		public static final int pub_pic_bootstart = 0x7f0202fe;
		public static final int pub_pic_check = 0x7f0202ff;
		public static final int pub_pic_check_m = 0x7f020300;
		public static final int pub_pic_clippingpicture = 0x7f020301;
		public static final int pub_pic_clockwise = 0x7f020302;
		public static final int pub_pic_close = 0x7f020303;
		public static final int pub_pic_corp = 0x7f020304;
		public static final int pub_pic_db = 0x7f020305;
		public static final int pub_pic_email = 0x7f020306;
		public static final int pub_pic_email_clip = 0x7f020307;
		public static final int pub_pic_email_del = 0x7f020308;
		public static final int pub_pic_email_transend = 0x7f020309;
		public static final int pub_pic_emailopen = 0x7f02030a;
		public static final int pub_pic_emailunread = 0x7f02030b;
		public static final int pub_pic_event_s = 0x7f02030c;
		public static final int pub_pic_fullscreen = 0x7f02030d;
		public static final int pub_pic_godown = 0x7f02030e;
		public static final int pub_pic_goup = 0x7f02030f;
		public static final int pub_pic_html = 0x7f020310;
		public static final int pub_pic_jump = 0x7f020311;
		public static final int pub_pic_keypad = 0x7f020312;
		public static final int pub_pic_logtext = 0x7f020313;
		public static final int pub_pic_maintain = 0x7f020314;
		public static final int pub_pic_mar = 0x7f020315;
		public static final int pub_pic_maximized = 0x7f020316;
		public static final int pub_pic_message = 0x7f020317;
		public static final int pub_pic_msg_in_normal_bg = 0x7f020318;
		public static final int pub_pic_msg_out_normal_bg = 0x7f020319;
		public static final int pub_pic_msg_unsent_normal = 0x7f02031a;
		public static final int pub_pic_newpaper = 0x7f02031b;
		public static final int pub_pic_nfcscan = 0x7f02031c;
		public static final int pub_pic_patoutday = 0x7f02031d;
		public static final int pub_pic_picture = 0x7f02031e;
		public static final int pub_pic_plugin = 0x7f02031f;
		public static final int pub_pic_poll = 0x7f020320;
		public static final int pub_pic_redo = 0x7f020321;
		public static final int pub_pic_return = 0x7f020322;
		public static final int pub_pic_row_bottom = 0x7f020323;
		public static final int pub_pic_row_middle = 0x7f020324;
		public static final int pub_pic_row_normal = 0x7f020325;
		public static final int pub_pic_row_top = 0x7f020326;
		public static final int pub_pic_runsvr = 0x7f020327;
		public static final int pub_pic_sendmsg = 0x7f020328;
		public static final int pub_pic_setting = 0x7f020329;
		public static final int pub_pic_sign = 0x7f02032a;
		public static final int pub_pic_stopwatch = 0x7f02032b;
		public static final int pub_pic_subsheet = 0x7f02032c;
		public static final int pub_pic_touch = 0x7f02032d;
		public static final int pub_pic_txtclear = 0x7f02032e;
		public static final int pub_pic_wifi = 0x7f02032f;
		public static final int pub_pic_zoomin = 0x7f020330;
		public static final int pub_pic_zoomout = 0x7f020331;
		public static final int pub_pre = 0x7f020332;
		public static final int pub_rg_selector = 0x7f020333;
		public static final int pub_row_foot = 0x7f020334;
		public static final int pub_row_head = 0x7f020335;
		public static final int pub_row_mid = 0x7f020336;
		public static final int pub_row_single = 0x7f020337;
		public static final int pub_selector_blue_blue = 0x7f020338;
		public static final int pub_selector_blue_red = 0x7f020339;
		public static final int pub_selector_green = 0x7f02033a;
		public static final int pub_selector_group_left = 0x7f02033b;
		public static final int pub_selector_group_mid = 0x7f02033c;
		public static final int pub_selector_group_right = 0x7f02033d;
		public static final int pub_selector_imgbg = 0x7f02033e;
		public static final int pub_selector_lightblue = 0x7f02033f;
		public static final int pub_selector_rowbottom = 0x7f020340;
		public static final int pub_selector_rowmid = 0x7f020341;
		public static final int pub_selector_rowsingle = 0x7f020342;
		public static final int pub_selector_rowtop = 0x7f020343;
		public static final int pub_selector_selected = 0x7f020344;
		public static final int pub_selector_sheet_btn = 0x7f020345;
		public static final int pub_selector_tab = 0x7f020346;
		public static final int pub_selector_unselected = 0x7f020347;
		public static final int pub_sharp_blue_normal = 0x7f020348;
		public static final int pub_sharp_blue_press = 0x7f020349;
		public static final int pub_sharp_blue_selected = 0x7f02034a;
		public static final int pub_sharp_disabled = 0x7f02034b;
		public static final int pub_sharp_lightblue_normal = 0x7f02034c;
		public static final int pub_sharp_lightblue_selected = 0x7f02034d;
		public static final int pub_sharp_triangle = 0x7f02034e;
		public static final int pub_sheet_btn_selected = 0x7f02034f;
		public static final int pub_sheet_tab_bg = 0x7f020350;
		public static final int pub_tab_selected_shape_green = 0x7f020351;
		/**
		 * The titlebar back and common buttons each have three ids, base, _normal and _selected,
		 * in that order: 0x7f020352 to 0x7f020354 and 0x7f020356 to 0x7f020358.
		 */
		public static final int pub_titlebar_back_btn = 0x7f020352;
		public static final int pub_titlebar_back_btn_normal = 0x7f020353;
		public static final int pub_titlebar_back_btn_selected = 0x7f020354;
		public static final int pub_titlebar_common_btn = 0x7f020356;
		public static final int pub_titlebar_common_btn_normal = 0x7f020357;
		public static final int pub_titlebar_common_btn_selected = 0x7f020358;
		public static final int pub_up = 0x7f020367;
		public static final int pull__loading = 0x7f020368;
		public static final int scan_line = 0x7f020369;
		public static final int scan_qrcode_bg = 0x7f02036a;
		public static final int scan_shadow = 0x7f02036b;
		public static final int smiley = 0x7f02036f;
		/**
		 * The vpi__tab_ drawables are seven consecutive ids, 0x7f020371 to 0x7f020377. white
		 * follows at 0x7f020378 as the highest drawable id.
		 */
		public static final int vpi__tab_indicator = 0x7f020371;
		public static final int vpi__tab_selected_focused_holo = 0x7f020372;
		public static final int vpi__tab_selected_holo = 0x7f020373;
		public static final int vpi__tab_selected_pressed_holo = 0x7f020374;
		public static final int vpi__tab_unselected_focused_holo = 0x7f020375;
		public static final int vpi__tab_unselected_holo = 0x7f020376;
		public static final int vpi__tab_unselected_pressed_holo = 0x7f020377;
		public static final int white = 0x7f020378;
	};

	/**
	 * Raw file ids in the 0x7f05 block: five consecutive values, 0x7f050000 to 0x7f050004, in
	 * declaration order.
	 */
	public static final class RawIds {
		public static final int beep = 0x7f050000;
		public static final int beer = 0x7f050001;
		public static final int pull_event = 0x7f050002;
		public static final int refreshing_sound = 0x7f050003;
		public static final int reset_sound = 0x7f050004;
	};

	/**
	 * Layout ids in the 0x7f03 block, declared in ascending order from 0x7f030000 (aboutpage) to
	 * 0x7f03014b (x_pulllist). Several names recur in ViewIds, among them itemloading_indicator,
	 * pull__fresh_head, query_tree_chart, stopwatch and tool_handler. A layout id never equals a
	 * view id, because their second bytes differ (0x03 against 0x0a).
	 */
	public static final class LayoutIds {
		public static final int aboutpage = 0x7f030000;
		public static final int attachment_item_page = 0x7f030002;
		public static final int browsepicture = 0x7f030005;
		public static final int choicesvritem = 0x7f030006;
		public static final int choicesvrpage = 0x7f030007;
		public static final int comment_list_item = 0x7f030009;
		public static final int comment_list_page = 0x7f03000a;
		public static final int daterange_pnl_qry = 0x7f03000d;
		public static final int diagtemplate_detail = 0x7f030011;
		public static final int diagtemplate_item = 0x7f030012;
		public static final int dialog_downloadprogress = 0x7f030016;
		public static final int dialog_edittext = 0x7f030018;
		public static final int dialog_footerbar = 0x7f030019;
		public static final int dialog_media_img = 0x7f03001a;
		public static final int dialog_media_video = 0x7f03001b;
		public static final int dialog_titlebar = 0x7f03001d;
		public static final int evaluate_view = 0x7f030025;
		public static final int exttabhostpage = 0x7f030027;
		public static final int favorite_list_item = 0x7f030028;
		public static final int feedbackpage = 0x7f030029;
		public static final int filebrowserpage = 0x7f03002a;
		public static final int filedown_item = 0x7f03002b;
		public static final int filedown_pnl_filter = 0x7f03002c;
		public static final int grid = 0x7f030036;
		public static final int htmlpluginpage = 0x7f030047;
		public static final int imageedit_text_input = 0x7f030048;
		public static final int imageeditpage = 0x7f030049;
		public static final int itemloading_indicator = 0x7f030051;
		public static final int list = 0x7f030054;
		public static final int logcatpage = 0x7f030056;
		public static final int loginpage = 0x7f030057;
		public static final int message_item_page = 0x7f030064;
		public static final int message_pnl_footer = 0x7f030067;
		public static final int message_pnl_header = 0x7f030068;
		public static final int messagedetailpage = 0x7f030069;
		public static final int modifypwdpage = 0x7f03006a;
		public static final int msgdetail_item_page = 0x7f03006b;
		public static final int nfcinfopage = 0x7f03006d;
		public static final int order_child_item = 0x7f03006e;
		public static final int order_detail_item = 0x7f03006f;
		public static final int order_group_item = 0x7f030070;
		public static final int order_list_page = 0x7f030071;
		public static final int paintwidth_picker = 0x7f030072;
		public static final int photographpage = 0x7f03008b;
		public static final int popup_audio = 0x7f0300ad;
		public static final int popup_choice_smiley = 0x7f0300ae;
		public static final int popup_number_page = 0x7f0300af;
		public static final int popup_smiley_item = 0x7f0300b0;
		public static final int product_detail = 0x7f0300b8;
		public static final int product_detail_buyitem = 0x7f0300b9;
		public static final int product_detail_infoitem = 0x7f0300ba;
		public static final int product_item_page = 0x7f0300bb;
		public static final int product_list_item = 0x7f0300bc;
		public static final int pub_dataexpandlist = 0x7f0300bd;
		public static final int pub_datalist = 0x7f0300be;
		public static final int pub_gridviewlist = 0x7f0300c0;
		public static final int pub_hscrolldatalist = 0x7f0300c1;
		public static final int pub_more_button = 0x7f0300c2;
		public static final int pub_more_dialog = 0x7f0300c3;
		public static final int pub_tab_indicator = 0x7f0300c6;
		/**
		 * This pull__fresh_head (0x7f0300c8) is a layout id; ViewIds.pull__fresh_head (0x7f0a0341)
		 * is a view id. The next layout, pull__fresh_layout_list, has two underscores, while the
		 * view id with that stem, ViewIds.pull_fresh_layout_list, has one.
		 */
		public static final int pull__fresh_head = 0x7f0300c8;
		public static final int pull__fresh_layout_list = 0x7f0300c9;
		public static final int pull__fresh_layout_list_match = 0x7f0300ca;
		public static final int pull__load_more = 0x7f0300cb;
		public static final int qa_call_in = 0x7f0300ce;
		public static final int qa_call_out = 0x7f0300cf;
		public static final int qa_close = 0x7f0300d0;
		public static final int qa_detail = 0x7f0300d2;
		public static final int qa_detail_item = 0x7f0300d3;
		public static final int qa_detail_sender = 0x7f0300d4;
		public static final int qa_ing = 0x7f0300d5;
		/**
		 * query_params_dialog and its four variants, checkbox, combox, date and text, are
		 * consecutive, 0x7f0300d6 to 0x7f0300da.
		 */
		public static final int query_params_dialog = 0x7f0300d6;
		public static final int query_params_dialog_checkbox = 0x7f0300d7;
		public static final int query_params_dialog_combox = 0x7f0300d8;
		public static final int query_params_dialog_date = 0x7f0300d9;
		public static final int query_params_dialog_text = 0x7f0300da;
		public static final int query_tree_boardpage = 0x7f0300db;
		public static final int query_tree_chart = 0x7f0300dc;
		public static final int query_tree_item = 0x7f0300dd;
		public static final int query_tree_pnl_qry = 0x7f0300de;
		public static final int readmessagepage = 0x7f0300df;
		public static final int recordaudio_page = 0x7f0300e0;
		public static final int scan_zbar_capture = 0x7f0300ed;
		public static final int select_header_tablerow_filter = 0x7f0300f9;
		public static final int select_msgtpl_item = 0x7f0300fa;
		public static final int select_simpleitem_item = 0x7f0300fb;
		public static final int select_simpleitem_item_right = 0x7f0300fc;
		public static final int select_userlist_item = 0x7f0300fd;
		public static final int selectdatepage = 0x7f0300fe;
		public static final int service_list_item = 0x7f0300ff;
		public static final int service_list_page = 0x7f030100;
		public static final int sheetdetail_childview = 0x7f030104;
		public static final int sheetdetail_item = 0x7f030105;
		public static final int sheetdetail_pnl_filter = 0x7f030106;
		public static final int sheetdetail_selrefitem = 0x7f030107;
		public static final int sheetdetailitemview = 0x7f030108;
		public static final int sheetdetailnumber = 0x7f030109;
		public static final int sheetlist_item = 0x7f03010a;
		public static final int sheetlist_pnl_filter = 0x7f03010b;
		public static final int sheetoption_dialog = 0x7f03010c;
		public static final int sheetoption_number = 0x7f03010d;
		public static final int sheetoption_text = 0x7f03010e;
		public static final int sheetsumtable_item = 0x7f03010f;
		public static final int signaturepage = 0x7f030110;
		public static final int simple_combobox_item = 0x7f030111;
		public static final int smartkeypad = 0x7f030118;
		public static final int smartkeypad_keyrow = 0x7f030119;
		/**
		 * stopwatch, stopwatch_item and stopwatchpage are layouts at 0x7f03011a to 0x7f03011c.
		 * ViewIds.stopwatch (0x7f0a0528) is the view id with the same simple name.
		 */
		public static final int stopwatch = 0x7f03011a;
		public static final int stopwatch_item = 0x7f03011b;
		public static final int stopwatchpage = 0x7f03011c;
		public static final int stream_item = 0x7f03011d;
		public static final int subsheet_item = 0x7f03011e;
		public static final int titlebar_app = 0x7f030122;
		public static final int tool = 0x7f030124;
		public static final int tool_audio = 0x7f030125;
		public static final int tool_emutions = 0x7f030126;
		public static final int tool_emutions_grid = 0x7f030127;
		public static final int tool_enumtion_item = 0x7f030128;
		public static final int tool_handler = 0x7f030129;
		public static final int verhistory_item_page = 0x7f030146;
		public static final int view_iconview = 0x7f03014a;
		public static final int x_pulllist = 0x7f03014b;
	};

	/**
	 * String ids in the 0x7f0c block, ascending from 0x7f0c001c to 0x7f0c0436 in declaration
	 * order. The dp__ strings form one unbroken run of 230 ids, from dp__app_key1 (0x7f0c00d0) to
	 * dp__video_txt_title (0x7f0c01b5); the ids before and after that run are spread out.
	 */
	public static final class StringIds {
		public static final int app_device_display = 0x7f0c001c;
		public static final int app_device_type = 0x7f0c001d;
		public static final int app_right_all = 0x7f0c0022;
		public static final int app_right_name = 0x7f0c0023;
		public static final int app_right_term = 0x7f0c0024;
		public static final int dp__app_key1 = 0x7f0c00d0;
		public static final int dp__app_key2 = 0x7f0c00d1;
		public static final int dp__app_name = 0x7f0c00d2;
		public static final int dp__ask_comment_empty = 0x7f0c00d3;
		public static final int dp__ask_comment_num = 0x7f0c00d4;
		public static final int dp__ask_comment_total = 0x7f0c00d5;
		public static final int dp__ask_doctor_attitudeHint = 0x7f0c00d6;
		public static final int dp__ask_doctor_comment = 0x7f0c00d7;
		public static final int dp__ask_doctor_helpfulHint = 0x7f0c00d8;
		public static final int dp__ask_doctor_responseHint = 0x7f0c00d9;
		public static final int dp__ask_doctor_satisfy = 0x7f0c00da;
		public static final int dp__ask_doctor_scoreHint = 0x7f0c00db;
		public static final int dp__ask_valuator_name = 0x7f0c00dc;
		public static final int dp__btn_cancel = 0x7f0c00dd;
		public static final int dp__btn_close = 0x7f0c00de;
		public static final int dp__btn_no = 0x7f0c00df;
		public static final int dp__btn_sure = 0x7f0c00e0;
		public static final int dp__btn_yes = 0x7f0c00e1;
		public static final int dp__buy_service_alipay = 0x7f0c00e2;
		public static final int dp__buy_service_label_detail = 0x7f0c00e3;
		public static final int dp__buy_service_label_item = 0x7f0c00e4;
		public static final int dp__buy_service_label_name = 0x7f0c00e5;
		public static final int dp__buy_service_label_pay = 0x7f0c00e6;
		public static final int dp__buy_service_label_price = 0x7f0c00e7;
		public static final int dp__buy_service_start = 0x7f0c00e8;
		public static final int dp__buy_service_success = 0x7f0c00e9;
		public static final int dp__buy_service_unionpay = 0x7f0c00ea;
		public static final int dp__buy_service_wechat = 0x7f0c00eb;
		public static final int dp__c_payment = 0x7f0c00ec;
		public static final int dp__c_payother = 0x7f0c00ed;
		public static final int dp__c_unionpay = 0x7f0c00ee;
		public static final int dp__c_weixinpay = 0x7f0c00ef;
		public static final int dp__check_sign_failed = 0x7f0c00f0;
		public static final int dp__comment_list_empty = 0x7f0c00f1;
		public static final int dp__confirm_install = 0x7f0c00f2;
		public static final int dp__confirm_install_hint = 0x7f0c00f3;
		public static final int dp__data_empty_product = 0x7f0c00f4;
		public static final int dp__data_loading = 0x7f0c00f5;
		public static final int dp__diagtemplate_btn_save = 0x7f0c00f6;
		public static final int dp__diagtemplate_comfirm_msg_del = 0x7f0c00f7;
		public static final int dp__diagtemplate_hint_content_empty = 0x7f0c00f8;
		public static final int dp__diagtemplate_hint_delfail = 0x7f0c00f9;
		public static final int dp__diagtemplate_hint_delsucc = 0x7f0c00fa;
		public static final int dp__diagtemplate_list_empty = 0x7f0c00fb;
		public static final int dp__diagtemplate_menuitem_add = 0x7f0c00fc;
		public static final int dp__diagtemplate_prog_deletting = 0x7f0c00fd;
		public static final int dp__dialog_title_alert = 0x7f0c00fe;
		public static final int dp__dialog_title_choice = 0x7f0c00ff;
		public static final int dp__dialog_title_tip = 0x7f0c0100;
		/**
		 * dp__doctor_attitudeHint, helpfulHint, responseHint and scoreHint (0x7f0c0102,
		 * 0x7f0c0104, 0x7f0c0106, 0x7f0c0109) also exist with a dp__ask_ prefix (0x7f0c00d6,
		 * 0x7f0c00d8, 0x7f0c00d9, 0x7f0c00db). The two sets are separate strings, as are
		 * dp__doctor_satisfy and dp__ask_doctor_satisfy.
		 */
		public static final int dp__doctor_attitude = 0x7f0c0101;
		public static final int dp__doctor_attitudeHint = 0x7f0c0102;
		public static final int dp__doctor_helpful = 0x7f0c0103;
		public static final int dp__doctor_helpfulHint = 0x7f0c0104;
		public static final int dp__doctor_response = 0x7f0c0105;
		public static final int dp__doctor_responseHint = 0x7f0c0106;
		public static final int dp__doctor_satisfy = 0x7f0c0107;
		public static final int dp__doctor_score = 0x7f0c0108;
		public static final int dp__doctor_scoreHint = 0x7f0c0109;
		public static final int dp__favorite_confirm_msg_cancel = 0x7f0c010a;
		public static final int dp__favorite_hint_cancel_fail = 0x7f0c010b;
		public static final int dp__favorite_hint_cancel_succ = 0x7f0c010c;
		public static final int dp__favorite_hint_favorite_fail = 0x7f0c010d;
		public static final int dp__favorite_hint_favorite_succ = 0x7f0c010e;
		public static final int dp__favorite_prog_canceling = 0x7f0c010f;
		public static final int dp__favorite_prog_favoritting = 0x7f0c0110;
		public static final int dp__favorite_prog_loaddata = 0x7f0c0111;
		public static final int dp__favorite_txt_commentempty = 0x7f0c0112;
		public static final int dp__favorite_txt_nodata = 0x7f0c0113;
		public static final int dp__imgview = 0x7f0c0114;
		public static final int dp__load_data_error = 0x7f0c0115;
		public static final int dp__load_data_product = 0x7f0c0116;
		public static final int dp__order_detail_empty = 0x7f0c0117;
		public static final int dp__order_lbl_money = 0x7f0c0118;
		public static final int dp__order_lbl_name = 0x7f0c0119;
		public static final int dp__order_lbl_number = 0x7f0c011a;
		public static final int dp__order_lbl_subject = 0x7f0c011b;
		public static final int dp__order_list_empty = 0x7f0c011c;
		public static final int dp__payhelper_hint_build_receipt_order = 0x7f0c011d;
		public static final int dp__payhelper_hint_build_receipt_order_error = 0x7f0c011e;
		public static final int dp__payhelper_hint_buy_error = 0x7f0c011f;
		public static final int dp__payhelper_hint_orderlist_empty = 0x7f0c0120;
		public static final int dp__payhelper_hint_pay_error = 0x7f0c0121;
		public static final int dp__payhelper_hint_payextra_error = 0x7f0c0122;
		public static final int dp__payhelper_hint_paynosupport = 0x7f0c0123;
		public static final int dp__payhelper_hint_payorder_error = 0x7f0c0124;
		public static final int dp__payhelper_hint_payorderno_error = 0x7f0c0125;
		public static final int dp__payhelper_hint_refundpay_error = 0x7f0c0126;
		public static final int dp__payhelper_hint_refundpayextra_error = 0x7f0c0127;
		public static final int dp__payhelper_hint_uppay_uninstall = 0x7f0c0128;
		public static final int dp__payhelper_i_build_order = 0x7f0c0129;
		public static final int dp__payhelper_l_trade_code = 0x7f0c012a;
		public static final int dp__payhelper_prog_paying = 0x7f0c012b;
		public static final int dp__product_detail_info_days = 0x7f0c012c;
		public static final int dp__product_label_buy = 0x7f0c012d;
		public static final int dp__qa_closenew_txt_empty = 0x7f0c012e;
		public static final int dp__qa_closeold_txt_empty = 0x7f0c012f;
		public static final int dp__qa_label_score = 0x7f0c0130;
		public static final int dp__qa_prog_loading = 0x7f0c0131;
		public static final int dp__qa_txt_close_empty = 0x7f0c0132;
		public static final int dp__qa_txt_diagging = 0x7f0c0133;
		public static final int dp__qa_txt_empty = 0x7f0c0134;
		public static final int dp__qa_txt_hint_audio = 0x7f0c0135;
		public static final int dp__qa_txt_hint_img = 0x7f0c0136;
		public static final int dp__qa_txt_hint_video = 0x7f0c0137;
		public static final int dp__qa_txt_loaderror = 0x7f0c0138;
		public static final int dp__qa_txt_score = 0x7f0c0139;
		public static final int dp__qa_txt_tab_asking = 0x7f0c013a;
		public static final int dp__qa_txt_tab_close = 0x7f0c013b;
		public static final int dp__qadetail_btn_downspeak = 0x7f0c013c;
		public static final int dp__qadetail_btn_send = 0x7f0c013d;
		public static final int dp__qadetail_dialog_msg_upsend = 0x7f0c013e;
		public static final int dp__qadetail_hint_copysucc = 0x7f0c013f;
		public static final int dp__qadetail_hint_file_notexists = 0x7f0c0140;
		public static final int dp__qadetail_hint_qacontent_empty = 0x7f0c0141;
		public static final int dp__qadetail_hint_qaid_empty = 0x7f0c0142;
		public static final int dp__qadetail_hint_sendcontent = 0x7f0c0143;
		public static final int dp__qadetail_hint_sendfail = 0x7f0c0144;
		public static final int dp__qadetail_hint_sendmsg_tolong = 0x7f0c0145;
		public static final int dp__qadetail_menuitem_favorite = 0x7f0c0146;
		public static final int dp__qadetail_prog_loading = 0x7f0c0147;
		public static final int dp__qadetail_txt_copy = 0x7f0c0148;
		public static final int dp__qadetail_txt_qaaudio = 0x7f0c0149;
		public static final int dp__qadetail_txt_qaclose = 0x7f0c014a;
		public static final int dp__qadetail_txt_qaimg = 0x7f0c014b;
		public static final int dp__qadetail_txt_qavideo = 0x7f0c014c;
		public static final int dp__qadetail_txt_resend = 0x7f0c014d;
		public static final int dp__qadetail_txt_template = 0x7f0c014e;
		public static final int dp__qadetail_txt_title = 0x7f0c014f;
		public static final int dp__remote_call_failed = 0x7f0c0150;
		public static final int dp__service_label_invalid = 0x7f0c0151;
		public static final int dp__service_label_left = 0x7f0c0152;
		public static final int dp__service_list_empty = 0x7f0c0153;
		public static final int dp__service_order_buy = 0x7f0c0154;
		/**
		 * The string dp__smiley_ ids cover 55 names, 0 to 54 (0x7f0c0155 to 0x7f0c018b), while the
		 * drawable set covers 105, 0 to 104. A smiley number above 54 has a drawable field but no
		 * string field. The order is textual, as with the drawables, so dp__smiley_2 is
		 * 0x7f0c0161, twelve above dp__smiley_0.
		 */
		public static final int dp__smiley_0 = 0x7f0c0155;
		public static final int dp__smiley_1 = 0x7f0c0156;
		public static final int dp__smiley_10 = 0x7f0c0157;
		public static final int dp__smiley_11 = 0x7f0c0158;
		public static final int dp__smiley_12 = 0x7f0c0159;
		public static final int dp__smiley_13 = 0x7f0c015a;
		public static final int dp__smiley_14 = 0x7f0c015b;
		public static final int dp__smiley_15 = 0x7f0c015c;
		public static final int dp__smiley_16 = 0x7f0c015d;
		public static final int dp__smiley_17 = 0x7f0c015e;
		public static final int dp__smiley_18 = 0x7f0c015f;
		public static final int dp__smiley_19 = 0x7f0c0160;
		public static final int dp__smiley_2 = 0x7f0c0161;
		public static final int dp__smiley_20 = 0x7f0c0162;
		public static final int dp__smiley_21 = 0x7f0c0163;
		public static final int dp__smiley_22 = 0x7f0c0164;
		public static final int dp__smiley_23 = 0x7f0c0165;
		public static final int dp__smiley_24 = 0x7f0c0166;
		public static final int dp__smiley_25 = 0x7f0c0167;
		public static final int dp__smiley_26 = 0x7f0c0168;
		public static final int dp__smiley_27 = 0x7f0c0169;
		public static final int dp__smiley_28 = 0x7f0c016a;
		public static final int dp__smiley_29 = 0x7f0c016b;
		public static final int dp__smiley_3 = 0x7f0c016c;
		public static final int dp__smiley_30 = 0x7f0c016d;
		public static final int dp__smiley_31 = 0x7f0c016e;
		public static final int dp__smiley_32 = 0x7f0c016f;
		public static final int dp__smiley_33 = 0x7f0c0170;
		public static final int dp__smiley_34 = 0x7f0c0171;
		public static final int dp__smiley_35 = 0x7f0c0172;
		public static final int dp__smiley_36 = 0x7f0c0173;
		public static final int dp__smiley_37 = 0x7f0c0174;
		public static final int dp__smiley_38 = 0x7f0c0175;
		public static final int dp__smiley_39 = 0x7f0c0176;
		public static final int dp__smiley_4 = 0x7f0c0177;
		public static final int dp__smiley_40 = 0x7f0c0178;
		public static final int dp__smiley_41 = 0x7f0c0179;
		public static final int dp__smiley_42 = 0x7f0c017a;
		public static final int dp__smiley_43 = 0x7f0c017b;
		public static final int dp__smiley_44 = 0x7f0c017c;
		public static final int dp__smiley_45 = 0x7f0c017d;
		public static final int dp__smiley_46 = 0x7f0c017e;
		public static final int dp__smiley_47 = 0x7f0c017f;
		public static final int dp__smiley_48 = 0x7f0c0180;
		public static final int dp__smiley_49 = 0x7f0c0181;
		public static final int dp__smiley_5 = 0x7f0c0182;
		public static final int dp__smiley_50 = 0x7f0c0183;
		public static final int dp__smiley_51 = 0x7f0c0184;
		public static final int dp__smiley_52 = 0x7f0c0185;
		public static final int dp__smiley_53 = 0x7f0c0186;
		public static final int dp__smiley_54 = 0x7f0c0187;
		/**
		 * dp__smiley_54 (0x7f0c0187) is followed by dp__smiley_6 (0x7f0c0188), because 6 sorts
		 * after every name beginning with 5. The last four fields, 6 to 9, are the highest smiley
		 * string ids.
		 */
		public static final int dp__smiley_6 = 0x7f0c0188;
		public static final int dp__smiley_7 = 0x7f0c0189;
		public static final int dp__smiley_8 = 0x7f0c018a;
		public static final int dp__smiley_9 = 0x7f0c018b;
		public static final int dp__streammedia_btn_close = 0x7f0c018c;
		public static final int dp__streammedia_hint_path_empty = 0x7f0c018d;
		public static final int dp__streammedia_img_downfail = 0x7f0c018e;
		public static final int dp__streammedia_title_img = 0x7f0c018f;
		public static final int dp__streammedia_title_video = 0x7f0c0190;
		public static final int dp__streammedia_txt_audio = 0x7f0c0191;
		public static final int dp__streammedia_txt_audio_phone = 0x7f0c0192;
		public static final int dp__streammedia_txt_photo = 0x7f0c0193;
		public static final int dp__streammedia_txt_video = 0x7f0c0194;
		/**
		 * The suffix here is spelled with a capital P, unlike dp__streammedia_txt_audio_phone.
		 * Java is case sensitive, so each must be typed as it stands.
		 */
		public static final int dp__streammedia_txt_video_Phone = 0x7f0c0195;
		public static final int dp__streammedia_video_downfail = 0x7f0c0196;
		public static final int dp__streammedia_video_pause = 0x7f0c0197;
		public static final int dp__streammedia_video_play = 0x7f0c0198;
		public static final int dp__stringutils_date_before_yesterday = 0x7f0c0199;
		public static final int dp__stringutils_date_today = 0x7f0c019a;
		public static final int dp__stringutils_date_yesterday = 0x7f0c019b;
		public static final int dp__templatedetail_btn_save = 0x7f0c019c;
		public static final int dp__templatedetail_hint_content_empty = 0x7f0c019d;
		public static final int dp__templatedetail_hint_edit_content = 0x7f0c019e;
		public static final int dp__templatedetail_hint_noupdate_authority = 0x7f0c019f;
		public static final int dp__templatedetail_hint_savefail = 0x7f0c01a0;
		public static final int dp__templatedetail_hint_savesucc = 0x7f0c01a1;
		public static final int dp__templatedetail_hint_title_empty = 0x7f0c01a2;
		public static final int dp__templatedetail_lbl_content = 0x7f0c01a3;
		public static final int dp__templatedetail_lbl_title = 0x7f0c01a4;
		public static final int dp__templatedetail_prog_saveing = 0x7f0c01a5;
		public static final int dp__tooltag_txt_audio = 0x7f0c01a6;
		public static final int dp__tooltag_txt_emution = 0x7f0c01a7;
		public static final int dp__tooltag_txt_longclick = 0x7f0c01a8;
		public static final int dp__tooltag_txt_other = 0x7f0c01a9;
		public static final int dp__uppy_dialog_msg_getplugin_error = 0x7f0c01aa;
		public static final int dp__uppy_dialog_title = 0x7f0c01ab;
		public static final int dp__uppy_i_check_payservice = 0x7f0c01ac;
		public static final int dp__uupay_dialog_msg_checkversion = 0x7f0c01ad;
		public static final int dp__video_btn_finish = 0x7f0c01ae;
		public static final int dp__video_btn_preview = 0x7f0c01af;
		public static final int dp__video_btn_switch = 0x7f0c01b0;
		public static final int dp__video_btn_video = 0x7f0c01b1;
		public static final int dp__video_hint_camera_no = 0x7f0c01b2;
		public static final int dp__video_hint_camera_preview = 0x7f0c01b3;
		public static final int dp__video_hint_toshorttime = 0x7f0c01b4;
		public static final int dp__video_txt_title = 0x7f0c01b5;
		/**
		 * StringIds.keypad_del (0x7f0c0226) and ViewIds.keypad_del (0x7f0a050b) share only the
		 * name: one is a string id, the other a view id.
		 */
		public static final int keypad_del = 0x7f0c0226;
		public static final int market_platform = 0x7f0c026d;
		/**
		 * As with the dimension ids, each of the seven pull__ strings (0x7f0c02d2 to 0x7f0c02d8)
		 * has a pull_ twin with the same suffix, seven ids higher (0x7f0c02d9 to 0x7f0c02df).
		 */
		public static final int pull__down_to_fresh = 0x7f0c02d2;
		public static final int pull__fresh_time = 0x7f0c02d3;
		public static final int pull__freshing = 0x7f0c02d4;
		public static final int pull__loading = 0x7f0c02d5;
		public static final int pull__release_to_load = 0x7f0c02d6;
		public static final int pull__release_to_refresh = 0x7f0c02d7;
		public static final int pull__up_to_load = 0x7f0c02d8;
		public static final int pull_down_to_fresh = 0x7f0c02d9;
		public static final int pull_fresh_time = 0x7f0c02da;
		public static final int pull_freshing = 0x7f0c02db;
		public static final int pull_loading = 0x7f0c02dc;
		public static final int pull_release_to_load = 0x7f0c02dd;
		public static final int pull_release_to_refresh = 0x7f0c02de;
		public static final int pull_up_to_load = 0x7f0c02df;
		/**
		 * view_format_date and the eleven view_tag_ strings are twelve consecutive ids, 0x7f0c042b
		 * to 0x7f0c0436, the highest string ids.
		 */
		public static final int view_format_date = 0x7f0c042b;
		public static final int view_tag_category = 0x7f0c042c;
		public static final int view_tag_chart = 0x7f0c042d;
		public static final int view_tag_code = 0x7f0c042e;
		public static final int view_tag_col = 0x7f0c042f;
		public static final int view_tag_data = 0x7f0c0430;
		public static final int view_tag_event = 0x7f0c0431;
		public static final int view_tag_handle = 0x7f0c0432;
		public static final int view_tag_id = 0x7f0c0433;
		public static final int view_tag_idx = 0x7f0c0434;
		public static final int view_tag_name = 0x7f0c0435;
		public static final int view_tag_state = 0x7f0c0436;
	};

	/**
	 * View ids in the 0x7f0a block. Declaration is only roughly alphabetical and not numeric:
	 * about_app_build (0x7f0a0017) is listed before about_app_imgproduct (0x7f0a0014), and
	 * GridView (0x7f0a00e5) sits among the g names beside gridview (0x7f0a0000), a different id.
	 * Look an id up by name, not by position or by counting from a neighbour.
	 */
	public static final class ViewIds {
		public static final int All = 0x7f0a0007;
		public static final int Txt = 0x7f0a0008;
		public static final int Val = 0x7f0a0009;
		/**
		 * The about_app_ ids run 0x7f0a0014 to 0x7f0a001a in the order imgproduct, memo, ver,
		 * build, ver_memo, device, nettype, not the alphabetical order used to declare them.
		 */
		public static final int about_app_build = 0x7f0a0017;
		public static final int about_app_device = 0x7f0a0019;
		public static final int about_app_imgproduct = 0x7f0a0014;
		public static final int about_app_memo = 0x7f0a0015;
		public static final int about_app_nettype = 0x7f0a001a;
		public static final int about_app_ver = 0x7f0a0016;
		public static final int about_app_ver_memo = 0x7f0a0018;
		public static final int attachment_item_del = 0x7f0a0022;
		public static final int attachment_item_img = 0x7f0a0021;
		public static final int bottom = 0x7f0a000f;
		public static final int bottom_panel = 0x7f0a01d6;
		/**
		 * btn0 to btn3 are consecutive (0x7f0a008e to 0x7f0a0091) and follow their digits, so btnN
		 * is btn0 + N for N from 0 to 3.
		 */
		public static final int btn0 = 0x7f0a008e;
		public static final int btn1 = 0x7f0a008f;
		public static final int btn2 = 0x7f0a0090;
		public static final int btn3 = 0x7f0a0091;
		public static final int btnStart = 0x7f0a052a;
		public static final int btnStop = 0x7f0a052b;
		public static final int btndelmsg = 0x7f0a0397;
		public static final int btndomsg = 0x7f0a0396;
		public static final int btnnextmsg = 0x7f0a0395;
		public static final int buy_service_btn = 0x7f0a0319;
		public static final int buy_service_buylist = 0x7f0a0318;
		public static final int buy_service_infolist = 0x7f0a0316;
		public static final int buy_service_money = 0x7f0a0317;
		public static final int buy_service_name = 0x7f0a0315;
		public static final int capture_container = 0x7f0a03f5;
		public static final int capture_crop_view = 0x7f0a03f8;
		public static final int capture_mask_bottom = 0x7f0a03fa;
		public static final int capture_mask_left = 0x7f0a03fb;
		public static final int capture_mask_right = 0x7f0a03fc;
		public static final int capture_mask_top = 0x7f0a03f7;
		public static final int capture_preview = 0x7f0a03f6;
		public static final int capture_restart_scan = 0x7f0a03fd;
		public static final int capture_scan_line = 0x7f0a03f9;
		public static final int capture_scan_result = 0x7f0a03fe;
		public static final int cbx_text = 0x7f0a04f3;
		public static final int circle = 0x7f0a000a;
		public static final int ckbSavePwd = 0x7f0a0171;
		public static final int color_picker = 0x7f0a0144;
		public static final int comment_empty = 0x7f0a005c;
		public static final int comment_iv_review = 0x7f0a0059;
		/**
		 * The comment_ ids from 0x7f0a0050 to 0x7f0a0058 interleave text and rating views by
		 * topic. For score the text id comes first (comment_txt_score 0x7f0a0051, comment_rb_score
		 * 0x7f0a0052); for response, attitude and helpful the rb id sits one below its txt id.
		 */
		public static final int comment_ll_score = 0x7f0a0050;
		public static final int comment_rb_attitude = 0x7f0a0055;
		public static final int comment_rb_helpful = 0x7f0a0057;
		public static final int comment_rb_response = 0x7f0a0053;
		public static final int comment_rb_score = 0x7f0a0052;
		public static final int comment_txt_attitude = 0x7f0a0056;
		public static final int comment_txt_helpful = 0x7f0a0058;
		public static final int comment_txt_number = 0x7f0a005a;
		public static final int comment_txt_response = 0x7f0a0054;
		public static final int comment_txt_score = 0x7f0a0051;
		public static final int commentlist_item_content = 0x7f0a004f;
		public static final int commentlist_item_date = 0x7f0a004e;
		public static final int commentlist_item_name = 0x7f0a004d;
		public static final int commentlist_item_score = 0x7f0a004c;
		public static final int common_empty = 0x7f0a01fe;
		/**
		 * datalist (0x7f0a005e), datalist_header (0x7f0a0065) and datalist_list (0x7f0a006a) are
		 * far from the other datalist_ ids, which lie between 0x7f0a0326 and 0x7f0a0333.
		 * datalist_pnl_qry (0x7f0a0025) is outside both, and datalist_parent (0x7f0a0331) is
		 * declared after datalist_scroll (0x7f0a0332).
		 */
		public static final int datalist = 0x7f0a005e;
		public static final int datalist_child = 0x7f0a0333;
		public static final int datalist_div_header = 0x7f0a0328;
		public static final int datalist_div_qry = 0x7f0a0327;
		public static final int datalist_gridview = 0x7f0a0330;
		public static final int datalist_header = 0x7f0a0065;
		public static final int datalist_list = 0x7f0a006a;
		public static final int datalist_nodata = 0x7f0a0329;
		public static final int datalist_pnl_footer = 0x7f0a032a;
		public static final int datalist_pnl_qry = 0x7f0a0025;
		public static final int datalist_pnl_right = 0x7f0a032b;
		public static final int datalist_pnl_title = 0x7f0a0326;
		public static final int datalist_scroll = 0x7f0a0332;
		public static final int datalist_parent = 0x7f0a0331;
		public static final int daterange_btnnew = 0x7f0a0072;
		public static final int daterange_btnrefresh = 0x7f0a0071;
		public static final int daterange_cbxrange = 0x7f0a006f;
		public static final int daterange_txtmsg = 0x7f0a0070;
		public static final int detail_info_name = 0x7f0a031d;
		public static final int detail_info_servicedays = 0x7f0a031e;
		public static final int detail_paystyle_image = 0x7f0a031a;
		public static final int detail_paystyle_name = 0x7f0a031c;
		public static final int detail_paystyle_radio = 0x7f0a031b;
		public static final int diagtemplate_detail_et_content = 0x7f0a007e;
		public static final int diagtemplate_detail_et_title = 0x7f0a007d;
		public static final int diagtemplate_item_content = 0x7f0a0081;
		public static final int diagtemplate_item_del = 0x7f0a007f;
		public static final int diagtemplate_item_title = 0x7f0a0080;
		public static final int dialog_img_controll = 0x7f0a009e;
		public static final int dialog_progress_bar = 0x7f0a0086;
		public static final int dialog_progress_tv = 0x7f0a0085;
		public static final int doctor_score_list = 0x7f0a005b;
		public static final int edittext = 0x7f0a0092;
		public static final int emution_grid = 0x7f0a0543;
		public static final int emution_pager = 0x7f0a0540;
		public static final int emutions_tags = 0x7f0a0542;
		public static final int emutions_tool = 0x7f0a0541;
		public static final int enumtion_icon = 0x7f0a0544;
		public static final int expand_list_orientation = 0x7f0a01f8;
		public static final int favorite_item_cancel = 0x7f0a00da;
		public static final int favorite_item_content = 0x7f0a00dd;
		public static final int favorite_item_data = 0x7f0a00db;
		public static final int favorite_item_title = 0x7f0a00dc;
		public static final int favorite_item_user = 0x7f0a00d9;
		public static final int feedback_leftcount = 0x7f0a00e3;
		public static final int feedback_rbbug = 0x7f0a00df;
		public static final int feedback_rbform = 0x7f0a00e0;
		public static final int feedback_rbother = 0x7f0a00e2;
		public static final int feedback_rbreq = 0x7f0a00e1;
		public static final int feedback_rgtype = 0x7f0a00de;
		public static final int feedback_text = 0x7f0a00e4;
		public static final int filedown_btnclear = 0x7f0a00f1;
		public static final int filedown_btnstart = 0x7f0a00ef;
		public static final int filedown_btnstop = 0x7f0a00f0;
		public static final int filedown_cbxstatus = 0x7f0a00ee;
		public static final int filedown_item_btnoper = 0x7f0a00e7;
		public static final int filedown_item_filename = 0x7f0a00ed;
		public static final int filedown_item_msg = 0x7f0a00e9;
		public static final int filedown_item_name = 0x7f0a00e8;
		public static final int filedown_item_percent = 0x7f0a00eb;
		public static final int filedown_item_size = 0x7f0a00ec;
		public static final int filedown_item_status = 0x7f0a00ea;
		public static final int filedown_item_time = 0x7f0a00e6;
		/**
		 * footer_btn_1 to footer_btn_3 (0x7f0a0097 to 0x7f0a0099) come after footer_btn_ok
		 * (0x7f0a0096) numerically, though ok is declared last of the footer buttons;
		 * footer_btn_cancel (0x7f0a009a) comes right after button 3.
		 */
		public static final int footer_btn_1 = 0x7f0a0097;
		public static final int footer_btn_2 = 0x7f0a0098;
		public static final int footer_btn_3 = 0x7f0a0099;
		public static final int footer_btn_cancel = 0x7f0a009a;
		public static final int footer_btn_ok = 0x7f0a0096;
		public static final int footer_cbxrange = 0x7f0a0093;
		public static final int footer_chkall = 0x7f0a0094;
		public static final int footer_pnl_btn = 0x7f0a0095;
		public static final int GridView = 0x7f0a00e5;
		public static final int graffiti_view = 0x7f0a014a;
		public static final int gridview = 0x7f0a0000;
		/**
		 * hour through millisecond_c form one unbroken run, 0x7f0a0515 to 0x7f0a0524, ordered
		 * hour, minute, second, millisecond, with each unit's _a and _b (and millisecond_c) after
		 * it and the _dot id between units. They are declared alphabetically, so the millisecond
		 * fields appear before minute though their values are higher.
		 */
		public static final int hour = 0x7f0a0515;
		public static final int hour_a = 0x7f0a0516;
		public static final int hour_b = 0x7f0a0517;
		public static final int hour_minute_dot = 0x7f0a0518;
		public static final int img_handwrite = 0x7f0a0140;
		public static final int img_paint_width = 0x7f0a0145;
		public static final int img_print = 0x7f0a0141;
		public static final int img_save = 0x7f0a0147;
		public static final int img_shape = 0x7f0a0146;
		public static final int img_zoom_in = 0x7f0a0142;
		public static final int img_zoom_out = 0x7f0a0143;
		public static final int item_msgtpl_name = 0x7f0a047b;
		public static final int item_user_chk = 0x7f0a0481;
		public static final int item_user_code = 0x7f0a0480;
		public static final int item_user_name = 0x7f0a047f;
		public static final int itemloading_indicator = 0x7f0a0154;
		public static final int itemloading_layout = 0x7f0a0155;
		public static final int itemoption_addition = 0x7f0a04c1;
		public static final int itemoption_chksel = 0x7f0a04bf;
		public static final int itemoption_name = 0x7f0a04c0;
		public static final int keypad_del = 0x7f0a050b;
		public static final int keypad_down = 0x7f0a050d;
		/**
		 * keypad_key1 to keypad_key5 are consecutive (0x7f0a0510 to 0x7f0a0514). keypad_del,
		 * keypad_up, keypad_down and keypad_return lie just below them at 0x7f0a050b, 0x7f0a050c,
		 * 0x7f0a050d and 0x7f0a050e, in an order that differs from the declarations.
		 */
		public static final int keypad_key1 = 0x7f0a0510;
		public static final int keypad_key2 = 0x7f0a0511;
		public static final int keypad_key3 = 0x7f0a0512;
		public static final int keypad_key4 = 0x7f0a0513;
		public static final int keypad_key5 = 0x7f0a0514;
		public static final int keypad_return = 0x7f0a050e;
		public static final int keypad_up = 0x7f0a050c;
		public static final int layout_graffiti = 0x7f0a0149;
		public static final int listsvritem_rbtnInput = 0x7f0a0038;
		public static final int listsvritem_svrname = 0x7f0a0039;
		public static final int listsvritem_svrurl = 0x7f0a003a;
		public static final int listsvritem_svrurl2 = 0x7f0a003b;
		public static final int loadingaction = 0x7f0a0157;
		public static final int loadingbar = 0x7f0a0156;
		public static final int logcat_btn_clear = 0x7f0a0160;
		public static final int logcat_btn_display = 0x7f0a0161;
		public static final int logcat_btn_exp = 0x7f0a015f;
		public static final int logcat_btn_upload = 0x7f0a0162;
		public static final int logcat_scrollview = 0x7f0a015d;
		public static final int logcat_txtmemo = 0x7f0a015e;
		/**
		 * The login_ ids lie between 0x7f0a0163 and 0x7f0a0177, except login_imgCorp2 at
		 * 0x7f0a001c, and their declaration order does not track value. ckbSavePwd (0x7f0a0171),
		 * declared far above without the login_ prefix, falls in the same range between
		 * login_ckbSaveId (0x7f0a0170) and login_btnSetting (0x7f0a0172).
		 */
		public static final int login_btnChangeSvr = 0x7f0a0167;
		public static final int login_btnLogin = 0x7f0a0173;
		public static final int login_btnSetting = 0x7f0a0172;
		public static final int login_ckbSaveId = 0x7f0a0170;
		public static final int login_imgCorp = 0x7f0a0174;
		public static final int login_imgCorp2 = 0x7f0a001c;
		public static final int login_imgLogon = 0x7f0a0177;
		public static final int login_lblApp = 0x7f0a0164;
		public static final int login_lblPower = 0x7f0a0176;
		public static final int login_lblPowerEx = 0x7f0a0175;
		public static final int login_lblPwd = 0x7f0a016e;
		public static final int login_lblSvr = 0x7f0a0166;
		public static final int login_lblSvrAddr = 0x7f0a0169;
		public static final int login_lblSvrAddr2 = 0x7f0a016a;
		public static final int login_lblSvrName = 0x7f0a0168;
		public static final int login_lblUser = 0x7f0a016c;
		public static final int login_layout = 0x7f0a0163;
		public static final int login_pnl_split = 0x7f0a016b;
		public static final int login_svr_ly = 0x7f0a0165;
		public static final int login_txtPwd = 0x7f0a016f;
		public static final int login_txtUserId = 0x7f0a016d;
		public static final int match_parent = 0x7f0a0011;
		public static final int meaid_video_img_status = 0x7f0a00a2;
		public static final int media_img_defview = 0x7f0a009b;
		public static final int media_img_progress = 0x7f0a009d;
		public static final int media_img_turn_left = 0x7f0a009f;
		public static final int media_img_turn_right = 0x7f0a00a0;
		public static final int media_img_view = 0x7f0a009c;
		public static final int media_video_controll = 0x7f0a00a4;
		public static final int media_video_progress = 0x7f0a00a3;
		public static final int media_video_view = 0x7f0a00a1;
		public static final int millisecond = 0x7f0a0521;
		public static final int millisecond_a = 0x7f0a0522;
		public static final int millisecond_b = 0x7f0a0523;
		public static final int millisecond_c = 0x7f0a0524;
		public static final int minute = 0x7f0a0519;
		public static final int minute_a = 0x7f0a051a;
		public static final int minute_b = 0x7f0a051b;
		public static final int minute_second_dot = 0x7f0a051c;
		public static final int modifypwd_btn_ok = 0x7f0a01dd;
		public static final int modifypwd_txt_oldpwd = 0x7f0a01da;
		public static final int modifypwd_txt_pwd = 0x7f0a01db;
		public static final int modifypwd_txt_pwd2 = 0x7f0a01dc;
		public static final int more_btnnext = 0x7f0a0335;
		public static final int more_btnpre = 0x7f0a0334;
		public static final int more_layout = 0x7f0a0336;
		public static final int msg_btn_clear = 0x7f0a01c9;
		public static final int msg_btn_new = 0x7f0a01ca;
		public static final int msg_btn_refresh = 0x7f0a01c8;
		public static final int msg_detail_btn_addreceiver = 0x7f0a01d3;
		public static final int msg_detail_btn_msgcommon = 0x7f0a01d2;
		public static final int msg_detail_btn_msgtpl = 0x7f0a01d1;
		public static final int msg_detail_btn_receiver = 0x7f0a01cd;
		public static final int msg_detail_btn_record = 0x7f0a01d5;
		public static final int msg_detail_btn_send = 0x7f0a01d7;
		public static final int msg_detail_btn_smiley = 0x7f0a01d4;
		public static final int msg_detail_item_attachment = 0x7f0a01e5;
		public static final int msg_detail_item_img_clip = 0x7f0a01e1;
		public static final int msg_detail_item_img_del = 0x7f0a01e0;
		public static final int msg_detail_item_img_transend = 0x7f0a01df;
		public static final int msg_detail_item_pnl = 0x7f0a01de;
		public static final int msg_detail_item_txt_content = 0x7f0a01e4;
		public static final int msg_detail_item_txt_sender = 0x7f0a01e3;
		public static final int msg_detail_item_txt_time = 0x7f0a01e2;
		public static final int msg_detail_lbl_content = 0x7f0a01d0;
		public static final int msg_detail_pnl_attachment = 0x7f0a01d9;
		public static final int msg_detail_pnl_main = 0x7f0a01cb;
		public static final int msg_detail_pnl_oper = 0x7f0a01cf;
		public static final int msg_detail_pnl_receiver = 0x7f0a01cc;
		public static final int msg_detail_txt_receiver = 0x7f0a01ce;
		public static final int msg_detail_txt_sendmsg = 0x7f0a01d8;
		public static final int msg_item_imgstatus = 0x7f0a01ba;
		public static final int msg_item_txt_msg = 0x7f0a01bd;
		public static final int msg_item_txt_sender = 0x7f0a01bc;
		public static final int msg_item_txt_time = 0x7f0a01bb;
		public static final int msg_txt_count = 0x7f0a01c7;
		public static final int none = 0x7f0a000c;
		public static final int order_detail_invalid = 0x7f0a01f7;
		public static final int order_detail_valid = 0x7f0a01f6;
		public static final int order_list_date = 0x7f0a01f9;
		public static final int order_list_money = 0x7f0a01f3;
		public static final int order_list_name = 0x7f0a01fc;
		public static final int order_list_number = 0x7f0a01f1;
		public static final int order_list_status = 0x7f0a01fa;
		public static final int order_list_subject = 0x7f0a01f5;
		public static final int order_list_view = 0x7f0a01fd;
		public static final int order_lbl_money = 0x7f0a01f2;
		public static final int order_lbl_name = 0x7f0a01fb;
		public static final int order_lbl_number = 0x7f0a01f0;
		public static final int order_lbl_subject = 0x7f0a01f4;
		public static final int package_list_invalid = 0x7f0a0325;
		public static final int package_list_label = 0x7f0a0323;
		public static final int package_list_money = 0x7f0a0324;
		public static final int package_list_name = 0x7f0a0322;
		public static final int patsheetdetail_date = 0x7f0a04c9;
		public static final int patsheetdetail_name = 0x7f0a04cc;
		public static final int patsheetdetail_status = 0x7f0a04ca;
		public static final int patsheetdetail_total = 0x7f0a04cb;
		public static final int pnlbuttons = 0x7f0a0529;
		/**
		 * photo_img (0x7f0a0248) comes just before the five photo_btn ids (0x7f0a0249 to
		 * 0x7f0a024d), which run back, choice, camera, crop, ok.
		 */
		public static final int photo_btnback = 0x7f0a0249;
		public static final int photo_btncamera = 0x7f0a024b;
		public static final int photo_btnchoice = 0x7f0a024a;
		public static final int photo_btncrop = 0x7f0a024c;
		public static final int photo_btnok = 0x7f0a024d;
		public static final int photo_img = 0x7f0a0248;
		/**
		 * The picture_ ids run from picture_touch_img (0x7f0a002e) to picture_btn_cancel
		 * (0x7f0a0037), and the listsvritem_ ids begin right after at 0x7f0a0038.
		 */
		public static final int picture_btn_anticlockwise = 0x7f0a0032;
		public static final int picture_btn_big = 0x7f0a0033;
		public static final int picture_btn_cancel = 0x7f0a0037;
		public static final int picture_btn_clockwise = 0x7f0a0031;
		public static final int picture_btn_full = 0x7f0a0036;
		public static final int picture_btn_mar = 0x7f0a002f;
		public static final int picture_btn_reduction = 0x7f0a0035;
		public static final int picture_btn_small = 0x7f0a0034;
		public static final int picture_btn_touch = 0x7f0a0030;
		public static final int picture_touch_img = 0x7f0a002e;
		public static final int pnl_tabs = 0x7f0a00d6;
		public static final int pnl_time_end = 0x7f0a0488;
		public static final int pnl_time_start = 0x7f0a0483;
		public static final int pnlHeader = 0x7f0a052c;
		public static final int pnlcategory = 0x7f0a0509;
		public static final int pnlkeytab = 0x7f0a050f;
		public static final int pnlright = 0x7f0a050a;
		public static final int pnlscroll = 0x7f0a0507;
		public static final int pnltable = 0x7f0a0508;
		public static final int popup_tv_number = 0x7f0a02f9;
		public static final int product_item_desc = 0x7f0a0321;
		public static final int product_item_logo = 0x7f0a031f;
		public static final int product_item_name = 0x7f0a0320;
		/**
		 * ViewIds has eight pull__ ids (0x7f0a0341 to 0x7f0a0348) and one single-underscore id,
		 * pull_fresh_layout_list (0x7f0a05cb). In this group the two spellings do not pair up as
		 * they do in DimenIds and StringIds.
		 */
		public static final int pull__fresh_head = 0x7f0a0341;
		public static final int pull__fresh_list = 0x7f0a0345;
		public static final int pull__fresh_loading_icon = 0x7f0a0342;
		public static final int pull__fresh_state_tv = 0x7f0a0343;
		public static final int pull__fresh_time_tv = 0x7f0a0344;
		public static final int pull__load_loading_icon = 0x7f0a0347;
		public static final int pull__load_more = 0x7f0a0346;
		public static final int pull__load_state_tv = 0x7f0a0348;
		public static final int pull_fresh_layout_list = 0x7f0a05cb;
		/**
		 * Within qa_call_in the values run tv_name (0x7f0a034e), img_user, tv_time, btn_decline,
		 * btn_accept and btn_handup (0x7f0a0353), unlike the alphabetical declaration; qa_call_out
		 * continues at 0x7f0a0354.
		 */
		public static final int qa_call_in_btn_accept = 0x7f0a0352;
		public static final int qa_call_in_btn_decline = 0x7f0a0351;
		public static final int qa_call_in_btn_handup = 0x7f0a0353;
		public static final int qa_call_in_img_user = 0x7f0a034f;
		public static final int qa_call_in_tv_name = 0x7f0a034e;
		public static final int qa_call_in_tv_time = 0x7f0a0350;
		public static final int qa_call_out_btn_handup = 0x7f0a0358;
		public static final int qa_call_out_img_user = 0x7f0a0355;
		public static final int qa_call_out_ly_connect = 0x7f0a0357;
		public static final int qa_call_out_tv_name = 0x7f0a0354;
		public static final int qa_call_out_tv_status = 0x7f0a0356;
		public static final int qa_close_content = 0x7f0a035e;
		public static final int qa_close_datetime = 0x7f0a035d;
		public static final int qa_close_score = 0x7f0a035a;
		public static final int qa_close_sendername = 0x7f0a035c;
		public static final int qa_close_usericon = 0x7f0a0359;
		/**
		 * The qa_detail_ ids span 0x7f0a0361 (qa_detail_root) to 0x7f0a0376
		 * (qa_detail_sender_emution). The left-side ids (0x7f0a0364 to 0x7f0a0368) come before the
		 * right-side ones (0x7f0a0369 to 0x7f0a036e), and each side runs layout, icon, text,
		 * image, background except for contently_right, which has no left counterpart.
		 */
		public static final int qa_detail_bg_left = 0x7f0a0368;
		public static final int qa_detail_bg_right = 0x7f0a036e;
		public static final int qa_detail_contently_right = 0x7f0a036b;
		public static final int qa_detail_icon_left = 0x7f0a0365;
		public static final int qa_detail_icon_right = 0x7f0a036a;
		public static final int qa_detail_img_left = 0x7f0a0367;
		public static final int qa_detail_img_right = 0x7f0a036d;
		public static final int qa_detail_leftly = 0x7f0a0364;
		public static final int qa_detail_list_fragment = 0x7f0a0362;
		public static final int qa_detail_progress = 0x7f0a036f;
		public static final int qa_detail_rightly = 0x7f0a0369;
		public static final int qa_detail_root = 0x7f0a0361;
		public static final int qa_detail_sender_audio = 0x7f0a0375;
		public static final int qa_detail_sender_emution = 0x7f0a0376;
		public static final int qa_detail_sender_experssion_ly = 0x7f0a0371;
		public static final int qa_detail_sender_fragment = 0x7f0a0363;
		public static final int qa_detail_sender_send = 0x7f0a0374;
		public static final int qa_detail_sender_speak = 0x7f0a0373;
		public static final int qa_detail_sender_write = 0x7f0a0372;
		public static final int qa_detail_status = 0x7f0a0370;
		public static final int qa_detail_txt_left = 0x7f0a0366;
		public static final int qa_detail_txt_right = 0x7f0a036c;
		public static final int qa_ing_content = 0x7f0a037c;
		public static final int qa_ing_datetime = 0x7f0a037b;
		public static final int qa_ing_msgcount = 0x7f0a0378;
		public static final int qa_ing_score = 0x7f0a0379;
		public static final int qa_ing_sendername = 0x7f0a037a;
		public static final int qa_ing_usericon = 0x7f0a0377;
		public static final int qa_label_score = 0x7f0a035b;
		public static final int query_params_btn_control = 0x7f0a0380;
		public static final int query_params_dialog_ly_content = 0x7f0a037d;
		public static final int query_params_tv_caption = 0x7f0a037e;
		public static final int query_params_view = 0x7f0a037f;
		/**
		 * ViewIds.query_tree_chart (0x7f0a0384) and LayoutIds.query_tree_chart (0x7f0300dc) share
		 * a name. The query_tree_chart_ views run from 0x7f0a0382 (header) to 0x7f0a038d
		 * (pointer).
		 */
		public static final int query_tree_chart = 0x7f0a0384;
		public static final int query_tree_chart_header = 0x7f0a0382;
		public static final int query_tree_chart_img_next = 0x7f0a0389;
		public static final int query_tree_chart_img_pre = 0x7f0a0388;
		public static final int query_tree_chart_navmemo = 0x7f0a0387;
		public static final int query_tree_chart_pointer = 0x7f0a038d;
		public static final int query_tree_chart_range = 0x7f0a0386;
		public static final int query_tree_chart_rg = 0x7f0a0383;
		public static final int query_tree_chart_split_bottom = 0x7f0a038c;
		public static final int query_tree_chart_split_top = 0x7f0a0385;
		public static final int query_tree_chart_txt_content = 0x7f0a038b;
		public static final int query_tree_chart_txt_title = 0x7f0a038a;
		public static final int query_tree_item_icon = 0x7f0a038e;
		public static final int query_tree_item_txt = 0x7f0a038f;
		public static final int querytree_boardpage_def = 0x7f0a0381;
		public static final int rec_btn_newrec = 0x7f0a039d;
		public static final int rec_btn_pause = 0x7f0a039e;
		public static final int rec_btn_stop = 0x7f0a039f;
		public static final int rec_img_audio = 0x7f0a0398;
		public static final int rec_surfaceview = 0x7f0a0399;
		public static final int rec_txt_time = 0x7f0a039a;
		public static final int rec_txtsplit = 0x7f0a039c;
		public static final int refitem_chk = 0x7f0a04cd;
		public static final int refitem_memo = 0x7f0a04cf;
		public static final int refitem_text = 0x7f0a04d1;
		public static final int refitem_time = 0x7f0a04ce;
		public static final int refitem_value = 0x7f0a04d0;
		public static final int rootview = 0x7f0a032c;
		public static final int round = 0x7f0a000b;
		public static final int row_num = 0x7f0a0525;
		public static final int row_single_time = 0x7f0a0526;
		public static final int row_time = 0x7f0a0527;
		public static final int second = 0x7f0a051d;
		public static final int second_a = 0x7f0a051e;
		public static final int second_b = 0x7f0a051f;
		public static final int second_millisecond_dot = 0x7f0a0520;
		public static final int seekbar_width = 0x7f0a0202;
		/**
		 * The date and time selector ids form one run from 0x7f0a0482 to 0x7f0a048a:
		 * sel_date_start, pnl_time_start, sel_time_start and sel_second_start, then
		 * sel_date_split, then the matching end ids in the same order. Each end id is five above
		 * its start id; sel_date_end, for example, is 0x7f0a0482 + 5 = 0x7f0a0487.
		 */
		public static final int sel_date_end = 0x7f0a0487;
		public static final int sel_date_split = 0x7f0a0486;
		public static final int sel_date_start = 0x7f0a0482;
		public static final int sel_item_chk = 0x7f0a047c;
		public static final int sel_item_code = 0x7f0a047d;
		public static final int sel_item_name = 0x7f0a047e;
		public static final int sel_second_end = 0x7f0a048a;
		public static final int sel_second_start = 0x7f0a0485;
		public static final int sel_time_end = 0x7f0a0489;
		public static final int sel_time_start = 0x7f0a0484;
		public static final int select_pnl_category = 0x7f0a047a;
		public static final int select_pnl_scroll = 0x7f0a0478;
		public static final int select_pnl_tab = 0x7f0a0479;
		public static final int service_buy_btn = 0x7f0a0490;
		public static final int service_item_invalid = 0x7f0a048d;
		public static final int service_item_left = 0x7f0a048f;
		public static final int service_item_name = 0x7f0a048b;
		public static final int service_label_invalid = 0x7f0a048c;
		public static final int service_label_left = 0x7f0a048e;
		public static final int service_list_view = 0x7f0a0491;
		public static final int set_pnl_ScrollView = 0x7f0a0013;
		public static final int sheet_btnsheet = 0x7f0a04e3;
		public static final int sheet_cbxcategory = 0x7f0a04e1;
		public static final int sheet_cbxsheet = 0x7f0a04e2;
		public static final int sheet_cbxsum = 0x7f0a04e0;
		public static final int sheet_item_createname = 0x7f0a04dc;
		public static final int sheet_item_godetail = 0x7f0a04da;
		public static final int sheet_item_opername = 0x7f0a04de;
		public static final int sheet_item_sheetname = 0x7f0a04df;
		public static final int sheet_item_time = 0x7f0a04db;
		public static final int sheet_item_total = 0x7f0a04dd;
		public static final int sheet_sumtab_item_godetail = 0x7f0a04ef;
		public static final int sheet_sumtab_item_name = 0x7f0a04f1;
		public static final int sheet_sumtab_item_num = 0x7f0a04f0;
		public static final int sheetdetail_item_btn = 0x7f0a04c7;
		public static final int sheetdetail_item_group_split = 0x7f0a04c8;
		public static final int sheetdetail_item_name = 0x7f0a04c6;
		public static final int sheetdetail_item_number = 0x7f0a04c5;
		public static final int sheetdetail_item_value = 0x7f0a04c4;
		public static final int sheetdetail_itemval = 0x7f0a04c3;
		public static final int sheetdetail_pnl = 0x7f0a04c2;
		public static final int sheetdetailnumber_et_number = 0x7f0a04d8;
		public static final int sheetdetailnumber_img_add = 0x7f0a04d9;
		public static final int sheetdetailnumber_img_reduce = 0x7f0a04d7;
		public static final int sheetitem_addition = 0x7f0a04d5;
		public static final int sheetitem_btn = 0x7f0a04d2;
		public static final int sheetitem_chksel = 0x7f0a04d6;
		public static final int sheetitem_img = 0x7f0a04d3;
		public static final int sheetitem_option = 0x7f0a04d4;
		public static final int sheetoption_cb_choice = 0x7f0a04e9;
		public static final int sheetoption_dialog_btn_native = 0x7f0a04e7;
		public static final int sheetoption_dialog_btn_positive = 0x7f0a04e8;
		public static final int sheetoption_dialog_img_title = 0x7f0a04e4;
		public static final int sheetoption_dialog_list = 0x7f0a04e6;
		public static final int sheetoption_dialog_tv_title = 0x7f0a04e5;
		public static final int sheetoption_et_input = 0x7f0a04ed;
		public static final int sheetoption_img_add = 0x7f0a04ee;
		public static final int sheetoption_img_reduce = 0x7f0a04ec;
		public static final int sheetoption_rb_choice = 0x7f0a04ea;
		public static final int sheetoption_tv_name = 0x7f0a04eb;
		public static final int sign_view = 0x7f0a04f2;
		public static final int skbProgress = 0x7f0a039b;
		public static final int smiley_gridview = 0x7f0a02f8;
		public static final int smiley_item_img = 0x7f0a02fa;
		public static final int smiley_item_name = 0x7f0a02fb;
		public static final int snap_shot = 0x7f0a0148;
		public static final int stopwatch = 0x7f0a0528;
		public static final int stream_item_icon = 0x7f0a052d;
		public static final int stream_item_txt = 0x7f0a052e;
		public static final int subsheet_img = 0x7f0a052f;
		public static final int subsheet_img_chk = 0x7f0a0530;
		public static final int subsheet_text = 0x7f0a0531;
		public static final int subsheet_total = 0x7f0a0532;
		/**
		 * The svrlist_ ids run 0x7f0a003c to 0x7f0a0046, right after the listsvritem_ ids
		 * (0x7f0a0038 to 0x7f0a003b). Each label sits one below its edit field: lblName/edtName,
		 * lblAddr/edtUrl and lblAddr2/edtUrl2.
		 */
		public static final int svrlist_edtName = 0x7f0a0040;
		public static final int svrlist_edtUrl = 0x7f0a0042;
		public static final int svrlist_edtUrl2 = 0x7f0a0044;
		public static final int svrlist_lblAddr = 0x7f0a0041;
		public static final int svrlist_lblAddr2 = 0x7f0a0043;
		public static final int svrlist_lblInput = 0x7f0a003e;
		public static final int svrlist_lblName = 0x7f0a003f;
		public static final int svrlist_listSvr = 0x7f0a0046;
		public static final int svrlist_pnl_input = 0x7f0a003c;
		public static final int svrlist_pnl_split = 0x7f0a0045;
		public static final int svrlist_rbtnInput = 0x7f0a003d;
		public static final int tab_host = 0x7f0a00d5;
		public static final int tabcontent = 0x7f0a00d8;
		public static final int tabicon = 0x7f0a033b;
		public static final int tabs = 0x7f0a00d7;
		public static final int tabtitle = 0x7f0a033c;
		public static final int textView_explanation = 0x7f0a01ef;
		public static final int text_input = 0x7f0a013e;
		/**
		 * title_btn_back, title_btn_common and title_btn_refresh are consecutive (0x7f0a0537 to
		 * 0x7f0a0539). title_img and title_text lie elsewhere, at 0x7f0a00a6 and 0x7f0a00a7.
		 */
		public static final int title_btn_back = 0x7f0a0537;
		public static final int title_btn_common = 0x7f0a0538;
		public static final int title_btn_refresh = 0x7f0a0539;
		public static final int title_img = 0x7f0a00a6;
		public static final int title_text = 0x7f0a00a7;
		public static final int tool_audio_content = 0x7f0a053f;
		public static final int tool_audio_record = 0x7f0a053e;
		public static final int tool_content = 0x7f0a053d;
		public static final int tool_handler = 0x7f0a053c;
		public static final int tool_handler_icon = 0x7f0a0545;
		public static final int tool_handler_txt = 0x7f0a0546;
		public static final int toolbar = 0x7f0a013f;
		public static final int top = 0x7f0a0010;
		public static final int tree_pnl_qry_category = 0x7f0a0391;
		public static final int tree_pnl_qry_mode = 0x7f0a0390;
		public static final int triangle = 0x7f0a000d;
		public static final int tv_empty = 0x7f0a05cc;
		public static final int txtbiztime = 0x7f0a0392;
		public static final int txtcontext = 0x7f0a0394;
		public static final int txtsubject = 0x7f0a0393;
		public static final int underline = 0x7f0a000e;
		public static final int verhis_item_build = 0x7f0a05bc;
		public static final int verhis_item_desc = 0x7f0a05bd;
		public static final int verhis_item_update = 0x7f0a05ba;
		public static final int verhis_item_ver = 0x7f0a05bb;
		/**
		 * The view_iconview_ ids run ly_info (0x7f0a05c7), img_icon, tv_text and tv_click
		 * (0x7f0a05ca), just below pull_fresh_layout_list and tv_empty (0x7f0a05cb, 0x7f0a05cc),
		 * the two highest view ids.
		 */
		public static final int view_iconview_img_icon = 0x7f0a05c8;
		public static final int view_iconview_ly_info = 0x7f0a05c7;
		public static final int view_iconview_tv_click = 0x7f0a05ca;
		public static final int view_iconview_tv_text = 0x7f0a05c9;
		public static final int view_width = 0x7f0a0200;
		public static final int viewpager = 0x7f0a0002;
		public static final int webview = 0x7f0a0003;
		public static final int width_number = 0x7f0a0201;
		public static final int width_number2 = 0x7f0a0203;
		public static final int width_title = 0x7f0a01ff;
		public static final int wrap_content = 0x7f0a0012;
	};

	/**
	 * Index constants and attribute arrays. Each int field named Set_attribute is the position of
	 * that attribute's id in the array named Set, so Set[Set_attribute] yields the attribute id.
	 * For example, CirclePageIndicator[CirclePageIndicator_snap] is CirclePageIndicator[7], which
	 * is 0x7f01001c, AttrIds.snap. The scalar fields are declared by name, which does not match
	 * array order, and every array lists its ids in ascending numeric order.
	 */
	public static final class StyleableIds {
		public static final int AppBaseTheme_titleBackButton = 0;
		/**
		 * Fields whose names contain android_ point at array entries that start with 0x0101 rather
		 * than 0x7f01, so no AttrIds field matches them. In CirclePageIndicator both such entries
		 * sort first, orientation (0x010100c4) at 0 and background (0x010100d4) at 1.
		 */
		public static final int CirclePageIndicator_android_background = 1;
		public static final int CirclePageIndicator_android_orientation = 0;
		public static final int CirclePageIndicator_centered = 2;
		public static final int CirclePageIndicator_fillColor = 4;
		public static final int CirclePageIndicator_pageColor = 5;
		public static final int CirclePageIndicator_radius1 = 6;
		public static final int CirclePageIndicator_snap = 7;
		public static final int CirclePageIndicator_strokeColor = 8;
		public static final int CirclePageIndicator_strokeWidth = 3;
		/**
		 * ComboBox indices cover 0 to 15, each used once, matching the sixteen entries of the
		 * ComboBox array. allowClear is 3 because dropStyle, threshold and hideDropdown have lower
		 * ids.
		 */
		public static final int ComboBox_allowClear = 3;
		public static final int ComboBox_allowEdit = 4;
		public static final int ComboBox_cbxItemCode = 12;
		public static final int ComboBox_cbxItemColumn = 13;
		public static final int ComboBox_cbxItemColumn2 = 14;
		public static final int ComboBox_dataVal = 15;
		public static final int ComboBox_dropBtnWidth = 6;
		public static final int ComboBox_dropStyle = 0;
		public static final int ComboBox_hideDropdown = 2;
		public static final int ComboBox_hint = 5;
		public static final int ComboBox_masterCategory = 9;
		public static final int ComboBox_needButtonEvent = 11;
		public static final int ComboBox_needTouchEvent = 10;
		public static final int ComboBox_textColor = 8;
		public static final int ComboBox_textSize = 7;
		public static final int ComboBox_threshold = 1;
		public static final int FmtTextView_fmtStr = 0;
		public static final int FmtTextView_fmtType = 1;
		/**
		 * RaldeRelViewState puts the categories after all four states, at 4 to 7, matching their
		 * higher attribute numbers.
		 */
		public static final int RaldeRelViewState_hos_view_category = 4;
		public static final int RaldeRelViewState_hos_view_category1 = 5;
		public static final int RaldeRelViewState_hos_view_category2 = 6;
		public static final int RaldeRelViewState_hos_view_category3 = 7;
		public static final int RaldeRelViewState_hos_view_state = 0;
		public static final int RaldeRelViewState_hos_view_state1 = 1;
		public static final int RaldeRelViewState_hos_view_state2 = 2;
		public static final int RaldeRelViewState_hos_view_state3 = 3;
		/**
		 * IconTextView indices 0 to 9 follow the ten consecutive ids 0x7f010038 to 0x7f010041, so
		 * each index is the id minus 0x7f010038: iconHeight is 0x7f01003a, index 2.
		 */
		public static final int IconTextView_iconHeight = 2;
		public static final int IconTextView_iconPadding = 0;
		public static final int IconTextView_iconViewBackground = 3;
		public static final int IconTextView_iconViewClick = 5;
		public static final int IconTextView_iconViewIcon = 4;
		public static final int IconTextView_iconViewText = 6;
		public static final int IconTextView_iconViewTextColor = 9;
		public static final int IconTextView_iconViewTextMargin = 7;
		public static final int IconTextView_iconViewTextSize = 8;
		public static final int IconTextView_iconWidth = 1;
		/**
		 * LinePageIndicator's seven indices, 0 to 6, cover one 0x0101 entry and six AttrIds values
		 * drawn from three places in the attribute list: centered, then 0x7f010013 to 0x7f010016,
		 * then 0x7f010043 and 0x7f010044.
		 */
		public static final int LinePageIndicator_android_background = 0;
		public static final int LinePageIndicator_centered = 1;
		public static final int LinePageIndicator_gapWidth = 6;
		public static final int LinePageIndicator_lineWidth = 5;
		/**
		 * Indices belong only to their own array. LinePageIndicator_selectedColor is 2, but
		 * UnderlinePageIndicator[2] is 0x7f01008f (fades), so using this constant with the
		 * UnderlinePageIndicator array reads another attribute without any compile-time error;
		 * UnderlinePageIndicator_selectedColor (1) is the one for that array.
		 */
		public static final int LinePageIndicator_selectedColor = 2;
		public static final int LinePageIndicator_strokeWidth = 3;
		public static final int LinePageIndicator_unselectedColor = 4;
		public static final int MaskEditText_mask = 0;
		public static final int MaskEditText_promptchar = 1;
		/**
		 * PubBaseTheme indices run 0 to 12 for its thirteen consecutive ids, 0x7f010047 to
		 * 0x7f010053, so each is the id minus 0x7f010047: buttonExit at 0x7f01004d gives 6. An
		 * index of 13 or more used directly on the array throws ArrayIndexOutOfBoundsException.
		 */
		public static final int PubBaseTheme_buttonExit = 6;
		public static final int PubBaseTheme_buttonStyle1 = 3;
		public static final int PubBaseTheme_buttonStyle2 = 4;
		public static final int PubBaseTheme_buttonStyle3 = 5;
		public static final int PubBaseTheme_goDetail = 8;
		public static final int PubBaseTheme_lbltitle = 9;
		public static final int PubBaseTheme_lbltitlebg = 10;
		public static final int PubBaseTheme_listheader = 11;
		public static final int PubBaseTheme_listheaderbg = 12;
		public static final int PubBaseTheme_listitemStyle = 7;
		public static final int PubBaseTheme_stateButton = 2;
		public static final int PubBaseTheme_titleBack = 0;
		public static final int PubBaseTheme_titleMenuButton = 1;
		/**
		 * RoundImageView is {borderRadius, type}, even though AttrIds declares type first; index 0
		 * is borderRadius (0x7f010054) because it is the lower id.
		 */
		public static final int RoundImageView_borderRadius = 0;
		public static final int RoundImageView_type = 1;
		/**
		 * SeeImgView is {radius, scale, maxscale}, 0x7f010056 to 0x7f010058; maxscale, the
		 * highest, takes the last index, 2.
		 */
		public static final int SeeImgView_maxscale = 2;
		public static final int SeeImgView_radius = 0;
		public static final int SeeImgView_scale = 1;
		public static final int TPRGridCell_cellCol = 0;
		/**
		 * TitlePageIndicator starts with three 0x0101 entries in ascending order: textSize
		 * 0x01010095, textColor 0x01010098 and background 0x010100d4, at 0, 1 and 2.
		 * android_background is therefore 2 here, 1 in CirclePageIndicator and 0 in
		 * LinePageIndicator and UnderlinePageIndicator; no single index means background across
		 * the sets.
		 */
		public static final int TitlePageIndicator_android_background = 2;
		public static final int TitlePageIndicator_android_textColor = 1;
		public static final int TitlePageIndicator_android_textSize = 0;
		/**
		 * From index 4 on, each index equals the AttrIds value minus 0x7f010080, because
		 * clipPadding (0x7f010084) to topPadding (0x7f01008e) are consecutive: topPadding gives
		 * 0x8e - 0x80 = 14.
		 */
		public static final int TitlePageIndicator_clipPadding = 4;
		public static final int TitlePageIndicator_footerColor = 5;
		public static final int TitlePageIndicator_footerIndicatorHeight = 8;
		public static final int TitlePageIndicator_footerIndicatorStyle = 7;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
		public static final int TitlePageIndicator_footerLineHeight = 6;
		public static final int TitlePageIndicator_footerPadding = 10;
		public static final int TitlePageIndicator_linePosition = 11;
		public static final int TitlePageIndicator_selectedBold = 12;
		public static final int TitlePageIndicator_selectedColor = 3;
		public static final int TitlePageIndicator_titlePadding = 13;
		public static final int TitlePageIndicator_topPadding = 14;
		/**
		 * UnderlinePageIndicator holds five entries, indices 0 to 4, with fadeDelay (3) and
		 * fadeLength (4) last.
		 */
		public static final int UnderlinePageIndicator_android_background = 0;
		public static final int UnderlinePageIndicator_fadeDelay = 3;
		public static final int UnderlinePageIndicator_fadeLength = 4;
		public static final int UnderlinePageIndicator_fades = 2;
		public static final int UnderlinePageIndicator_selectedColor = 1;
		public static final int ValAttachmentView_editStyle = 0;
		public static final int ValImageView_imgtype = 0;
		/**
		 * Each ViewPagerIndicator index is the id minus 0x7f010094. Tab is 4 and Title 3 because
		 * Title's id, 0x7f010097, is one below Tab's, 0x7f010098, while these fields are listed by
		 * name and so name Tab first.
		 */
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
		/**
		 * Index 3 in dp__IconView, the array of 0x7f01009a to 0x7f01009d. IconTextView_iconPadding
		 * (0) is a different attribute with a lower-case name and belongs to a different array.
		 */
		public static final int dp__IconView_IconPadding = 3;
		public static final int dp__IconView_IconVD = 2;
		public static final int dp__IconView_IconVH = 1;
		public static final int dp__IconView_IconVW = 0;
		public static final int pull__listview_listType = 0;
		/**
		 * The arrays below hold the ids that the index constants above point into. final applies
		 * only to the array references: elements stay writable, and changing one would alter what
		 * every Set[Set_attribute] lookup returns, so callers must treat the arrays as read-only.
		 */
		public static final int[] AppBaseTheme = new int[]{0x7f010017};
		/**
		 * Nine entries in ascending order. The first two are the 0x0101 ids named by
		 * CirclePageIndicator_android_orientation and CirclePageIndicator_android_background; the
		 * rest are AttrIds values from centered (0x7f010000) to strokeColor (0x7f01001d).
		 */
		public static final int[] CirclePageIndicator = new int[]{0x010100c4, 0x010100d4, 0x7f010000, 0x7f010015,
				0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d};
		/**
		 * Sixteen consecutive AttrIds values, 0x7f01001e to 0x7f01002d, so index i holds
		 * 0x7f01001e + i: ComboBox[15] is 0x7f01002d, dataVal.
		 */
		public static final int[] ComboBox = new int[]{0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
				0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
				0x7f01002b, 0x7f01002c, 0x7f01002d};
		public static final int[] FmtTextView = new int[]{0x7f01002e, 0x7f01002f};
		/**
		 * Eight consecutive ids, so index i holds 0x7f010030 + i; RaldeRelViewState[5] is
		 * 0x7f010035, hos_view_category1.
		 */
		public static final int[] RaldeRelViewState = new int[]{0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033,
				0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037};
		public static final int[] IconTextView = new int[]{0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c,
				0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041};
		/**
		 * Seven entries: the 0x010100d4 entry, then centered and selectedColor from the low end of
		 * the attribute ids, strokeWidth and unselectedColor (0x7f010015, 0x7f010016), then
		 * lineWidth and gapWidth from 0x7f010043 up. An attribute whose id falls inside this range
		 * must be inserted in numeric order, and every later LinePageIndicator_ index must rise by
		 * one.
		 */
		public static final int[] LinePageIndicator = new int[]{0x010100d4, 0x7f010000, 0x7f010013, 0x7f010015,
				0x7f010016, 0x7f010043, 0x7f010044};
		public static final int[] MaskEditText = new int[]{0x7f010045, 0x7f010046};
		public static final int[] PubBaseTheme = new int[]{0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b,
				0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053};
		public static final int[] RoundImageView = new int[]{0x7f010054, 0x7f010055};
		public static final int[] SeeImgView = new int[]{0x7f010056, 0x7f010057, 0x7f010058};
		public static final int[] TPRGridCell = new int[]{0x7f010083};
		/**
		 * Fifteen entries, indices 0 to 14. Inserting an id between selectedColor (0x7f010013) and
		 * clipPadding (0x7f010084) would move clipPadding to 5 and topPadding to 15, so every
		 * TitlePageIndicator_ index from clipPadding on would have to change with it.
		 */
		public static final int[] TitlePageIndicator = new int[]{0x01010095, 0x01010098, 0x010100d4, 0x7f010013,
				0x7f010084, 0x7f010085, 0x7f010086, 0x7f010087, 0x7f010088, 0x7f010089, 0x7f01008a, 0x7f01008b,
				0x7f01008c, 0x7f01008d, 0x7f01008e};
		/**
		 * Shares 0x010100d4 and selectedColor (0x7f010013) with LinePageIndicator and
		 * TitlePageIndicator but holds them at 0 and 1, followed by fades, fadeDelay and
		 * fadeLength.
		 */
		public static final int[] UnderlinePageIndicator = new int[]{0x010100d4, 0x7f010013, 0x7f01008f, 0x7f010090,
				0x7f010091};
		public static final int[] ValAttachmentView = new int[]{0x7f010092};
		public static final int[] ValImageView = new int[]{0x7f010093};
		public static final int[] ViewPagerIndicator = new int[]{0x7f010094, 0x7f010095, 0x7f010096, 0x7f010097,
				0x7f010098, 0x7f010099};
		public static final int[] dp__IconView = new int[]{0x7f01009a, 0x7f01009b, 0x7f01009c, 0x7f01009d};
		/**
		 * One-entry array holding listType (0x7f01009e), the largest value in any StyleableIds
		 * array, so pull__listview_listType (0) is its only valid index.
		 */
		public static final int[] pull__listview = new int[]{0x7f01009e};
	};

}
