package com.fintech.h5container;

public final class R {
    public static final class attr {
        public static final int back_color = 2130772201;
        /**
         * 四个角的颜色
         */
        public static final int ff_line_color = 2130772223;
        /**
         * 四个角的线的长度
         */
        public static final int ff_line_length = 2130772222;
        /**
         * 四个角的线的宽度
         */
        public static final int ff_line_width = 2130772221;
        /**
         * 图片
         */
        public static final int ImgDraw = 2130772233;
        /**
         * 图片高度
         */
        public static final int ImgDrawHeight = 2130772235;
        /**
         * 图片最大高度
         */
        public static final int ImgDrawMaxHeight = 2130772239;
        /**
         * 图片最大宽度
         */
        public static final int ImgDrawMaxWidth = 2130772238;
        /**
         * 图片最小高度
         */
        public static final int ImgDrawMinHeight = 2130772237;
        /**
         * 图片最小宽度
         */
        public static final int ImgDrawMinWidth = 2130772236;
        /**
         * 图片宽度
         */
        public static final int ImgDrawWidth = 2130772234;
        /**
         * 文字
         */
        public static final int TVText = 2130772240;
        /**
         * 文字颜色
         */
        public static final int TVTextColor = 2130772242;
        /**
         * 文字大小
         */
        public static final int TVTextSize = 2130772241;
    }

    public static final class array {
        public static final int permissions = 2131689475;
    }

    public static final class color {
        public static final int COLOR_BLUE_283d78 = 2131558401;
        public static final int COLOR_BLUE_2d4486 = 2131558402;
        public static final int COLOR_BLUE_96a1c2 = 2131558403;
        public static final int COLOR_GREY_dadbe2 = 2131558404;
        public static final int COLOR_TRANSPARENT_00000000 = 2131558405;
        /**
         * ==== 颜色 ======
         */
        public static final int COLOR_WHITE_FFFFFE = 2131558406;
        public static final int aqua = 2131558418;
        public static final int black = 2131558440;
        public static final int blue = 2131558442;
        public static final int colorAccent = 2131558460;
        public static final int colorPrimary = 2131558477;
        public static final int colorPrimaryDark = 2131558478;
        public static final int color_4A4A4A = 2131558490;
        public static final int common_button_disabled_color = 2131558496;
        public static final int common_button_normal_color = 2131558497;
        public static final int common_button_pressed_color = 2131558498;
        public static final int common_text_color = 2131558502;
        public static final int contents_text = 2131558503;
        public static final int darkgoldenrod = 2131558511;
        public static final int divider_color = 2131558539;
        public static final int gray = 2131558554;
        public static final int green = 2131558555;
        public static final int grey = 2131558557;
        public static final int mblue = 2131558623;
        public static final int nav_color = 2131558638;
        public static final int nav_title_color = 2131558639;
        public static final int orange = 2131558647;
        public static final int red = 2131558671;
        public static final int result_points = 2131558673;
        public static final int translucent_background = 2131558725;
        public static final int transparent = 2131558727;
        public static final int white = 2131558734;
        public static final int yys_ux_light_button_text_color = 2131558776;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131427406;
        public static final int activity_vertical_margin = 2131427407;
        /**
         * margin and padding
         */
        public static final int border_width_5 = 2131427409;
        public static final int divide_dimen = 2131427417;
        public static final int half_padding = 2131427423;
        public static final int margin_106dp = 2131427435;
        public static final int margin_10dp = 2131427436;
        public static final int margin_12dp = 2131427437;
        public static final int margin_14dp = 2131427438;
        public static final int margin_15dp = 2131427439;
        public static final int margin_16dp = 2131427440;
        public static final int margin_20dp = 2131427441;
        public static final int margin_240dp = 2131427442;
        public static final int margin_24dp = 2131427443;
        public static final int margin_36dp = 2131427444;
        public static final int margin_48dp = 2131427445;
        public static final int margin_50dp = 2131427446;
        public static final int margin_6dp = 2131427447;
        public static final int margin_80dp = 2131427448;
        /**
         * padding
         */
        public static final int standard_padding = 2131427469;
        /**
         * text size
         */
        public static final int text_size_lsp = 2131427479;
        public static final int text_size_mmsp = 2131427480;
        public static final int text_size_msp = 2131427481;
    }

