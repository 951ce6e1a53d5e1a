/*
 * Holds fixed styleable tables for custom views. Each int[] lists attribute resource ids, and each
 * int constant beside it is the position of one attribute in that array. A view passes the array
 * to obtainStyledAttributes and reads the returned TypedArray by those positions. The class has no
 * behavior of its own. Correctness rests on two things: the literals must equal the ids the
 * resource build assigns, and every index must match its array position. Several arrays share ids,
 * so one attribute can sit at a different index in each view's table.
 */
package com.ralderel.res;

/**
 * 资源引用工具类。
 *
 */
public final class Resources2 {
    /**
     * Attributes extracted from the <declare-styleable> of the theme.
     */
    public final static class Styleable {
        // theme
        public static final int AppBaseTheme_titleBackButton = 0;
        /**
         * One-entry table: AppBaseTheme_titleBackButton is 0 because titleBackButton is the only
         * element, and a TypedArray built from it has length 1, so any other index is out of
         * range.
         */
        public static final int[] AppBaseTheme = new int[]{
                2130771991 // titleBackButton
        };

        /**
         * PubBaseTheme indices run 0 to 12 in the same order as the array entries; inserting an
         * attribute in the middle means renumbering every later constant, or reads would pick up a
         * neighbouring attribute's value.
         */
        public static final int PubBaseTheme_titleBack = 0;
        public static final int PubBaseTheme_titleMenuButton = 1;
        public static final int PubBaseTheme_stateButton = 2;
        public static final int PubBaseTheme_buttonStyle1 = 3;
        public static final int PubBaseTheme_buttonStyle2 = 4;
        public static final int PubBaseTheme_buttonStyle3 = 5;
        public static final int PubBaseTheme_buttonExit = 6;
        public static final int PubBaseTheme_listitemStyle = 7;
        public static final int PubBaseTheme_goDetail = 8;
        public static final int PubBaseTheme_lbltitle = 9;
        public static final int PubBaseTheme_lbltitlebg = 10;
        public static final int PubBaseTheme_listheader = 11;
        public static final int PubBaseTheme_listheaderbg = 12;
        /**
         * Ids rise one by one from titleBack to listheaderbg, which keeps the ascending order that
         * obtainStyledAttributes requires of its attribute array; adding an id out of order breaks
         * that requirement.
         */
        public static final int[] PubBaseTheme = new int[]{
                2130772039, // titleBack
                2130772040, // titleMenuButton
                2130772041, // stateButton
                2130772042, // buttonStyle1
                2130772043, // buttonStyle2
                2130772044, // buttonStyle3
                2130772045, // buttonExit
                2130772046, // listitemStyle
                2130772047, // goDetail
                2130772048, // lbltitle
                2130772049, // lbltitlebg
                2130772050, // listheader
                2130772051  // listheaderbg
        };

        /**
         * Style_Special indices follow array position from 0 to 41; the blank lines only group
         * entries and do not affect numbering.
         */
        public static final int Style_Special_style_bg_heart_cell = 0;
        public static final int Style_Special_style_bg_heart_title = 1;
        public static final int Style_Special_style_bg_list_item = 2;
        public static final int Style_Special_style_style_lbl_title = 3;
        public static final int Style_Special_style_bg_lbl_title = 4;
        public static final int Style_Special_style_style_lbl_txt = 5;
        public static final int Style_Special_style_style_app_title = 6;
        public static final int Style_Special_style_bg_content_rect = 7;
        public static final int Style_Special_style_bg_tab = 8;
        public static final int Style_Special_style_style_tab_txt = 9;
        public static final int Style_Special_style_img_left = 10;
        public static final int Style_Special_style_img_right = 11;
        public static final int Style_Special_style_img_zoomin = 12;
        public static final int Style_Special_style_img_zoomout = 13;
        public static final int Style_Special_style_img_alert = 14;
        public static final int Style_Special_style_img_godetail = 15;
        public static final int Style_Special_style_img_iconhosp = 16;
        public static final int Style_Special_style_img_speak = 17;
        public static final int Style_Special_style_img_blankdoctor = 18;
        public static final int Style_Special_style_img_tip = 19;
        public static final int Style_Special_style_style_tip = 20;
        public static final int Style_Special_style_bg_tabtopwidget_spider = 21;
        public static final int Style_Special_style_bg_tabtoptitle = 22;

