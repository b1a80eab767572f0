/*
 * Holds app-wide settings in static fields. These cover the server base address, endpoint URLs,
 * storage paths and image compression levels, plus request parameter names and mutable values that
 * screens read and write to share state, such as ids and menu or access flags. BASE_IP is read
 * once from the "edmc.base_ip" system property when the class initialises, and every URL constant
 * is built from it at that moment. Reassigning BASE_IP or BASE_URL later therefore changes none of
 * the final URLs. Endpoints meant for query parameters end in "?" or "option=", so callers append
 * pairs directly.
 */
package com.velvirio.edmc;

public class Config {
    /**
     * Falls back to the built-in default when the property is unset. The value must end with "/",
     * because "emcp/android/" is appended with no separator.
     */
    public static String BASE_IP = System.getProperty("edmc.base_ip", "http://203.0.113.10:8080/");
    /**
     * For a base of "X/", this yields "X/emcp/android/", the prefix of every endpoint below.
     */
    public static String BASE_URL = BASE_IP+ "emcp/android/";
    /**
     * Relative to BASE_URL; the ".." step leaves the android folder. CommentListAdapter places
     * photo paths after it.
     */
    public static String APP_STORAGE_REDIRECTION = "../storage/app/public/";
    /**
     * This and the next two are subfolders under the storage path, each ending with "/" so file
     * names can be appended directly.
     */
    public static String APP_USER_PHOTO_DIR = "user/photo/";
    public static String APP_POST_IMG_DIR = "user/post/img/";
    public static String APP_PRE_REGISTRATION_PHOTO_DIR = "client/pre_photo/";
    /**
     * Starts with "/" and has no trailing slash.
     */
    public static String APP_TEMP_DIR_AT_DEVICE = "/emcp" ;

    /**
     * Percentages on a 0–100 scale: camera images use 100 and gallery images 50.
     */
    public static Integer APP_CAMERA_IMAGE_COMPRESS_PERCENTAGE = 100;
    public static Integer APP_GALLERY_IMAGE_COMPRESS_PERCENTAGE = 50;
    //Register
    public static final String URL_REGISTER_USER = BASE_URL +"userRegister.php";
    /**
     * Endpoints without a trailing "?" take no query string built by appending.
     */
    public static final String URL_LOGIN_USER = BASE_URL +"userLogin.php";
    public static final String URL_GET_TOKEN = BASE_URL +"getToken.php";
    public static final String URL_LOGOUT_USER = BASE_URL +"userLogout.php";
    public static final String URL_VERIFICATION_USER = BASE_URL +"userVerification.php";
    public static final String URL_CHANGE_PASSWORD_USER = BASE_URL +"userChangePassword.php";
    public static final String URL_FORGET_PASSWORD_USER = BASE_URL +"userForgetPassword.php";
    public static final String URL_GET_USER_PROFILE = BASE_URL +"getUserProfile.php";
    public static final String URL_GET_USER_APP_OPERATION = BASE_URL +"getUserAppOperation.php";
    public static final String URL_CHANGE_NOTIFICATION_STATUS = BASE_URL +"notificationStatusChange.php";
    /**
     * This and the other "?"-terminated URLs get parameters appended straight after, as the list
     * activities do with "login_id=…&password=…".
     */
    public static final String URL_GET_USER_ALL = BASE_URL +"getUserAll.php?";
    public static final String URL_GET_NOTIFICATION_ALL = BASE_URL +"getNotificationAll.php?";
    public static final String URL_GET_INTRODUCER = BASE_URL +"getIntroducer.php?";
    public static final String URL_GET_PRE_REGISTRATION_ALL = BASE_URL +"getPreRegistrationAll.php?";
    public static final String URL_GET_POST_ALL = BASE_URL +"getPostAll.php?";
    public static final String URL_GET_MEDICAL_RESULT_ALL = BASE_URL +"getMedicalResultAll.php?";
    /**
     * Despite the constant's name, this resolves to getIntroducerOfRepresentative.php.
     */
    public static final String URL_GET_INTRODUCER_ALL = BASE_URL +"getIntroducerOfRepresentative.php?";
    public static final String URL_GET_MEDICAL_RESULT_INDIVIDUAL = BASE_URL +"getMedicalResultIndividual.php?";
    public static final String URL_GET_PRE_REGISTRATION_INDIVIDUAL = BASE_URL +"getPreRegistrationIndividual.php?";
    public static final String URL_GET_Post_INDIVIDUAL = BASE_URL +"getPostIndividual.php?";
    public static final String URL_GET_ACCOUNT_TRANSACTION_ALL = BASE_URL +"getAccountTransactionAll.php?";

