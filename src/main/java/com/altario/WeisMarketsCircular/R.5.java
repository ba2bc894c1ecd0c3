package com.altario.WeisMarketsCircular;

public final class R {
	public static final class drawable {
		public static final int generic_rectangle_pressed_shape=0x7f02013e;
		public static final int generic_refine_apply_button_selector=0x7f02013f;
		public static final int generic_refine_filter_selector=0x7f020140;
		public static final int generic_refine_on_selector=0x7f020141;
		public static final int generic_refine_sort_selector=0x7f020142;
		public static final int generic_right_arrow_rotated_drawable=0x7f020143;
		public static final int generic_rounded_corners_rectangle=0x7f020144;
		public static final int generic_rounded_no_stroke_selector=0x7f020145;
		public static final int generic_search_button_selector=0x7f020146;
		public static final int generic_segmented_control_center=0x7f020147;
		public static final int generic_segmented_control_center_pressed=0x7f020148;
		public static final int generic_segmented_control_center_selector=0x7f020149;
		public static final int generic_segmented_control_left=0x7f02014a;
		public static final int generic_segmented_control_left_pressed=0x7f02014b;
		public static final int generic_segmented_control_left_selector=0x7f02014c;
		public static final int generic_segmented_control_right=0x7f02014d;
		public static final int generic_segmented_control_right_pressed=0x7f02014e;
		public static final int generic_segmented_control_right_selector=0x7f02014f;
		public static final int generic_selector=0x7f020150;
		public static final int generic_slide_pointer=0x7f020151;
		public static final int generic_speak_now_button_background=0x7f020152;
		public static final int generic_store_row_background=0x7f020153;
		public static final int generic_transparent_button=0x7f020154;
		public static final int generic_transparent_shape=0x7f020155;
		public static final int ic_plusone_medium_off_client=0x7f020156;
		public static final int ic_plusone_small_off_client=0x7f020157;
		public static final int ic_plusone_standard_off_client=0x7f020158;
		public static final int ic_plusone_tall_off_client=0x7f020159;
		public static final int icon=0x7f02015a;
		public static final int indicator_shape=0x7f02015b;
		public static final int indicator_shape_selected=0x7f02015c;
		public static final int launcher_icon=0x7f02015d;
		public static final int mcomm_add_to_cart_btn_right=0x7f02015e;
		public static final int mcomm_add_to_cart_btn_right_disabled=0x7f02015f;
		public static final int mcomm_add_to_cart_btn_right_pressed=0x7f020160;
		public static final int mcomm_add_update_progress_shape=0x7f020161;
		public static final int mcomm_animation_cart=0x7f020162;
		public static final int mcomm_browse_bar_bg=0x7f020163;
		public static final int mcomm_cart_progress_shape=0x7f020164;
		public static final int mcomm_checkbox_checked_retina=0x7f020165;
		public static final int mcomm_checkbox_retina=0x7f020166;
		public static final int mcomm_checkbox_selector=0x7f020167;
		public static final int mcomm_checkmark=0x7f020168;
		public static final int mcomm_checkmark_box=0x7f020169;
		public static final int mcomm_checkmark_pressed_box=0x7f02016a;
		public static final int mcomm_checkout_calendar_cell=0x7f02016b;
		public static final int mcomm_checkout_calendar_cell_selected=0x7f02016c;
		public static final int mcomm_checkout_calendar_cell_today=0x7f02016d;
		public static final int mcomm_checkout_calendar_cell_today_selected=0x7f02016e;
		public static final int mcomm_checkout_calendar_header=0x7f02016f;
		public static final int mcomm_checkout_calendar_header_left_arrow=0x7f020170;
		public static final int mcomm_checkout_calendar_header_right_arrow=0x7f020171;
		public static final int mcomm_checkout_grey_button=0x7f020172;
		public static final int mcomm_checkout_grey_button_pressed=0x7f020173;
		public static final int mcomm_checkout_grey_button_selector=0x7f020174;
		public static final int mcomm_checkout_status_bar_btn_bg=0x7f020175;
		public static final int mcomm_disclosure_indicator=0x7f020176;
		public static final int mcomm_filter_btn_selected=0x7f020177;
		public static final int mcomm_filter_btn_unselected=0x7f020178;
		public static final int mcomm_filter_minus=0x7f020179;
		public static final int mcomm_filter_on=0x7f02017a;
		public static final int mcomm_filter_plus=0x7f02017b;
		public static final int mcomm_footer_top_divider=0x7f02017c;
		public static final int mcomm_home_row_browse_categories=0x7f02017d;
		public static final int mcomm_home_row_browse_specials=0x7f02017e;
		public static final int mcomm_home_row_cant_find_it=0x7f02017f;
		public static final int mcomm_home_row_cart=0x7f020180;
		public static final int mcomm_home_row_coupons=0x7f020181;
		public static final int mcomm_home_row_manage_orders=0x7f020182;
		public static final int mcomm_home_row_my_lists=0x7f020183;
		public static final int mcomm_home_row_p2g=0x7f020184;
		public static final int mcomm_home_row_past_purchases=0x7f020185;
		public static final int mcomm_home_row_recipes=0x7f020186;
		public static final int mcomm_home_row_store_info=0x7f020187;
		public static final int mcomm_home_row_store_locator=0x7f020188;
		public static final int mcomm_nav_bar_btn_bg=0x7f020189;
		public static final int mcomm_nav_bar_btn_bg_pressed=0x7f02018a;
		public static final int mcomm_nav_bar_btn_scan_image=0x7f02018b;
		public static final int mcomm_product_sale_tag=0x7f02018c;
		public static final int mcomm_radio_btn=0x7f02018d;
		public static final int mcomm_radio_selected_btn=0x7f02018e;
		public static final int mcomm_refine_clear_btn=0x7f02018f;
		public static final int mcomm_refine_clear_btn_pressed=0x7f020190;
		public static final int mcomm_text_field_grey=0x7f020191;
		public static final int mcomm_toggle_off=0x7f020192;
		public static final int mcomm_toggle_on=0x7f020193;
		public static final int menu_row_bg_selector=0x7f020194;
		public static final int menu_row_p2g_pressed_shape=0x7f020195;
		public static final int menu_row_p2g_unpressed_shape=0x7f020196;
		public static final int menu_row_s2g_pressed_shape=0x7f020197;
		public static final int menu_row_s2g_to_p2g_selector=0x7f020198;
		public static final int menu_row_s2g_unpressed_shape=0x7f020199;
		public static final int p2g_generic_image=0x7f02019a;
		public static final int p2g_icon=0x7f02019b;
		public static final int p2g_rectangle_translucent=0x7f02019c;
		public static final int p2g_retailer_logo=0x7f02019d;
		public static final int p2g_specials_list_row_backgound=0x7f02019e;
		public static final int share_via_barcode=0x7f02019f;
		public static final int shopper_icon=0x7f0201a0;
	}
	public static final class dimen {
		/**
		 * Sets the marginBottom for About Screen action buttons
		 */
		public static final int about_screen_button_marginBottom=0x7f0a0000;
		/**
		 * Sets the height of easter egg button on about screen
		 */
		public static final int about_screen_easter_egg_btn_height=0x7f0a0001;
		public static final int about_screen_easter_egg_btn_width=0x7f0a0002;
		/**
		 * Sets the padding for About Screen layout
		 */
		public static final int about_screen_layout_padding=0x7f0a0003;
		/**
		 * Sets the margin for About Screen rows
		 */
		public static final int about_screen_row_margin=0x7f0a0004;
		/**
		 * Sets size for About Screen text
		 */
		public static final int about_screen_textSize=0x7f0a0005;
		/**
		 * Sets height for Ad Landing Page ad image
		 */
		public static final int ad_landing_page_ad_image_height=0x7f0a0006;
		/**
		 * Sets Height in Add Free Text Item for add button
		 */
		public static final int add_free_text_item_addButton_height=0x7f0a0007;
		/**
		 * Sets Margin left and right in Add Free Text Item for add button
		 */
		public static final int add_free_text_item_addButton_margin_leftRigth=0x7f0a0008;
		/**
		 * Sets Margin Top in Add Free Text Item for add button
		 */
		public static final int add_free_text_item_addButton_margin_top=0x7f0a0009;
		/**
		 * Sets Height in Add Free Text Item for category select arrow
		 */
		public static final int add_free_text_item_category_arrow_height=0x7f0a000a;
		/**
		 * Sets Margin Right in Add Free Text Item for category select arrow
		 */
		public static final int add_free_text_item_category_arrow_margin_right=0x7f0a000b;
		/**
		 * Sets Width in Add Free Text Item for category select arrow
		 */
		public static final int add_free_text_item_category_arrow_width=0x7f0a000c;
		/**
		 * Sets Height in Add Free Text Item for name field
		 */
		public static final int add_free_text_item_name_field_height=0x7f0a000d;
		/**
		 * Sets Margin right in Add Free Text Item for name field
		 */
		public static final int add_free_text_item_name_field_margin_right=0x7f0a000e;
		/**
		 * Sets Margin Top in Add Free Text Item for name field
		 */
		public static final int add_free_text_item_name_field_margin_top=0x7f0a000f;
		/**
		 * Sets padding in Add Free Text Item for name label
		 */
		public static final int add_free_text_item_name_padding=0x7f0a0010;
		/**
		 * Sets padding in Add Free Text Item for 'Item Name' field
		 */
		public static final int add_free_text_item_namfe_padding=0x7f0a0300;
		/**
		 * Sets Height in Add Free Text Item for speak now button
		 */
		public static final int add_free_text_item_speak_button_height=0x7f0a0011;
		/**
		 * Sets Width in Add Free Text Item for speak now button
		 */
		public static final int add_free_text_item_speak_button_width=0x7f0a0012;
		/**
		 * Sets Height in Add Free Text Item for spinner
		 */
		public static final int add_free_text_item_spinner_height=0x7f0a0013;
		/**
		 * Sets padding in Add Free Text Item for 'Select Category' spinner
		 */
		public static final int add_free_text_item_spinner_padding=0x7f0a0014;
		/**
		 * Sets the Height for Add New Address button
		 */
		public static final int add_new_address_btn_height=0x7f0a0015;
		/**
		 * Sets the middle margin for Add New Address buttons
		 */
		public static final int add_new_address_button_middle_margin=0x7f0a0016;
		/**
		 * Sets the Height for Add New Address edit text
		 */
		public static final int add_new_address_edittext_height=0x7f0a0017;
		/**
		 * Sets the Left margin for Add New Address layout
		 */
		public static final int add_new_address_layout_marginLeft=0x7f0a0018;
		/**
		 * Sets the Right margin for Add New Address layout
		 */
		public static final int add_new_address_layout_marginRight=0x7f0a0019;
		/**
		 * Sets the Top margin for Add New Address layout
		 */
		public static final int add_new_address_layout_marginTop=0x7f0a001a;
		/**
		 * Sets the text size for Add New Address
		 */
		public static final int add_new_address_textSize=0x7f0a001b;
		/**
		 * Sets the Top margin for Add New Address title
		 */
		public static final int add_new_address_title_marginTop=0x7f0a001c;
		/**
		 * Sets the height for Address Row divider
		 */
		public static final int address_row_divider_height=0x7f0a001d;
		/**
		 * Sets the Top margin for Address Row
		 */
		public static final int address_row_margin_top=0x7f0a001e;
		/**
		 * Sets the text size for Address Row
		 */
		public static final int address_row_textSize=0x7f0a001f;
		/**
		 * Sets the width for Address Row text
		 */
		public static final int address_row_width=0x7f0a0020;
		/**
		 * Sets the margin used for Product Balances description
		 */
		public static final int benefits_balances_description_margin=0x7f0a0021;
		/**
		 * Sets the text size used for Product Balances description
		 */
		public static final int benefits_balances_description_textSize=0x7f0a0022;
		/**
		 * Sets the height of image behind the Product balance item
		 */
		public static final int benefits_balances_image_height=0x7f0a0023;
		/**
		 * Sets the width of image behind the Product balance item
		 */
		public static final int benefits_balances_image_width=0x7f0a0024;
		/**
		 * Sets the left margin for Product balance item
		 */
		public static final int benefits_balances_name_marginLeft=0x7f0a0025;
		/**
		 * Sets the right margin for Product balance item
		 */
		public static final int benefits_balances_name_marginRight=0x7f0a0026;
		/**
		 * Sets the top margin for Product balance item
		 */
		public static final int benefits_balances_name_marginTop=0x7f0a0027;
		/**
		 * Sets the text size for Product balance item
		 */
		public static final int benefits_balances_name_textSize=0x7f0a0028;
		/**
		 * Sets the left padding for Product balance items
		 */
		public static final int benefits_balances_paddingLeft=0x7f0a0029;
		/**
		 * Sets the right padding for Product balance items
		 */
		public static final int benefits_balances_paddingRight=0x7f0a002a;
		/**
		 * Sets the text size for Learn more about Program link
		 */
		public static final int benefits_balances_program_link_textSize=0x7f0a002b;
		/**
		 * Sets the padding for Bottom Layout
		 */
		public static final int bottom_layout_padding=0x7f0a002c;
		/**
		 * Sets the height for Branded Action Button
		 */
		public static final int branded_action_button_height=0x7f0a002d;
		/**
		 * Sets the height for Browse Categories Browse Bar
		 */
		public static final int browse_categories_browse_bar_height=0x7f0a002e;
		/**
		 * Sets the text size for level name in Browse Categories
		 */
		public static final int browse_categories_level_name_textSize=0x7f0a002f;
		/**
		 * Sets the width for level name in Browse Categories
		 */
		public static final int browse_categories_level_name_width=0x7f0a0030;
		/**
		 * Sets the height for Browse Products Browse Bar
		 */
		public static final int browse_products_browse_bar_height=0x7f0a0031;
		/**
		 * Sets the text size for level name in Browse Products
		 */
		public static final int browse_products_level_name_textSize=0x7f0a0032;
		/**
		 * Sets the width for level name in Browse Products
		 */
		public static final int browse_products_level_name_width=0x7f0a0033;
		/**
		 * Sets the height for Browse Products loading footer
		 */
		public static final int browse_products_loading_footer_height=0x7f0a0034;
		/**
		 * Sets the left margin for Browse Products loading spinner
		 */
		public static final int browse_products_loading_footer_progress_marginLeft=0x7f0a0035;
		/**
		 * Sets the text size for Browse Products loading text
		 */
		public static final int browse_products_loading_footer_textSize=0x7f0a0036;
		/**
		 * Sets the text size for 'Refine' button in search product list screen.
		 */
		public static final int browse_products_refine_btn_textSize=0x7f0a0037;
		/**
		 * Sets the text size for 'Total' text in search product list screen.
		 */
		public static final int browse_products_search_results_total_textSize=0x7f0a0038;
		public static final int cart_browse_bar_height=0x7f0a0039;
		public static final int cart_browse_bar_textSize=0x7f0a003a;
		public static final int cart_list_comments_edit_textSize=0x7f0a003b;
		public static final int cart_list_comments_edit_text_height=0x7f0a003c;
		public static final int cart_list_comments_edit_text_margin=0x7f0a003d;
		public static final int cart_list_comments_edit_text_width=0x7f0a003e;
		public static final int cart_list_comments_layout_marginTop=0x7f0a003f;
		public static final int cart_list_comments_layout_paddingBottom=0x7f0a0040;
		public static final int cart_list_comments_layout_textSize=0x7f0a0041;
		public static final int cart_list_comments_text_marginLeft=0x7f0a0042;
		public static final int cart_list_comments_title_textSize=0x7f0a0043;
		public static final int cart_list_footer_allow_substitutions_btn_height=0x7f0a0044;
		public static final int cart_list_footer_allow_substitutions_btn_marginRight=0x7f0a0045;
		public static final int cart_list_footer_allow_substitutions_btn_width=0x7f0a0046;
		public static final int cart_list_footer_allow_substitutions_details_textSize=0x7f0a0047;
		public static final int cart_list_footer_allow_substitutions_marginLeft=0x7f0a0048;
		public static final int cart_list_footer_allow_substitutions_textSize=0x7f0a0049;
		public static final int cart_list_footer_margin=0x7f0a004a;
		public static final int cart_list_footer_substitutions_layout_marginBottom=0x7f0a004b;
		public static final int cart_list_footer_substitutions_layout_marginTop=0x7f0a004c;
		public static final int cart_list_footer_substitutions_title_textSize=0x7f0a004d;
		public static final int cart_list_footer_text_margin=0x7f0a02ca;
		public static final int cart_list_footer_text_marginTop=0x7f0a02cb;
		public static final int cart_list_footer_title_marginTop=0x7f0a02cc;
		public static final int cart_list_footer_top_divider_height=0x7f0a004e;
		public static final int cart_list_header_height=0x7f0a004f;
		public static final int cart_list_header_paddingLeft=0x7f0a0050;
		public static final int cart_list_header_textSize=0x7f0a0051;
		public static final int cart_no_content_label_textSize=0x7f0a0052;
		public static final int cart_proceed_checkout_btn_height=0x7f0a0053;
		public static final int cart_proceed_checkout_btn_textSize=0x7f0a0054;
		public static final int cart_proceed_checkout_btn_width=0x7f0a0055;
		public static final int cart_proceed_checkout_layout_height=0x7f0a0056;
		public static final int cart_proceed_checkout_subtotal_marginTopBottom=0x7f0a0057;
		public static final int cart_proceed_checkout_subtotal_textSize=0x7f0a0058;
		public static final int categoryRow_name_paddingLeft=0x7f0a0059;
		public static final int categoryRow_name_textSize=0x7f0a005a;
		public static final int category_row_count_marginLeft=0x7f0a005b;
		public static final int category_row_count_textSize=0x7f0a005c;
		public static final int category_row_disclosure_height=0x7f0a005d;
		public static final int category_row_disclosure_marginRight=0x7f0a005e;
		public static final int category_row_disclosure_width=0x7f0a005f;
		public static final int category_row_height=0x7f0a0060;
		public static final int category_row_name_marginLeft=0x7f0a0061;
		public static final int category_row_name_textSize=0x7f0a0062;
		public static final int checkout_address_book_add_new_address_layout_height=0x7f0a0063;
		public static final int checkout_address_book_add_new_address_layout_marginTop=0x7f0a0064;
		public static final int checkout_address_book_disclosure_height=0x7f0a0065;
		public static final int checkout_address_book_disclosure_width=0x7f0a0066;
		/**
		 * Sets the top margin for label.
		 */
		public static final int checkout_address_book_label_marginTop=0x7f0a0067;
		public static final int checkout_address_book_marginLeft=0x7f0a0068;
		public static final int checkout_address_book_marginRight=0x7f0a0069;
		public static final int checkout_address_book_marginTop=0x7f0a006a;
		public static final int checkout_address_book_paddingBottom=0x7f0a006b;
		public static final int checkout_address_book_row_margin=0x7f0a006c;
		public static final int checkout_address_book_smallTextSize=0x7f0a006d;
		public static final int checkout_address_book_textSize=0x7f0a006e;
		public static final int checkout_address_book_title_marginTop=0x7f0a006f;
		public static final int checkout_bar_height=0x7f0a0070;
		public static final int checkout_bar_level_height=0x7f0a0071;
		public static final int checkout_bar_level_name_textSize=0x7f0a0072;
		public static final int checkout_bar_level_name_width=0x7f0a0073;
		public static final int checkout_bar_step_padding=0x7f0a0074;
		public static final int checkout_bar_step_textSize=0x7f0a0075;
		public static final int checkout_bottom_bar_button_height=0x7f0a0076;
		public static final int checkout_bottom_bar_button_width=0x7f0a0077;
		public static final int checkout_bottom_bar_layout_height=0x7f0a0078;
		public static final int checkout_bottom_bar_textSize=0x7f0a0079;
		public static final int checkout_confirmation_button_height=0x7f0a007a;
		public static final int checkout_confirmation_button_width=0x7f0a007b;
		public static final int checkout_confirmation_marginLeft=0x7f0a007c;
		public static final int checkout_confirmation_marginRight=0x7f0a007d;
		public static final int checkout_confirmation_marginTop=0x7f0a007e;
		public static final int checkout_confirmation_order_list_editText_height=0x7f0a007f;
		/**
		 * sets a small textSize when needed in checkout flow
		 */
		public static final int checkout_confirmation_smallTextSize=0x7f0a0080;
		public static final int checkout_confirmation_textSize=0x7f0a0081;
		public static final int checkout_confirmation_text_margin=0x7f0a0082;
		public static final int checkout_date_calendar_grid_cell_height=0x7f0a0083;
		public static final int checkout_date_calendar_grid_cell_textSize=0x7f0a0084;
		public static final int checkout_date_calendar_grid_cell_width=0x7f0a0085;
		public static final int checkout_date_calendar_grid_view_height=0x7f0a0086;
		public static final int checkout_date_calendar_header_days_textSize=0x7f0a0087;
		public static final int checkout_date_calendar_header_month_textSize=0x7f0a0088;
		public static final int checkout_date_calendar_header_navigate_arrow_height=0x7f0a0089;
		public static final int checkout_date_calendar_header_navigate_arrow_width=0x7f0a008a;
		public static final int checkout_date_calendar_header_navigate_layoutSize=0x7f0a008b;
		public static final int checkout_date_calendar_sliding_drawer_height=0x7f0a008c;
		public static final int checkout_date_calendar_sliding_drawer_top_bar_height=0x7f0a008d;
		public static final int checkout_date_calendar_sliding_drawer_top_bar_ok_btn_height=0x7f0a008e;
		public static final int checkout_date_calendar_sliding_drawer_top_bar_ok_btn_textSize=0x7f0a008f;
		public static final int checkout_date_calendar_sliding_drawer_top_bar_ok_btn_width=0x7f0a0090;
		public static final int checkout_date_calendar_sliding_drawer_top_bar_padding=0x7f0a0091;
		public static final int checkout_date_calendar_sliding_drawer_width=0x7f0a0092;
		public static final int checkout_date_current_date_btn_height=0x7f0a0093;
		public static final int checkout_date_current_date_btn_marginTop=0x7f0a0094;
		public static final int checkout_date_current_date_btn_textSize=0x7f0a0095;
		public static final int checkout_date_current_date_textSize=0x7f0a0096;
		public static final int checkout_date_current_date_text_marginTop=0x7f0a0097;
		public static final int checkout_date_current_time_btn_height=0x7f0a0098;
		public static final int checkout_date_current_time_btn_marginTop=0x7f0a0099;
		public static final int checkout_date_current_time_btn_textSize=0x7f0a009a;
		public static final int checkout_date_current_time_textSize=0x7f0a009b;
		public static final int checkout_date_current_time_text_marginTop=0x7f0a009c;
		public static final int checkout_date_padding=0x7f0a009d;
		public static final int checkout_date_payment_policy_marginTop=0x7f0a009e;
		public static final int checkout_date_payment_policy_title_marginTop=0x7f0a009f;
		public static final int checkout_date_smallTextSize=0x7f0a00a0;
		public static final int checkout_date_text_margin=0x7f0a00a1;
		public static final int checkout_delivery_disclosure_button_height=0x7f0a00a2;
		public static final int checkout_delivery_disclosure_button_width=0x7f0a00a3;
		public static final int checkout_delivery_districts_button_height=0x7f0a00a4;
		public static final int checkout_delivery_instructions_padding=0x7f0a00a5;
		public static final int checkout_delivery_layout_label_marginTop=0x7f0a00a6;
		public static final int checkout_delivery_layout_marginLeft=0x7f0a00a7;
		public static final int checkout_delivery_layout_marginRight=0x7f0a00a8;
		public static final int checkout_delivery_layout_marginTop=0x7f0a00a9;
		public static final int checkout_delivery_layout_title_marginTop=0x7f0a00aa;
		public static final int checkout_delivery_smallTextSize=0x7f0a00ab;
		public static final int checkout_delivery_textSize=0x7f0a00ac;
		public static final int checkout_delivery_textView_width=0x7f0a00ad;
		public static final int checkout_delivery_text_margin=0x7f0a00ae;
		public static final int checkout_options_button_height=0x7f0a00af;
		public static final int checkout_options_button_marginTop=0x7f0a00b0;
		public static final int checkout_options_button_width=0x7f0a00b1;
		public static final int checkout_options_divider_height=0x7f0a00b2;
		public static final int checkout_options_divider_width=0x7f0a00b3;
		public static final int checkout_options_layout_marginLeft=0x7f0a00b4;
		public static final int checkout_options_layout_marginRight=0x7f0a00b5;
		public static final int checkout_options_layout_marginTop=0x7f0a00b6;
		public static final int checkout_options_textSize=0x7f0a00b7;
		public static final int checkout_order_review_animation_cart_image_size=0x7f0a00b8;
		public static final int checkout_order_review_animation_image_marginTop=0x7f0a00b9;
		public static final int checkout_order_review_animation_image_size=0x7f0a00ba;
		public static final int checkout_order_review_disclosure_button_height=0x7f0a00bb;
		public static final int checkout_order_review_disclosure_button_width=0x7f0a00bc;
		public static final int checkout_order_review_hours_marginTop=0x7f0a00bd;
		public static final int checkout_order_review_layout_label_marginTop=0x7f0a00be;
		public static final int checkout_order_review_layout_marginLeft=0x7f0a00bf;
		public static final int checkout_order_review_layout_marginRight=0x7f0a00c0;
		public static final int checkout_order_review_layout_marginTop=0x7f0a00c1;
		public static final int checkout_order_review_layout_title_marginTop=0x7f0a00c2;
		public static final int checkout_order_review_place_order_btn_height=0x7f0a00c3;
		public static final int checkout_order_review_place_order_btn_textSize=0x7f0a00c4;
		public static final int checkout_order_review_place_order_btn_width=0x7f0a00c5;
		public static final int checkout_order_review_place_order_height_layout_height=0x7f0a00c6;
		public static final int checkout_order_review_place_order_marginTopBottom=0x7f0a00c7;
		public static final int checkout_order_review_place_order_textSize=0x7f0a00c8;
		public static final int checkout_order_review_smallTextSize=0x7f0a00c9;
		public static final int checkout_order_review_textSize=0x7f0a00ca;
		public static final int checkout_order_review_textView_width=0x7f0a00cb;
		public static final int checkout_order_review_text_margin=0x7f0a00cc;
		public static final int checkout_order_review_width=0x7f0a02cd;
		public static final int checkout_payment_checkbox_button_height=0x7f0a00cd;
		public static final int checkout_payment_checkbox_button_width=0x7f0a00ce;
		public static final int checkout_payment_disclosure_button_height=0x7f0a00cf;
		public static final int checkout_payment_disclosure_button_width=0x7f0a00d0;
		public static final int checkout_payment_edit_textSize=0x7f0a00d1;
		public static final int checkout_payment_layout_label_marginTop=0x7f0a00d2;
		public static final int checkout_payment_layout_marginLeft=0x7f0a00d3;
		public static final int checkout_payment_layout_marginRight=0x7f0a00d4;
		public static final int checkout_payment_layout_marginTop=0x7f0a00d5;
		public static final int checkout_payment_layout_promo_submit_marginRight=0x7f0a00d6;
		public static final int checkout_payment_layout_title_marginTop=0x7f0a00d7;
		public static final int checkout_payment_methods_btn_height=0x7f0a00d8;
		public static final int checkout_payment_methods_layout_label_marginTop=0x7f0a00d9;
		public static final int checkout_payment_methods_layout_marginLeft=0x7f0a00da;
		public static final int checkout_payment_methods_layout_marginRight=0x7f0a00db;
		public static final int checkout_payment_methods_layout_marginTop=0x7f0a00dc;
		public static final int checkout_payment_methods_layout_title_marginTop=0x7f0a00dd;
		public static final int checkout_payment_methods_message_textSize=0x7f0a00de;
		public static final int checkout_payment_methods_smallTextSize=0x7f0a00df;
		public static final int checkout_payment_methods_textSize=0x7f0a00e0;
		public static final int checkout_payment_methods_text_margin=0x7f0a00e1;
		public static final int checkout_payment_order_summary_text_width=0x7f0a00e2;
		public static final int checkout_payment_promo_height=0x7f0a00e3;
		public static final int checkout_payment_promo_text_width=0x7f0a00e4;
	}
}