        /**
         * The button group continues the count, so bg_btn_blue is 23, directly after
         * bg_tabtoptitle at 22, and bg_btn_title_back ends the group at 26.
         */
        public static final int Style_Special_style_bg_btn_blue = 23;
        public static final int Style_Special_style_bg_btn_green = 24;
        public static final int Style_Special_style_bg_btn_title_common = 25;
        public static final int Style_Special_style_bg_btn_title_back = 26;

        /**
         * The last group runs from bg_top at 27 to text_key_color at 41, making 42 attributes in
         * all.
         */
        public static final int Style_Special_style_bg_top = 27;
        public static final int Style_Special_style_bg_mid = 28;
        public static final int Style_Special_style_bg_bottom = 29;
        public static final int Style_Special_style_bg_single = 30;
        public static final int Style_Special_style_bg_menu = 31;
        public static final int Style_Special_style_style_menutop = 32;
        public static final int Style_Special_style_style_menu = 33;
        public static final int Style_Special_style_style_menusub = 34;
        public static final int Style_Special_style_style_list_item_title = 35;
        public static final int Style_Special_style_style_list_item_title_sub = 36;
        public static final int Style_Special_style_bg_border = 37;
        public static final int Style_Special_style_bg_handler_tag = 38;
        public static final int Style_Special_style_style_setting_lbl = 39;
        public static final int Style_Special_style_bg_btn_qry = 40;
        public static final int Style_Special_style_text_key_color = 41;
        /**
         * Holds 42 consecutive ascending ids with no gaps, so a TypedArray from this array has
         * length 42 and Style_Special_style_text_key_color at 41 is the last valid index.
         */
        public static final int[] Style_Special = new int[]{
                2130772057, // bg_heart_cell
                2130772058, // bg_heart_title
                2130772059, // bg_list_item
                2130772060, // style_lbl_title
                2130772061, // bg_lbl_title
                2130772062, // style_lbl_txt
                2130772063, // style_app_title
                2130772064, // bg_content_rect
                2130772065, // bg_tab
                2130772066, // style_tab_txt
                2130772067, // img_left
                2130772068, // img_right
                2130772069, // img_zoomin
                2130772070, // img_zoomout
                2130772071, // img_alert
                2130772072, // img_godetail
                2130772073, // img_iconhosp
                2130772074, // img_speak
                2130772075, // img_blankdoctor
                2130772076, // img_tip
                2130772077, // style_tip
                2130772078, // bg_tabtopwidget_spider
                2130772079, // bg_tabtoptitle

                2130772080, // bg_btn_blue
                2130772081, // bg_btn_green
                2130772082, // bg_btn_title_common
                2130772083, // bg_btn_title_back

                2130772084, // bg_top
                2130772085, // bg_mid
                2130772086, // bg_bottom
                2130772087, // bg_single
                2130772088, // bg_menu
                2130772089, // style_menutop
                2130772090, // style_menu
                2130772091, // style_menusub
                2130772092, // style_list_item_title
                2130772093, // style_list_item_title_sub
                2130772094, // bg_border
                2130772095, // bg_handler_tag
                2130772096, // style_setting_lbl
                2130772097, // bg_btn_qry
                2130772098  // text_key_color
        };

        //Calendar
        public static final int CalendarView_calendarType = 0;
        /**
         * CalendarView has a single attribute, so CalendarView_calendarType 0 is its only valid
         * index.
         */
        public static final int[] CalendarView = new int[]{
                2130771992 // calendarType
        };