    public static final String URL_UPDATE_USER = BASE_URL +"userUpdate.php";
    public static final String URL_UPLOAD_USER_PHOTO = BASE_URL +"uploadUserPhoto.php";
    public static final String URL_UPLOAD_PRE_REGISTER_PHOTO = BASE_URL +"uploadPreRegisterPhoto.php";
    public static final String URL_UPLOAD_POST_PHOTO = BASE_URL +"uploadPostPhoto.php";

    public static final String URL_GET_COUNTRY_ALL = BASE_URL +"getCountryAll.php";
    public static final String URL_GET_PACKAGE_ALL = BASE_URL +"getPackageAll.php";
    public static final String URL_GET_NOTIFICATION_COUNT = BASE_URL +"getNotificationCount.php";
    public static final String URL_POST_PRE_REGISTRATION = BASE_URL +"postPreRegistration.php";
    public static final String URL_POST_POST = BASE_URL +"postPost.php";
    public static final String URL_POST_POST_STATUS = BASE_URL +"postPostStatus.php";
    public static final String URL_REACT_POST = BASE_URL +"reactPost.php";
    public static final String URL_COMMENT_POST = BASE_URL +"postComment.php";
    public static final String URL_GET_COMMENT_ALL = BASE_URL +"getCommentAll.php?";

    /**
     * Boxed Booleans that start false; being static and non-final, any screen can flip them for
     * the others to read.
     */
    public static Boolean NOTIFICATION_COUNT = false;
    public static Boolean NOTIFICATION_USER = false;
    public static String KEY_NOTIFICATION_TYPE ;
    /**
     * Starts at 0 until assigned.
     */
    public static int record_count ;
    /**
     * The final KEY_ constants are request parameter names. The non-final ones are values that
     * stay null until some screen assigns them.
     */
    public static final String KEY_ID = "id";
    public static String KEY_TAG_LOG_IN_ID;
    public static String KEY_TAG_USER_PASSWORD;
    public static String KEY_TAG_INTRODUCER;
    public static String KEY_TAG_VALUE;
    /**
     * CommentListActivity reads this as the post_id of the comments it loads.
     */
    public static String KEY_PASS;
    public static String KEY_PASS_EXT_1;
    public static String ID_PASS;
    public static final String KEY_USER_ID ="user_id";

    public static final String KEY_LOGIN_ID = "login_id";
    public static String KEY_USER_ID_VALUE;
    public static final String KEY_STATUS = "status";
    public static String KEY_STATUS_VALUE;
    public static String KEY_USER_TYPE_VALUE;
    public static final String KEY_POST_ID = "post_id";
    public static final String KEY_POST = "post";
    public static final String KEY_CHECK_IN = "check_in";
    public static final String KEY_FILE_HEIGHT = "file_height";
    public static final String KEY_FILE_WIDTH = "file_width";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";

    public static final String KEY_NAME = "name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_PHOTO = "photo";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_RECORD_DESCRIPTION = "recorddescription";
    public static final String KEY_DOB = "dob";
    public static final String KEY_GROUP = "group";
    public static final String KEY_NUMBER_NAME = "number_name";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_INTRODUCER = "introducer";
    public static final String KEY_PASSPORT = "passport";
    public static final String KEY_COMMENTS = "comments";
    public static final String KEY_PROFILE_LOGIN_ID = "profile_login_id";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_CURRENT_PASSWORD = "currentpassword";
    public static final String KEY_NEW_PASSWORD = "newpassword";
    public static final String KEY_CONFIRM_PASSWORD = "confirmpassword";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TRACKING_NUMBER = "tracking_number";
    public static final String KEY_OTP = "otp";
    public static final String KEY_VALUE = "value";

    /**
     * Each flag starts as the string "No" and keeps it until assigned; these are Strings, not
     * booleans.
     */
    public static String mnu_personal_profile ="No";
    public static String mnu_pre_registration  ="No";
    public static String mnu_medical_result="No";
    public static String mnu_transaction="No";
    public static String mnu_location="No";
    public static String mnu_message="No";
    public static String mnu_promotion="No";
    public static String mnu_user="No";
    public static String mnu_terms_condition="No";
    public static String mnu_help="No";
    public static String mnu_share="No";
    public static String access_create_post="No";
    public static String access_react_post="No";
    public static String access_comment_post="No";
    public static String access_create_pre_registration="No";
    public static String view_badge_layout="No";

    /**
     * Ends with "option=", so the caller appends only the option value.
     */
    public static final String URL_GET_OPTION_VALUE = BASE_URL +"getOptionValue.php?option=";
    public static final String URL_GET_OPTION_GROUP = BASE_URL +"getOptionGroup.php";
    public static final String URL_POST_LOCATION = BASE_URL +"postLocation.php";
    /**
     * Name of the JSON field that holds a result array.
     */
    public static final String TAG_JSON_ARRAY = "result";
}
