/*
 * Gathers the string keys, status values, module codes, date patterns and numeric codes that the
 * app's parts share, as static fields in one class with no methods. The final fields with literal
 * values are compile-time constants, so they are copied into the code that reads them. Reading any
 * of the non-final fields goes through the class itself and runs its static initialization the
 * first time. That initialization also builds EXT_STORAGE_MAPLE_PATH from the external storage
 * root and ConciergeMobile.getInstance(), so the path depends on what that call returns at that
 * moment.
 */
package com.alnorel.mobileconcierge;

import android.os.Environment;

import com.alnorel.mobileconcierge.app.ConciergeMobile;

/**
 * This class holds all global constants useful for the app.
 */
public class GlobalVar {
    // secret read/write key
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    public static final String STR_SECRET = "secret";


    // payment gateway info
    public static final String MID = "MID";
    public static final String ORDER_ID = "ORDER_ID";
    /**
     * Where a name and its value differ, as CUSTOMER_ID holding CUST_ID and TAX_AMOUNT holding
     * TXN_AMOUNT, the value is the text that any map built with these constants will contain.
     */
    public static final String CUSTOMER_ID = "CUST_ID";
    public static final String INDUSTRY_TYPE_ID = "INDUSTRY_TYPE_ID";
    public static final String CHANNEL_ID = "CHANNEL_ID";
    public static final String TAX_AMOUNT = "TXN_AMOUNT";
    public static final String CALLBACK_URL = "CALLBACK_URL";
    public static final String CHECKSUMHASH = "CHECKSUMHASH";

    // Loyalty request type
    public static final String LOYALTY_TYPE_REDEEM = "REDEEM";
    public static final String LOYALTY_TYPE_JOINED = "JOINED";
    public static final String LOYALTY_TYPE_UPGRADE = "UPGRADE";
    public static final String LOYALTY_TYPE_DOWNGRADE = "DOWNGRADE";
    public static final String LOYALTY_TYPE_RETAIN = "RETAIN";
    public static final String LOYALTY_TYPE_ADD = "ADD";
    public static final String LOYALTY_TYPE_REMOVE = "REMOVE";

    // Service Request Status
    public static final String REQUEST_REQUESTED = "REQUESTED";
    /**
     * The two cancelled states are separate strings, so a check for any cancellation has to test
     * both ADMIN_CANCELLED and USER_CANCELLED.
     */
    public static final String REQUEST_CONFIRMED = "CONFIRMED";
    public static final String REQUEST_DISPATCHED = "DISPATCHED";
    public static final String REQUEST_DELIVERED = "DELIVERED";
    public static final String REQUEST_ADMIN_CANCELLED = "ADMIN_CANCELLED";
    public static final String REQUEST_USER_CANCELLED = "USER_CANCELLED";
    public static final String REQUEST_COMPLETED = "COMPLETED";

    // Voucher Status
    public static final String VOUCHER_REDEEMED = "USED";
    /**
     * VOUCHER_REDEEMED above holds USED rather than REDEEMED, so a redeemed status has to be
     * compared against USED.
     */
    public static final String VOUCHER_EXPIRED = "EXPIRED";
    public static final String VOUCHER_CANCELLED = "CANCELLED";

    // ID Verification Status
    public static final String ID_VERIFIED = "VERIFIED";
    public static final String ID_PENDING = "PENDING";
    public static final String ID_REJECTED = "REJECTED";

    public static final String CHAT_SERVER_URL = "https://chat-server.example/";
    public static final String OFFER_TYPE_ACTION = "action";
    public static final String OFFER_TYPE_FORM = "form";
    public static final String OFFER_TYPE_INFO = "info";

    /**
     * Notification types and offer types share the strings action and info, so a value alone does
     * not tell which of the two sets it belongs to.
     */
    public static final String NOTIFICATION_ACTION = "action";
    public static final String NOTIFICATION_OFFER = "offer";
    public static final String NOTIFICATION_INFO = "info";
    public static final String NOTIFICATION_VOUCHER = "voucher";
    /**
     * This field and the ones below that lack final are not compile-time constants, so every read
     * goes through this class, and any code can reassign them.
     */
    public static String NOTIFICATION = "notification";

    public static String MODULE_KEY = "module";
    public static String MODULE_OBJECT = "module_object";
    public static String MODULE_JSON_KEY = "module_json";

    public static String DESTINATION_CATEGORY_KEY = "destination_category";
    public static String DESTINATION_LOCATION_CAB_BOOK_KEY = "destination_location_cab";

    /**
     * Computed once during class initialization by joining the external storage root, a hidden
     * .appdata folder, the organization name and media. A later change to the organization name
     * does not alter it unless the field is reassigned.
     */
    public static String EXT_STORAGE_MAPLE_PATH = Environment.getExternalStorageDirectory() + "/.appdata/" + ConciergeMobile.getInstance().getOrganizationName() + "/media/";

    public static String SLOTS_LIST = "slots_list";