        // ComboBox
        public static final int ComboBox_dropStyle = 0;
        /**
         * ComboBox indices 0 to 15 track the sixteen array entries in order; for example
         * ComboBox_hint is 5 because hint is the sixth id listed.
         */
        public static final int ComboBox_threshold = 1;
        public static final int ComboBox_hideDropdown = 2;
        public static final int ComboBox_allowClear = 3;
        public static final int ComboBox_allowEdit = 4;
        public static final int ComboBox_hint = 5;
        public static final int ComboBox_dropBtnWidth = 6;
        public static final int ComboBox_textSize = 7;
        public static final int ComboBox_textColor = 8;
        public static final int ComboBox_masterCategory = 9;
        public static final int ComboBox_needTouchEvent = 10;
        public static final int ComboBox_needButtonEvent = 11;
        public static final int ComboBox_cbxItemCode = 12;
        public static final int ComboBox_cbxItemColumn = 13;
        public static final int ComboBox_cbxItemColumn2 = 14;
        public static final int ComboBox_dataVal = 15;
        /**
         * Ids rise without gaps from dropStyle to dataVal, sixteen in all, so the array is
         * ascending and each constant equals the id's distance from the first entry.
         */
        public static final int[] ComboBox = new int[]{
                2130771998, // dropStyle
                2130771999, // threshold
                2130772000, // hideDropdown
                2130772001, // allowClear
                2130772002, // allowEdit
                2130772003, // hint
                2130772004, // dropBtnWidth
                2130772005, // textSize
                2130772006, // textColor
                2130772007, // masterCategory
                2130772008, // needTouchEvent
                2130772009, // needButtonEvent
                2130772010, // cbxItemCode
                2130772011, // cbxItemColumn
                2130772012, // cbxItemColumn2
                2130772013  // dataVal
        };

        // PullToRefreshListView
        public static final int pull__listview_listType = 0;
        /**
         * Single entry, read at pull__listview_listType 0.
         */
        public static final int[] pull__listview = new int[]{
                2130772126 // listType
        };

        // CirclePageIndicator
        public static final int CirclePageIndicator_android_orientation = 0;
        /**
         * The framework attributes android.R.attr.orientation and background take indices 0 and 1.
         * Framework ids sort below the app's own ids, so listing them first keeps the array
         * ascending.
         */
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_strokeWidth = 3;
        public static final int CirclePageIndicator_fillColor = 4;
        public static final int CirclePageIndicator_pageColor = 5;
        /**
         * CirclePageIndicator_radius1 is index 6, whose array entry is commented radius.
         */
        public static final int CirclePageIndicator_radius1 = 6;
        public static final int CirclePageIndicator_snap = 7;
        public static final int CirclePageIndicator_strokeColor = 8;
        /**
         * The centered and strokeWidth ids here are the same ids LinePageIndicator uses, so
         * centered is read at index 2 here but at index 1 there, while strokeWidth is 3 in both.
         */
        public static final int[] CirclePageIndicator = new int[]{
                android.R.attr.orientation,
                android.R.attr.background,
                2130771968, // centered
                2130771989, // strokeWidth
                2130771993, // fillColor
                2130771994, // pageColor
                2130771995, // radius
                2130771996, // snap
                2130771997  // strokeColor
        };

        // ImgShadowView
        public static final int ImgShadowView_src = 0;
        /**
         * ImgShadowView_gender 1 reads the second id; the src id at 0 is the same one NotFoundView
         * lists as its only entry.
         */
        public static final int ImgShadowView_gender = 1;
        public static final int[] ImgShadowView = new int[]{
                2130771988, // src
                2130772034  // gender
        };

        // NotFoundView
        public static final int NotFoundView_src = 0;
        /**
         * Reuses the src id shared with ImgShadowView, also at index 0.
         */
        public static final int[] NotFoundView = new int[]{
                2130771988 // src
        };

        // TPRGridCell
        public static final int TPRGridCell_cellCol = 0;
        public static final int[] TPRGridCell = new int[]{
                2130772099 // cellCol
        };

        // LinePageIndicator
        public static final int LinePageIndicator_android_background = 0;
        /**
         * LinePageIndicator puts the framework background at 0, then the app ids in ascending
         * order. Its selectedColor id is the one TitlePageIndicator reads at 3 and
         * UnderlinePageIndicator reads at 1.
         */
        public static final int LinePageIndicator_centered = 1;
        public static final int LinePageIndicator_selectedColor = 2;
        public static final int LinePageIndicator_strokeWidth = 3;
        public static final int LinePageIndicator_unselectedColor = 4;
        public static final int LinePageIndicator_lineWidth = 5;
        public static final int LinePageIndicator_gapWidth = 6;
        /**
         * The ids ascend but are not consecutive because centered, selectedColor and strokeWidth
         * are shared with other indicators; the constants 0 to 6 still follow array position.
         */
        public static final int[] LinePageIndicator = new int[]{
                android.R.attr.background,
                2130771968, // centered
                2130771987, // selectedColor
                2130771989, // strokeWidth
                2130771990, // unselectedColor
                2130772035, // lineWidth
                2130772036  // gapWidth
        };