    public static final class drawable {
        public static final int yys_arrow_back = 2130837773;
        public static final int yys_auth_phone = 2130837774;
        /**
         * 返回按钮正常背景
         */
        public static final int yys_btn_back_normal = 2130837775;
        /**
         * 返回按钮按压背景
         */
        public static final int yys_btn_back_press = 2130837776;
        public static final int yys_camerabtn = 2130837777;
        public static final int yys_cameraswitch = 2130837778;
        public static final int yys_capture = 2130837779;
        public static final int yys_corners_bg_refund_plan = 2130837780;
        public static final int yys_custom_toast_bg = 2130837781;
        public static final int yys_guohui = 2130837782;
        public static final int yys_ic_launcher_background = 2130837783;
        public static final int yys_load_pb_test = 2130837784;
        public static final int yys_load_progressbar = 2130837785;
        public static final int yys_rentou = 2130837786;
        public static final int yys_s = 2130837787;
        public static final int yys_scan_mask = 2130837788;
        /**
         * 标题
         */
        public static final int yys_title_back_icon = 2130837789;
        public static final int yys_title_back_icon_grey = 2130837790;
    }

    public static final class id {
        public static final int bottom_mask = 2131755362;
        public static final int btn_title_left_button = 2131755380;
        public static final int btn_title_right_button = 2131755382;
        public static final int btn_title_right_icon = 2131755381;
        public static final int bv_back = 2131755372;
        public static final int cancel_capture = 2131755364;
        public static final int cancel_capturet = 2131755365;
        public static final int camera_subtitle = 2131755370;
        public static final int camera_title = 2131755369;
        public static final int capture_containter = 2131755355;
        public static final int capture_crop_layout = 2131755359;
        public static final int capture_preview = 2131755356;
        public static final int caputureBtn = 2131755363;
        public static final int cordovaWebView = 2131755385;
        public static final int cordova_title = 2131755374;
        public static final int decode = 2131755022;
        public static final int decode_failed = 2131755023;
        public static final int decode_succeeded = 2131755024;
        public static final int divider_toolbar = 2131755378;
        public static final int error = 2131755384;
        public static final int finder_frame = 2131755360;
        public static final int fl_right = 2131755375;
        public static final int fl_web = 2131755383;
        public static final int iv_back = 2131755186;
        public static final int iv_cordova_rg = 2131755377;
        public static final int launch_product_query = 2131755032;
        public static final int ll_auth_title = 2131755379;
        public static final int ll_back = 2131755371;
        public static final int llyt_buttom = 2131755368;
        public static final int llyt_containcapture = 2131755358;
        public static final int loading = 2131755366;
        public static final int loading_progress = 2131755367;
        public static final int quit = 2131755037;
        public static final int restart_preview = 2131755038;
        public static final int return_scan_result = 2131755039;
        public static final int rl_bottom_mask = 2131755361;
        public static final int textview_cordova_back = 2131755373;
        public static final int title_bar = 2131755353;
        public static final int top_mask = 2131755357;
        public static final int tv_cordova_rg = 2131755376;
        public static final int webview_content = 2131755354;
    }

    public static final class layout {
        public static final int yys_activity_lib_entrance = 2130968678;
        public static final int yys_activity_ocr_card = 2130968679;
        public static final int yys_activity_ocr_person_capture = 2130968680;
        public static final int yys_common_title_bar = 2130968681;
        public static final int yys_layout_authentication_title = 2130968682;
        public static final int yys_webview_content = 2130968683;
        public static final int yys_webview_fragment_content = 2130968684;
    }

    public static final class mipmap {
        public static final int yys_icon = 2130903049;
    }

