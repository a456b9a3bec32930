/*
 * Holds app-wide settings as public static fields: font asset file names, dialog title, preference
 * file name, timeouts, picker bounds, image sizes, server and web page addresses, and payment
 * amounts. Only the two font names are final. Any class can reassign every other field at run
 * time, so comeBack (false at start) and tempMyID (empty at start) act as process-wide state
 * shared across screens.
 */
package kr.co.bradevan.waitnumberstorem.common;

public class CommonConstant {
    /**
     * Both values are asset file names with the .otf extension, not font family names.
     */
    public static final String NanumGothic = "NanumGothic.otf";			//기본 폰트
    public static final String NanumGothicBold = "NanumGothicBold.otf";	//굵은 폰트

    public static String alertTitle = "My Turn";
    public static String packageNames = "kr.co.bradevan.waitnumberstorem.activity";
    public static String prefName = "WaitNumStorePref";

    public static int TAB_HEIGHT = 70;
    public static Boolean comeBack = false;
    public static String tempMyID = "";

    public static int serverConnectTimeOut = 15000;
    public static int webPageLoadingMaxTime = 15000;

    public static int numberPickerMinValue = 1;
    public static int numberPickerMaxValue = 999;

    public static int EVENT_IMAGE_SIZE_BIG = 800;
    public static int EVENT_IMAGE_SIZE_SMALL = 600;

    /**
     * The REST base address sits on a different host from the page, upload and payment addresses
     * below.
     */
    public static String serverNames = "http://waiting.provider.example/waitingRest";

    //프로필 사진
    public static String imgDomain = "http://www.provider.example/upload/profile/";
    public static String imgThumDomain = "http://www.provider.example/upload/thumb/";
    public static String eventImgDomain = "http://www.provider.example/push/";
    public static String eventThumbImgDomain = "http://www.provider.example/pushThumb/";

    //WEBVIEW TERM PAGE
    public static String privacyPolicyURL = "http://www.provider.example/mWaitNumberPrivacy.do";
    public static String merchantRegisterURL = "http://www.provider.example/mWaitNumberSignUp.do";
    public static String termsPolicyURL1 = "http://www.provider.example/mWaitNumberTerms.do";
    public static String termsPolicyURL2 = "http://www.provider.example/mWaitNumberPrivacy.do";
    public static String qnaURL = "http://www.provider.example/mWaitNumberFaq.do";
    public static String adDayveURL = "http://partner.example/mi.do";
    public static String adCarrotURL = "http://www.provider.example/mi.do";

    //결제관련 URL
    public static String paymentRequestURL = "http://www.provider.example/common/payment/SetMobilePayParamRequest.jsp";
    public static String paymentResultURL = "http://www.provider.example/common/payment/GetMobilePayParamResult.jsp";
    public static String paymentBackURL = "http://www.provider.example/common/payment/close.jsp";
    public static String paymentNotiURL = "http://www.provider.example/notiPaymentResult.do";

    //결제금액
    public static String paymentAmtForOptionA = "1056000";
    public static String paymentAmtForOptionB = "1584000";
}