    public static String TIERS_LIST = "tiers_list";
    public static String TIER_ID = "tier_id";
    public static String TIER = "tier";
    public static String POINTS = "points";

    public static String RESPONSE_MESSAGE = "response_message";

    public static String IMAGES = "images";

    public static String ORGANIZATION = "organisation";

    public static String MODULE_LIST = "module_list";
    public static String SOURCE = "source";

    public static String OPTION_VAR = "media_option";
    /**
     * Distinct codes 1, 2 and 3 for gallery, video and document; OPTION_VAR holds a key name, not
     * one of these codes.
     */
    public static int OPTION_GALLERY = 1;
    public static int OPTION_VIDEO = 2;
    public static int OPTION_DOCUMENT = 3;

    /**
     * Two independent pairs: the discount kind (percentage or value) and the discount level
     * (product or order).
     */
    public static String DISCOUNT_PERCENT = "percentage";
    public static String DISCOUNT_VALUE = "value";
    public static String DISCOUNT_LEVEL_PRODUCT = "product";
    public static String DISCOUNT_LEVEL_ORDER = "order";


    public static String ORG_USER_PREFERENCE = "organisation_user_preference";

    public static String CHECK_IN_PREFERENCE = "check_in_preference";

    // --------------- User Profile constants
    public static String USER_NAME = "user_name";
    public static String USER_EMAIL = "user_email";
    public static String USER_EMAIL_VERIFIED = "user_email_verified";
    public static String USER_COUNTRY_CODE = "user_country_code";
    public static String USER_PHONE = "user_phone";
    public static String USER_PHONE_VERIFIED = "user_phone_verified";
    public static String USER_DELIVERY_ADDRESS = "user_delivery_address";
    public static String USER_PHOTO = "user_photo";
    public static String USER_GUESTS = "user_guests";
    public static String USER_CHECK_IN_TIME = "user_check_in_time";

    public static String USER_PHOTO_ID = "user_photo_id";
    public static String USER_PHOTO_ID_TYPE = "user_photo_id_type";
    public static String USER_PHOTO_ID_FORMAT = "user_photo_id_format";
    public static String USER_PHOTO_ID_STATUS = "user_photo_id_status";

    public static String USER_LOYALTY_POINTS = "user_loyalty_points";
    public static String USER_REFERRAL_CODE = "user_referral_code";
    public static String USER_TIER_ID = "user_tier_id";
    public static String USER_TIER_EXPIRY = "user_tier_expiry";
    public static String USER_LATEST_TIER_NOTIFICATION = "user_tier_notification";

    /**
     * ORG_TOKEN and ORGANIZATION_TOKEN below hold the same string, so a lookup through either one
     * reaches the same entry.
     */
    public static String ORG_TOKEN = "organizationtoken";
    public static String ORG_COLOR = "theme_color";
    public static String ORG_ID = "organization_id";
    public static String ORG_NAME = "organization_name";
    public static String ORG_ADDRESS = "organization_address";
    public static String ORG_CAB_BOOKING = "cab_booking";
    public static String ORG_LATITUDE = "org_latitude";
    public static String ORG_LONGITUDE = "org_longitude";
    public static String ORG_LOGO = "organizationlogo";
    public static String ORG_LOYALTY_NAME = "org_loyalty";
    public static String ORG_SHORT_CODE = "org_share_code";
    public static String ORG_LOYALTY_REFERRAL_POINTS = "org_referral_points";
    public static String ORG_LOYALTY_SIGN_UP_POINTS = "org_sign_up_points";

    public static String ORG_IS_TOKEN_SHAREABLE = "is_token_shareable";
    public static String ORG_IS_LOYALTY_ENABLED = "is_loyalty_enabled";
    public static String ORG_IS_MEMBERSHIP_ENABLED = "is_membership_enabled";

    public static String VAR_IS_USER_CHECKED_IN = "user_check_in_status";

    public static String IS_WELCOME = "is_welcome";

    public static String HISTORY_LAST_SYNC_TIME = "history_last_sync_time";
    public static String LOYALTY_LAST_SYNC_TIME = "loyalty_last_sync_time";
    public static String USER_STATUS_CHANGED = "user_status_changed";

    public static String VAR_IS_USER_LOGGED_IN = "user_login_status";
    public static String VAR_SKIPPED_LOGIN = "skipped_login";
    public static String VAR_USER_ROOM_NUM = "user_room";

    public static String ORGANIZATION_TOKEN = "organizationtoken";
    public static String TOKEN = "token";
    public static String USER_TOKEN = "usertoken";
    public static String VAR_REGISTRATION_ID = "regId";
    public static String VAR_GYM_BROCHURE_NAME = "gym_brochure";
    public static String VAR_HOTEL_BROCHURE_NAME = "hotel_brochure";

    /**
     * Android hands this request code back in the permission result callback so the caller can
     * match it; 1001 fits in the 16-bit range that Activity request codes allow.
     */
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1001;