    public static final class string {
        public static final int activity_name = 2131296337;
        public static final int app_name = 2131296343;
        public static final int authentication_camera_photo = 2131296355;
        public static final int authentication_camera_photo_subtitle = 2131296356;
        public static final int authentication_camera_photo_title = 2131296357;
        public static final int authentication_photo_page = 2131296358;
        public static final int button_back = 2131296365;
        public static final int button_done = 2131296370;
        public static final int button_ok = 2131296375;
        public static final int cancel = 2131296277;
        public static final int card_photo_page = 2131296389;
        public static final int close = 2131296390;
        public static final int face_recognition = 2131296446;
        public static final int launcher_name = 2131296466;
        public static final int loan_lib_entrance = 2131296467;
        public static final int net_error = 2131296523;
        public static final int ok = 2131296285;
        public static final int package_name = 2131296528;
        /**
         * 权限相关
         */
        public static final int perm_audio = 2131296529;
        public static final int perm_camera = 2131296530;
        public static final int perm_contact = 2131296531;
        public static final int perm_location = 2131296532;
        public static final int perm_storage = 2131296533;
        public static final int perm_tip = 2131296534;
        public static final int permission_access_coarse_location_hint = 2131296535;
        public static final int permission_access_fine_location_hint = 2131296536;
        public static final int permission_call_phone_hint = 2131296537;
        public static final int permission_camera_hint = 2131296538;
        public static final int permission_get_accounts_hint = 2131296539;
        public static final int permission_read_external_hint = 2131296540;
        public static final int permission_read_phone_hint = 2131296541;
        public static final int permission_recode_audio_hint = 2131296542;
        public static final int permission_white_external_hint = 2131296543;
        public static final int td_need_flag = 2131296612;
        public static final int tips = 2131296613;
        public static final int to_settings = 2131296616;
    }

    public static final class style {
        public static final int FullScreem = 2131362018;
        public static final int diy = 2131362175;
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a Back.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #Back_back_color com.fintech.h5container:back_color}</code></td><td></td></tr>
         * </table>
         *
         * @see #Back_back_color
         */
        public static final int[] Back = {
                2130772201
        };

        /**
         * Index of the back_color attribute in the {@link #Back} array.
         *
         * @attr com.fintech.h5container:back_color
         * @see #Back
         */
        public static final int Back_back_color = 0;

        /**
         * Attributes that can be used with a FinderFrame.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FinderFrame_ff_line_color com.fintech.h5container:ff_line_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #FinderFrame_ff_line_length com.fintech.h5container:ff_line_length}</code></td><td></td></tr>
         * <tr><td><code>{@link #FinderFrame_ff_line_width com.fintech.h5container:ff_line_width}</code></td><td></td></tr>
         * </table>
         *
         * @see #FinderFrame_ff_line_color
         * @see #FinderFrame_ff_line_length
         * @see #FinderFrame_ff_line_width
         */
        public static final int[] FinderFrame = {
                2130772221, 2130772222, 2130772223
        };

        /**
         * Index of the ff_line_color attribute in the {@link #FinderFrame} array.
         *
         * @attr com.fintech.h5container:ff_line_color
         * @see #FinderFrame
         */
        public static final int FinderFrame_ff_line_color = 2;

        /**
         * Index of the ff_line_length attribute in the {@link #FinderFrame} array.
         *
         * @attr com.fintech.h5container:ff_line_length
         * @see #FinderFrame
         */
        public static final int FinderFrame_ff_line_length = 1;

        /**
         * Index of the ff_line_width attribute in the {@link #FinderFrame} array.
         *
         * @attr com.fintech.h5container:ff_line_width
         * @see #FinderFrame
         */
        public static final int FinderFrame_ff_line_width = 0;