        // ViewPagerIndicator
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        /**
         * ViewPagerIndicator indices 0 to 5 pair with six consecutive style ids, one for each
         * indicator kind, in the order circle, icon, line, title, tab, underline.
         */
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
        public static final int[] ViewPagerIndicator = new int[]{
                2130772116, // vpiCirclePageIndicatorStyle
                2130772117, // vpiIconPageIndicatorStyle
                2130772118, // vpiLinePageIndicatorStyle
                2130772119, // vpiTitlePageIndicatorStyle
                2130772120, // vpiTabPageIndicatorStyle
                2130772121  // vpiUnderlinePageIndicatorStyle
        };

        // TitlePageIndicator
        public static final int TitlePageIndicator_android_textSize = 0;
        /**
         * The three framework attributes take indices 0 to 2, so the app attributes start at 3;
         * TitlePageIndicator_topPadding at 14 is the last of 15 entries.
         */
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_selectedColor = 3;
        public static final int TitlePageIndicator_clipPadding = 4;
        public static final int TitlePageIndicator_footerColor = 5;
        public static final int TitlePageIndicator_footerLineHeight = 6;
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;
        public static final int TitlePageIndicator_footerIndicatorHeight = 8;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        public static final int TitlePageIndicator_footerPadding = 10;
        public static final int TitlePageIndicator_linePosition = 11;
        public static final int TitlePageIndicator_selectedBold = 12;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;
        /**
         * After the shared selectedColor id, clipPadding through topPadding run consecutively, so
         * the whole array stays ascending.
         */
        public static final int[] TitlePageIndicator = new int[]{
                android.R.attr.textSize,
                android.R.attr.textColor,
                android.R.attr.background,
                2130771987, // selectedColor
                2130772100, // clipPadding
                2130772101, // footerColor
                2130772102, // footerLineHeight
                2130772103, // footerIndicatorStyle
                2130772104, // footerIndicatorHeight
                2130772105, // footerIndicatorUnderlinePadding
                2130772106, // footerPadding
                2130772107, // linePosition
                2130772108, // selectedBold
                2130772109, // titlePadding
                2130772110  // topPadding
        };

        // UnderlinePageIndicator
        public static final int UnderlinePageIndicator_android_background = 0;
        /**
         * Follows the same layout as the other indicators: the framework background at 0, the
         * shared selectedColor at 1, then fades, fadeDelay and fadeLength at 2 to 4.
         */
        public static final int UnderlinePageIndicator_selectedColor = 1;
        public static final int UnderlinePageIndicator_fades = 2;
        public static final int UnderlinePageIndicator_fadeDelay = 3;
        public static final int UnderlinePageIndicator_fadeLength = 4;
        public static final int[] UnderlinePageIndicator = new int[]{
                android.R.attr.background,
                2130771987, // selectedColor
                2130772111, // fades
                2130772112, // fadeDelay
                2130772113  // fadeLength
        };

        // ValAttachmentView
        public static final int ValAttachmentView_editStyle = 0;
        /**
         * ValAttachmentView and ValImageView below each hold one attribute, read at index 0.
         */
        public static final int[] ValAttachmentView = new int[]{
                2130772114 // editStyle
        };

        // ValImageView
        public static final int ValImageView_imgtype = 0;
        public static final int[] ValImageView = new int[]{
                2130772115 // imgtype
        };

        // SeeImgView
        public static final int SeeImgView_radius = 0;
        /**
         * SeeImgView_scale 1 and SeeImgView_maxscale 2 follow radius at 0. This radius id differs
         * from the one CirclePageIndicator lists, so the two are separate attributes.
         */
        public static final int SeeImgView_scale = 1;
        public static final int SeeImgView_maxscale = 2;
        public static final int[] SeeImgView = new int[]{
                2130772054, // radius
                2130772055, // scale
                2130772056  // maxscale
        };

