/*
 * Groups the compile-time constants shared across the loan package: preference keys and names,
 * default colour strings, two service URLs, gender and permission labels, and integer codes. Every
 * int code in this class has a different value from the others.
 */
package com.gallarix.auditsdk.loan.constant;

import com.fintech.h5container.utils.NoProguard;

/**
 * 产品内常用的常量定义
 */
public class LoanConstants implements NoProguard {

    /**
     * The value is the same text as the constant's own name.
     */
    public static final String WRITE_EXTERNAL_STORAGE = "WRITE_EXTERNAL_STORAGE";

    /**
     * 权限请求码。
     */
    public static final int PHONE_STATE_PERMISSION_REQUEST_CODE = 100;

    /**
     * These are key strings whose values follow the constant names in lower case.
     */
    public static final String LOAN_TITLE_COLOR = "loan_title_color";
    public static final String LOAN_TITLEBAR_COLOR = "loan_titlebar_color";
    public static final String QHZX_SP_NAME = "qhzx_loan";
    public static final String QHZX_LOAN_SP_VERSION = "qhzx_loan_sp_version";
    /**
     * Both defaults are six-digit hex colour strings with a leading '#'.
     */
    public static final String TITLE_COLOR_DEFAULT = "#FFFFFE";//标题默认颜色
    public static final String TITLEBAR_COLOR_DEFAULT = "#CEA667";//标题栏默认颜色

    /**
     * This value is URL_PATH followed by a path, so a change of host or port has to be made in
     * both constants.
     */
    public static final String UPLOAD_VIDEO = "http://loan-apply.example:10003/p2pp_apply/channel/uploadVideo";

    /**
     * The base address is given without a trailing slash.
     */
    public static final String URL_PATH = "http://loan-apply.example:10003";
    /**
     * A version kept as a string, not as an int.
     */
    public static final String QHZX_LOAN_VERSION = "101";
    public static final String STRATEGY_EAUTH_TYPE = "STRATEGY_EAUTH";
    /**
     * Single-letter codes, "M" for male and "F" for female.
     */
    public static final String WEB_MALE = "M";
    public static final String WEB_FEMALE = "F";

    /**
     * Short permission labels that are separate from the Android manifest permission names.
     */
    public static final String PERMISSION_CONTACTS = "CONTACTS";
    public static final String PERMISSION_CAMERA = "CAMERA";
    public static final String PERMISSION_AUDIO = "AUDIO";
    public static final String PERMISSION_STORAGE = "STORAGE";//读写
    /**
     * Unlike the others, this value differs from its constant name: it is "COARSE_LOCATION", not
     * "LOCATION".
     */
    public static final String PERMISSION_LOCATION = "COARSE_LOCATION";

    /**
     * Key under which a list of saved codes is stored.
     */
    public static final String QR_CODE_LIST = "qr_code_list";//保存的二维码列表

    /**
     * A fixed mock-server address with its path included.
     */
    public static final String ENTRANCE_DATA = "http://mock-server.example/mock/5b90936ad18b20518406203c/smartSDK/MicroExpressionParams";

    //人脸请求
    public static final int FACE_RECOGNITION = 30;

    // 三象模型人脸
    public static final int FACE_RECOGNITION_FORSANXIANG = 90;

    //录屏
    public static final int RECORD_VIDEO = 70;

    // 三象模型录屏
    public static final int RECORD_VIDEO_FORSANXIANG = 91;


    //上传录屏传参
    public static final int RECORD_VIDEO_SMARTQA = 92;

    //点击录屏后，微表情启动
    public static final int START_MICRO = 93;

    //获取人脸照片
    public static final int FETCH_FACE = 10;

    //获取身份证照片
    public static final int FETCH_CARD = 40;

    //面审  AIO_INTERVIEW
    public static final int AIO_INTERVIEW = 60;

    //选择联系人
    public static final int CONTACTS = 20;
    /**
     * At 16061, this code lies far above the two-digit codes around it, so it cannot collide with
     * them.
     */
    public static final int SETTINGS_REQ_CODE = 16061;//系统设置
    //上传照片
    public static final int CHOOSE_PHOTO = 50;
    //播放视频
    public static final int PLAY_VIDEO = 80;
}