        /**
         * Attributes that can be used with a ImgTextBtn.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #ImgTextBtn_ImgDraw com.fintech.h5container:ImgDraw}</code></td><td></td></tr>
         * <tr><td><code>{@link #ImgTextBtn_ImgDrawHeight com.fintech.h5container:ImgDrawHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #ImgTextBtn_ImgDrawMaxHeight com.fintech.h5container:ImgDrawMaxHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #ImgTextBtn_ImgDrawMaxWidth com.fintech.h5container:ImgDrawMaxWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #ImgTextBtn_ImgDrawMinHeight com.fintech.h5container:ImgDrawMinHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #ImgTextBtn_ImgDrawMinWidth com.fintech.h5container:ImgDrawMinWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #ImgTextBtn_ImgDrawWidth com.fintech.h5container:ImgDrawWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #ImgTextBtn_TVText com.fintech.h5container:TVText}</code></td><td></td></tr>
         * <tr><td><code>{@link #ImgTextBtn_TVTextColor com.fintech.h5container:TVTextColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #ImgTextBtn_TVTextSize com.fintech.h5container:TVTextSize}</code></td><td></td></tr>
         * </table>
         *
         * @see #ImgTextBtn_ImgDraw
         * @see #ImgTextBtn_ImgDrawHeight
         * @see #ImgTextBtn_ImgDrawMaxHeight
         * @see #ImgTextBtn_ImgDrawMaxWidth
         * @see #ImgTextBtn_ImgDrawMinHeight
         * @see #ImgTextBtn_ImgDrawMinWidth
         * @see #ImgTextBtn_ImgDrawWidth
         * @see #ImgTextBtn_TVText
         * @see #ImgTextBtn_TVTextColor
         * @see #ImgTextBtn_TVTextSize
         */
        public static final int[] ImgTextBtn = {
                2130772233, 2130772234, 2130772235, 2130772236,
                2130772237, 2130772238, 2130772239, 2130772240,
                2130772241, 2130772242
        };

        /**
         * Index of the ImgDraw attribute in the {@link #ImgTextBtn} array.
         *
         * @attr com.fintech.h5container:ImgDraw
         * @see #ImgTextBtn
         */
        public static final int ImgTextBtn_ImgDraw = 0;

        /**
         * Index of the ImgDrawHeight attribute in the {@link #ImgTextBtn} array.
         *
         * @attr com.fintech.h5container:ImgDrawHeight
         * @see #ImgTextBtn
         */
        public static final int ImgTextBtn_ImgDrawHeight = 2;

        /**
         * Index of the ImgDrawMaxHeight attribute in the {@link #ImgTextBtn} array.
         *
         * @attr com.fintech.h5container:ImgDrawMaxHeight
         * @see #ImgTextBtn
         */
        public static final int ImgTextBtn_ImgDrawMaxHeight = 6;

        /**
         * Index of the ImgDrawMaxWidth attribute in the {@link #ImgTextBtn} array.
         *
         * @attr com.fintech.h5container:ImgDrawMaxWidth
         * @see #ImgTextBtn
         */
        public static final int ImgTextBtn_ImgDrawMaxWidth = 5;

        /**
         * Index of the ImgDrawMinHeight attribute in the {@link #ImgTextBtn} array.
         *
         * @attr com.fintech.h5container:ImgDrawMinHeight
         * @see #ImgTextBtn
         */
        public static final int ImgTextBtn_ImgDrawMinHeight = 4;

        /**
         * Index of the ImgDrawMinWidth attribute in the {@link #ImgTextBtn} array.
         *
         * @attr com.fintech.h5container:ImgDrawMinWidth
         * @see #ImgTextBtn
         */
        public static final int ImgTextBtn_ImgDrawMinWidth = 3;

        /**
         * Index of the ImgDrawWidth attribute in the {@link #ImgTextBtn} array.
         *
         * @attr com.fintech.h5container:ImgDrawWidth
         * @see #ImgTextBtn
         */
        public static final int ImgTextBtn_ImgDrawWidth = 1;

        /**
         * Index of the TVText attribute in the {@link #ImgTextBtn} array.
         *
         * @attr com.fintech.h5container:TVText
         * @see #ImgTextBtn
         */
        public static final int ImgTextBtn_TVText = 7;

        /**
         * Index of the TVTextColor attribute in the {@link #ImgTextBtn} array.
         *
         * @attr com.fintech.h5container:TVTextColor
         * @see #ImgTextBtn
         */
        public static final int ImgTextBtn_TVTextColor = 9;

        /**
         * Index of the TVTextSize attribute in the {@link #ImgTextBtn} array.
         *
         * @attr com.fintech.h5container:TVTextSize
         * @see #ImgTextBtn
         */
        public static final int ImgTextBtn_TVTextSize = 8;
    }

    public static final class xml {
        public static final int provider_paths = 2131165188;
        public static final int yys_config_container = 2131165189;
    }
}
