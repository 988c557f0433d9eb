/*
 * Builds endpoint URL strings by plain concatenation, with no state beyond the base URL. Backend
 * URLs start from SERVER_URL and add either a literal path or a string resource resolved through
 * the Context passed in; some of those resources are lowercased first. Third-party URLs for place
 * search, photos, time zones, weather and events are assembled from fixed hosts plus caller
 * values. Their keys are read from resources through ConciergeMobile.getInstance(). No argument is
 * URL-encoded here, so callers must pass text that is already safe to place in a query.
 */
package com.alnorel.mobileconcierge;

import android.content.Context;

import com.alnorel.mobileconcierge.app.ConciergeMobile;

/**
 * This class will be used for returning API urls used in the app
 */
public class UrlBuilder {

    /**
     * Copied from BuildConfig.SERVER_URL, which ends in a slash, so every path below is appended
     * straight after it without adding a separator.
     */
    private static String SERVER_URL = BuildConfig.SERVER_URL;

    /**
     * GlobalVar.ORGANIZATION holds the British spelling organisation, and that spelling becomes
     * the path.
     */
    public static String getOrganizationDetailUrl() {
        return SERVER_URL + GlobalVar.ORGANIZATION;
    }

    public static String updateTokenUrl() {
        return SERVER_URL + GlobalVar.TOKEN;
    }

    public static String loginUrl() {
        return SERVER_URL + "login";
    }

    /**
     * Returns the base URL itself, with no path added.
     */
    public static String referralCodeUrl() {
        return SERVER_URL;
    }

    public static String signUpUrl() {
        return SERVER_URL + "signup";
    }

    public static String requestMobileOTPUrl() {
        return SERVER_URL + "otp";
    }

    public static String forgotPasswordUrl() {
        return SERVER_URL + "password/forgot";
    }

    public static String getModulesUrl() {
        return SERVER_URL + "sections";
    }

    /**
     * pageToken is appended as given, and a null becomes the text null. The Places radius of 5000
     * is in metres.
     */
    public static String getNearbyLocationURL(double lat, double lng, String type, String pageToken) {
        return "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + lat + "," + lng +
                "&radius=5000&types=" + type + "&sensor=true&key=" +
                ConciergeMobile.getInstance().getString(R.string.google_api_key) +
                "&pagetoken=" + pageToken;
    }

    /**
     * Same query as the overload above but without pagetoken, which makes it the request for the
     * first page.
     */
    public static String getNearbyLocationURL(double lat, double lng, String type) {
        return "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + lat + "," + lng + "&radius=5000&types=" + type + "&sensor=true&key=" + ConciergeMobile.getInstance().getString(R.string.google_api_key);
    }

    public static String getCoordinateLocUrl(Context context) {
        return SERVER_URL + context.getString(R.string.geocode);
    }

    /**
     * maxWidth caps the photo width in pixels, and ref is the photo reference taken from a Places
     * result.
     */
    public static String getNearbyLocationPicURL(long maxWidth, String ref) {
        return "https://maps.googleapis.com/maps/api/place/photo?maxwidth=" + maxWidth + "&photoreference=" + ref + "&key=" + ConciergeMobile.getInstance().getString(R.string.google_api_key);
    }

    /**
     * These portal pages are not under SERVER_URL; the id is appended directly after the fixed
     * path.
     */
    public static String getFAQsUrl(String id) {
        return "https://portal.example/faq/" + id;
    }

    public static String getTermsNConditionUrl(String id) {
        return "https://portal.example/tnc/" + id;
    }

    /**
     * Gives base + restaurant resource + /filter/ + type; type is inserted unencoded.
     */
    public static String getRestaurantsUrl(Context context, String type) {
        return SERVER_URL + context.getString(R.string.restaurant) + "/filter/" + type;
    }

    public static String getHotelMenuUrl(Context context, int restaurantId) {
        return SERVER_URL + context.getString(R.string.menu) + "/" + restaurantId;
    }

    /**
     * The resource text is lowercased with the default locale before it is appended, so this
     * segment is lowercase whatever case the resource holds.
     */
    public static String getRoomsInfoUrl(Context context) {
        return SERVER_URL + context.getString(R.string.room).toLowerCase();
    }

    public static String getHotelConferenceRoomsEventsUrl(Context context) {
        return SERVER_URL + context.getString(R.string.meeting);
    }

    public static String getHotelGymInfoUrl(Context context) {
        return SERVER_URL + context.getString(R.string.gym);
    }

    public static String getVouchersUrl(Context context) {
        return SERVER_URL + context.getString(R.string.vouchers);
    }

    public static String getProfileUpdateUrl(Context context) {
        return SERVER_URL + context.getString(R.string.profile).toLowerCase();
    }

    public static String getPhoneUpdateUrl(Context context) {
        return SERVER_URL + context.getString(R.string.phone);
    }

    public static String getRequestHistory(Context context) {
        return SERVER_URL + context.getString(R.string.requests);
    }

    public static String getConventionsUrl(Context context) {
        return SERVER_URL + context.getString(R.string.convention);
    }

    public static String getHotelSpaInfoUrl(Context context) {
        return SERVER_URL + context.getString(R.string.spa);
    }

    public static String getFoodOrderUrl(Context context) {
        return SERVER_URL + context.getString(R.string.order);
    }

    public static String getAmenitiesUrl(Context context) {
        return SERVER_URL + context.getString(R.string.amenities).toLowerCase();
    }

    public static String getHousekeepingUrl(Context context) {
        return SERVER_URL + context.getString(R.string.house_keeping);
    }

    public static String getDestinationGuideModuleUrl(Context context) {
        return SERVER_URL + context.getString(R.string.destination);
    }