    public static final String VAR_LNG = "lng";
    public static final String VAR_LAT = "lat";
    public static final String VAR_LOCATION = "location";
    public static String VAR_TYPE = "type";
    public static String VAR_AMOUNT = "amount";
    public static String VAR_REQUEST_ID = "request_id";

    // Date and time formats
    public static String FULL_MONTH_DATE_FORMAT = "dd MMMM yyyy";
    public static String UI_DATE_FORMAT = "dd MMM yyyy";
    /**
     * This and ISO_DATE_FORMAT are package-private, so they are visible only inside
     * com.alnorel.mobileconcierge.
     */
    static String DAY_MONTH_FORMAT = "dd MMM";
    static String ISO_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * HH is the 24-hour hour, unlike TIME_FORMAT below, which uses the 12-hour hh with an AM/PM
     * marker.
     */
    public static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static String DATE_TIME_SECOND_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * The quoted 'at' is printed literally; h is the 12-hour hour without a leading zero, and a
     * adds the AM/PM marker.
     */
    public static String EXTENSIVE_DATE_TIME_FORMAT = "EEE, d MMM yyyy 'at' h:mm a";
    public static String TIME_FORMAT = "hh:mm aa";
    public static String WEATHER_FORECAST_SELECTION_TIME = "12:00:00";

    public static String STR_DESCRIPTION = "description";

    public static String PDF_FILE_EXTENSION = ".pdf";
    public static String TYPE_RATING = "rateable";

    public static final String PHONE = "phone";
    public static final String EMAIL = "EMAIL";
    public static final String MOBILE_NO = "MOBILE_NO";
    public static final String DASHBOARD_ICON = "ICON";
    public static final String DASHBOARD_IMAGE = "IMAGE";
    /**
     * Every MOD_ value is distinct. Several are shortened rather than matching the field name, for
     * example MOD_GYMNASIUM holding GYM and MOD_OFFERS_N_PROMOTIONS holding OFFERS.
     */
    public static final String MOD_WEATHER = "WEATHER";
    public static final String MOD_AMENITIES = "AMENITIES";
    public static final String MOD_SPA = "SPA";
    public static final String MOD_GYMNASIUM = "GYM";
    public static final String MOD_ORDER_FOOD = "ORDER";
    public static final String MOD_NEARBY_EVENTS = "EVENTS";
    public static final String MOD_CONFERENCE_ROOM = "CONFERENCE";
    public static final String MOD_OFFERS_N_PROMOTIONS = "OFFERS";
    public static final String MOD_CONVENTION = "CONVENTION";
    public static final String MOD_TABLE_BOOK = "TABLE";
    public static final String MOD_CAB = "CAB";
    public static final String MOD_DESTINATION_GUIDE = "DESTINATION";
    public static final String MOD_HOTEL_FEEDBACK = "FEEDBACK";
    public static final String MOD_HOTEL_INFORMATION = "HOTEL_INFORMATION";
    public static final String MOD_ROOM_INFORMATION = "ROOM_INFORMATION";
    public static final String MOD_LOYALTY = "LOYALTY";
    public static final String MOD_ROOM_SERVICE = "ROOM_SERVICE";
    public static final String MOD_HOUSEKEEPING = "HOUSEKEEPING";
    public static final String MOD_CHAT = "CHAT";
    public static final String MOD_TITLE = "module_title";
    public static final String ERROR = "error";
    public static final String SUCCESS = "success";
    public static final String PLACE_ID = "place_id";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String UNIQUE_ID = "unique_id";

    public static final String IMG_PROFILE = "profile_image";
    public static final String LOYALTY_POINTS_JSON = "loyaltyPointsJson";
    public static final String HISTORY_JSON = "historyJson";
    public static final String LOYALTY_TIERS_JSON = "loyaltyTiersJson";
    public static final String ORGANIZATION_JSON = "organizationJson";
    public static final String OTP = "otp";
    /**
     * Both parts are constants, so the whole topic name is fixed at compile time from the prefix
     * and BuildConfig.OTP_ORGANIZATION_TOKEN.
     */
    public static final String FIREBASE_TOPIC = "organisation_" + BuildConfig.OTP_ORGANIZATION_TOKEN;
    public static final String FCM_ID = "fcm_id";
    public static final String LAST_SYNC = "last_sync";
    public static final String CHECK_IN = "checkin";
    public static final String CHECK_OUT = "checkout";
    public static final String SIGNINGUP = "SIGN_UP";
    public static final String WEBSITE = "WEBSITE";
    public static final String FACEBOOK = "FACEBOOK";
    public static final String GOOGLE = "GOOGLE";

    /**
     * These three ids are distinct, so notifications posted under them stay apart; Android
     * replaces a shown notification when a new one is posted with the same id.
     */
    public static final int NOTIFICATION_ID = 16;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 17;
    public static final int NOTIFICATION_ID_CHAT = 18;

    /**
     * Mixed-case Delivered and Pending differ from the uppercase REQUEST_DELIVERED and ID_PENDING,
     * and equals() treats them as different strings.
     */
    public static String DELIVERED = "Delivered";
    public static String PENDING = "Pending";
}