        /**
         * RaldeRelViewState places its four state attributes at 0 to 3 and its four category
         * attributes at 4 to 7, in the same order as the array.
         */
        public static final int RaldeRelViewState_hos_view_state = 0;
        public static final int RaldeRelViewState_hos_view_state1 = 1;
        public static final int RaldeRelViewState_hos_view_state2 = 2;
        public static final int RaldeRelViewState_hos_view_state3 = 3;
        public static final int RaldeRelViewState_hos_view_category = 4;
        public static final int RaldeRelViewState_hos_view_category1 = 5;
        public static final int RaldeRelViewState_hos_view_category2 = 6;
        public static final int RaldeRelViewState_hos_view_category3 = 7;
        /**
         * Eight consecutive ids; each category slot is its matching state slot plus 4, e.g.
         * hos_view_state2 is 2 and hos_view_category2 is 6.
         */
        public static final int[] RaldeRelViewState = new int[]{
                2130772016, // hos_view_state
                2130772017, // hos_view_state1
                2130772018, // hos_view_state2
                2130772019, // hos_view_state3
                2130772020, // hos_view_category
                2130772021, // hos_view_category1
                2130772022, // hos_view_category2
                2130772023  // hos_view_category3
        };

        // IconTextView
        public static final int IconTextView_iconPadding = 0;
        /**
         * IconTextView indices 0 to 9 follow the ten consecutive ids in order, so
         * IconTextView_iconViewTextColor at 9 is the last valid index.
         */
        public static final int IconTextView_iconWidth = 1;
        public static final int IconTextView_iconHeight = 2;
        public static final int IconTextView_iconViewBackground = 3;
        public static final int IconTextView_iconViewIcon = 4;
        public static final int IconTextView_iconViewClick = 5;
        public static final int IconTextView_iconViewText = 6;
        public static final int IconTextView_iconViewTextMargin = 7;
        public static final int IconTextView_iconViewTextSize = 8;
        public static final int IconTextView_iconViewTextColor = 9;
        public static final int[] IconTextView = new int[]{
                2130772024, // iconPadding
                2130772025, // iconWidth
                2130772026, // iconHeight
                2130772027, // iconViewBackground
                2130772028, // iconViewIcon
                2130772029, // iconViewClick
                2130772030, // iconViewText
                2130772031, // iconViewTextMargin
                2130772032, // iconViewTextSize
                2130772033  // iconViewTextColor
        };

        // FmtTextView
        public static final int FmtTextView_fmtStr = 0;
        /**
         * FmtTextView reads fmtStr at 0 and fmtType at 1 from two consecutive ids.
         */
        public static final int FmtTextView_fmtType = 1;
        public static final int[] FmtTextView = new int[]{
                2130772014, // fmtStr
                2130772015  // fmtType
        };

        // dp__IconView
        public static final int dp__IconView_IconVW = 0;
        /**
         * dp__IconView indices 0 to 3 cover IconVW, IconVH, IconVD and IconPadding in that order.
         */
        public static final int dp__IconView_IconVH = 1;
        public static final int dp__IconView_IconVD = 2;
        public static final int dp__IconView_IconPadding = 3;
        public static final int[] dp__IconView = new int[]{
                2130772122, // IconVW
                2130772123, // IconVH
                2130772124, // IconVD
                2130772125  // IconPadding
        };

        // RoundImageView
        public static final int RoundImageView_borderRadius = 0;
        /**
         * RoundImageView_type 1 is the second entry, after borderRadius at 0.
         */
        public static final int RoundImageView_type = 1;
        public static final int[] RoundImageView = new int[]{
                2130772052, // borderRadius
                2130772053  // type
        };

        // MaskEditText
        public static final int MaskEditText_mask = 0;
        /**
         * MaskEditText_promptchar 1 follows mask at 0; a TypedArray from this two-entry array has
         * no index beyond 1.
         */
        public static final int MaskEditText_promptchar = 1;
        public static final int[] MaskEditText = new int[]{
                2130772037, // mask
                2130772038  // promptchar
        };
    }
}