    public static String getNearByEventsModulesUrl(Context context) {
        return SERVER_URL + context.getString(R.string.events);
    }

    /**
     * Joins two resources with a slash, giving a sub-path under the payment segment;
     * verifyLoyaltyPayment below follows the same shape.
     */
    public static String initiatePayment(Context context) {
        return SERVER_URL + context.getString(R.string.payment) + "/" + context.getString(R.string.initiate);
    }

    public static String verifyLoyaltyPayment(Context context) {
        return SERVER_URL + context.getString(R.string.payment) + "/" + context.getString(R.string.loyalty);
    }

    /**
     * Reuses the lowercased profile segment and adds /document, so the upload path sits under the
     * profile update path.
     */
    public static String uploadIdUrl(Context context) {
        return SERVER_URL + context.getString(R.string.profile).toLowerCase() + "/document";
    }

    /**
     * query goes directly after the ?, so it must already be a complete, encoded query fragment
     * such as input=... .
     */
    public static String getCitiesAPIUrl(String query) {
        // types=(regions) limits the autocomplete suggestions to region-level places.
        return "https://maps.googleapis.com/maps/api/place/autocomplete/json?" + query + "&types=(regions)&sensor=false&key=" + ConciergeMobile.getInstance().getString(R.string.google_api_key);
    }

    public static String getPlacesRegionsAPIUrl(String keyword, String latitude, String longitude) {
        // The check is a string comparison, so only the exact text 0 drops the location bias; 0.0
        // does not. For example, ("spa", "0", "12.9") gives an unbiased query, and a null
        // coordinate throws NullPointerException. Otherwise the results are biased within 200000
        // metres.
        if (latitude.equals("0") || longitude.equals("0")) {
            return "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + keyword + "&sensor=false&key=" + ConciergeMobile.getInstance().getString(R.string.google_api_key);
        } else {
            return "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + keyword + "&location=" + latitude + "," + longitude + "&radius=200000&key=" + ConciergeMobile.getInstance().getString(R.string.google_api_key);
        }
    }

    /**
     * Same body as getPlacesRegionsAPIUrl, so both return identical strings for identical
     * arguments.
     */
    public static String getPlacesAPIUrl(String keyword, String latitude, String longitude) {
        if (latitude.equals("0") || longitude.equals("0")) {
            return "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + keyword + "&sensor=false&key=" + ConciergeMobile.getInstance().getString(R.string.google_api_key);
        } else {
            return "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + keyword + "&location=" + latitude + "," + longitude + "&radius=200000&key=" + ConciergeMobile.getInstance().getString(R.string.google_api_key);
        }
    }

    /**
     * The search distance is 50000 and the results are sorted by venue; the access token is read
     * from the near_by_access_token resource.
     */
    public static String getNearByEventsAPIUrl(double lat, double lng, String keyword) {
        return "https://backend.example/fbevents/events?query=" + keyword + "&lat=" + lat + "&lng=" + lng + "&distance=50000&sort=venue" + "&accessToken=" + ConciergeMobile.getInstance().getString(R.string.near_by_access_token);
    }

    /**
     * units=metric asks for metric values, so temperatures come back in Celsius.
     */
    public static String getCurrentWeatherInfoUrl(double cLat, double cLng) {
        return "http://api.openweathermap.org/data/2.5/weather?lat=" + cLat + "&lon=" + cLng + "&units=metric";
    }

    public static String getWeatherForecastInfoUrl(double cLat, double cLng) {
        return "http://api.openweathermap.org/data/2.5/forecast?lat=" + cLat + "&lon=" + cLng + "&units=metric";
    }

    /**
     * The Time Zone API reads timestamp as seconds since the epoch, so callers must pass seconds,
     * not milliseconds.
     */
    public static String getLocalTimeAPIUrl(double cLat, double cLng, long timestamp) {
        return "https://maps.googleapis.com/maps/api/timezone/json?location=" + cLat + "," + cLng + "&timestamp=" + timestamp + "&key=" + ConciergeMobile.getInstance().getString(R.string.google_api_key);
    }

    public static String postMessageToServer(Context context) {
        return SERVER_URL + context.getString(R.string.chat);
    }

    public static String requestFeedbackUrl(Context context) {
        return SERVER_URL + context.getString(R.string.feedbacks);
    }

    public static String getBookTableUrl(Context context) {
        return SERVER_URL + context.getString(R.string.table);
    }

    public static String cancelRequestUrl(Context context) {
        return SERVER_URL + context.getString(R.string.cancel);
    }

    public static String getCabBookingUrl(Context context) {
        return SERVER_URL + context.getString(R.string.cab);
    }

    public static String getPointsHistoryUrl(Context context) {
        return SERVER_URL + context.getString(R.string.points_history);
    }

    public static String getCouponUrl(Context context) {
        return SERVER_URL + context.getString(R.string.coupon);
    }

    public static String getClaimVoucherUrl(Context context) {
        return SERVER_URL + context.getString(R.string.vouchers) + "/" + context.getString(R.string.claim);
    }

    public static String getHotelOffersUrl(Context context) {
        return SERVER_URL + "offers";
    }

    public static String getHotelFeedbackUrl(Context context) {
        return SERVER_URL + context.getString(R.string.feedback);
    }

    /**
     * Adds the feedback resource under a request/ prefix, which keeps it apart from
     * getHotelFeedbackUrl, whose path has no prefix.
     */
    public static String postServiceFeedbackUrl(Context context) {
        return SERVER_URL + "request/" + context.getString(R.string.feedback);
    }

    public static String checkInUrl() {
        return SERVER_URL + GlobalVar.CHECK_IN;
    }
}
