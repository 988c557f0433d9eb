package com.alnorel.mobileconcierge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.alnorel.mobileconcierge.activities.LoginActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.sdsmdg.tastytoast.TastyToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Static helpers shared by the screens: preferences, theme, fonts, screen sizes, animations,
 * dates and times, prices, files and weather glyphs. Dates are formatted in English, so AM/PM and
 * day names read the same as the formats the screens parse back.
 */
public class Helper {
    private static final String TAG = Helper.class.getSimpleName();

    // --------------- Preferences

    /**
     * A string from the app preferences, or "" when nothing is stored.
     */
    public static String getUserInfoFromPref(String key) {
        String value = ConciergeMobile.getInstance().getSharedPreference().getString(key, "");
        return value == null ? "" : value;
    }

    public static boolean getUserInfoFromPrefBoolean(String key) {
        return ConciergeMobile.getInstance().getSharedPreference().getBoolean(key, false);
    }

    public static int getUserInfoFromPrefInt(String key) {
        return ConciergeMobile.getInstance().getSharedPreference().getInt(key, 0);
    }

    /**
     * The check-in state lives in its own preference file, written at sign-in.
     */
    public static boolean isGuestCheckedIn() {
        return ConciergeMobile.getInstance().getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, Context.MODE_PRIVATE)
                .getBoolean(GlobalVar.VAR_IS_USER_CHECKED_IN, false);
    }

    public static boolean isPhoneVerified() {
        return getUserInfoFromPrefBoolean(GlobalVar.USER_PHONE_VERIFIED);
    }

    /**
     * Bookings and requests need a signed-in guest (checking in only adds ordering to the room).
     * Otherwise the guest is asked to sign in, with the dashboard's own words, and the sign-in
     * screen opens; it closes back to the calling screen after a successful login.
     */
    public static boolean isConditionMetBeforeBooking(Context context) {
        if (getUserInfoFromPrefBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN)) {
            return true;
        }
        TastyToast.makeText(context, context.getString(R.string.before_sign_in_footer_msg), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
        context.startActivity(new Intent(context, LoginActivity.class));
        return false;
    }

    /**
     * ANDROID_ID, or where the device gives none, an id made once for this install.
     */
    public static String getDeviceId() {
        String deviceId = Settings.Secure.getString(ConciergeMobile.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            SharedPreferences preferences = ConciergeMobile.getInstance().getSharedPreference();
            deviceId = preferences.getString(GlobalVar.UNIQUE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                preferences.edit().putString(GlobalVar.UNIQUE_ID, deviceId).apply();
            }
        }
        return deviceId;
    }

    // --------------- Theme, fonts and screen

    /**
     * The organisation colour as "#RRGGBB" (black when none or an unreadable one is stored).
     */
    public static String getThemeColor() {
        try {
            int color = Color.parseColor(ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_COLOR, "#000000"));
            return String.format("#%06X", 0xFFFFFF & color);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return "#000000";
        }
    }

    /**
     * Moves the colour towards white by factor (0 keeps it, 1 gives white).
     */
    public static int lighter(int color, float factor) {
        int red = (int) (Color.red(color) + (255 - Color.red(color)) * factor);
        int green = (int) (Color.green(color) + (255 - Color.green(color)) * factor);
        int blue = (int) (Color.blue(color) + (255 - Color.blue(color)) * factor);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A font from assets, e.g. "fonts/montserratregular.otf"; loaded once and cached.
     */
    public static Typeface getTypeface(String path) {
        return TypefaceUtils.load(ConciergeMobile.getInstance().getAssets(), path);
    }

    /**
     * A screen title in the app's title font.
     */
    public static SpannableStringBuilder getCustomSpannableString(Context context, String text) {
        return withFont(text, "fonts/montserratmedium.otf");
    }

    public static void changeFontOfContextMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle() != null) {
                item.setTitle(withFont(item.getTitle().toString(), "fonts/montserratregular.otf"));
            }
        }
    }

    private static SpannableStringBuilder withFont(String text, String fontPath) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        Typeface typeface = getTypeface(fontPath);
        if (typeface != null) {
            builder.setSpan(new CalligraphyTypefaceSpan(typeface), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Width (first) and height (second) of the app's display area in pixels.
     */
    public static Pair<Integer, Integer> getScreenDimensions() {
        DisplayMetrics metrics = ConciergeMobile.getInstance().getResources().getDisplayMetrics();
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Width and height of the whole display, system bars included.
     */
    public static Pair<Integer, Integer> getRealScreenDimensions() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) ConciergeMobile.getInstance().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    // --------------- Views

    /**
     * Shows the view and grows it from nothing to its full height.
     */
    public static void expand(final View view) {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        int widthSpec = parent != null && parent.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, view.getMeasuredHeight(), false);
    }

    /**
     * Shrinks the view to nothing, then hides it (GONE).
     */
    public static void collapse(final View view) {
        animateHeight(view, view.getHeight(), 0, true);
    }

    private static void animateHeight(final View view, int from, int to, final boolean hideAtEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (hideAtEnd) {
                    view.setVisibility(View.GONE);
                }
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.start();
    }

    public static void disableAllChildViews(ViewGroup viewGroup) {
        setChildViewsEnabled(viewGroup, false);
    }

    public static void enableAllChildViews(ViewGroup viewGroup) {
        setChildViewsEnabled(viewGroup, true);
    }

    private static void setChildViewsEnabled(ViewGroup viewGroup, boolean enabled) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setChildViewsEnabled((ViewGroup) child, enabled);
            }
        }
    }

    /**
     * Keeps the keyboard closed when the screen opens, and hides it from the focused field.
     */
    public static void removeFocus(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            focused.clearFocus();
        }
    }

    public static boolean isActivityLastInStack(Activity activity) {
        return activity.isTaskRoot();
    }

    // --------------- Dates and times (English names, so the screens can parse them back)

    public static String getDateInDesiredFormat(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    /**
     * The date the text holds in the given format, or null when it does not parse.
     */
    public static Date convertToDateFormat(String text, String format) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            Logger.logErrorException(TAG, e.toString());
            return null;
        }
    }

    public static Date convertStringToDateWithFormat(String text, String format) {
        return convertToDateFormat(text, format);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null if none fits.
     */
    public static Date convertStringToDate(String text) {
        String[] formats = {GlobalVar.DATE_TIME_SECOND_FORMAT, GlobalVar.DATE_TIME_FORMAT, GlobalVar.ISO_DATE_FORMAT};
        for (String format : formats) {
            try {
                return new SimpleDateFormat(format, Locale.ENGLISH).parse(text);
            } catch (Exception ignored) {
                // the next, shorter format is tried
            }
        }
        return null;
    }

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurrentDate() {
        return getDateInDesiredFormat(new Date(), GlobalVar.ISO_DATE_FORMAT);
    }

    /**
     * Today's day name, e.g. "Monday".
     */
    public static String getCurrentDay() {
        return getDateInDesiredFormat(new Date(), "EEEE");
    }

    /**
     * Today as "dd MMM yyyy".
     */
    public static String getCurrentDateUIFormat() {
        return getDateInDesiredFormat(new Date(), GlobalVar.UI_DATE_FORMAT);
    }

    /**
     * Now as "hh:mm AM" / "hh:mm PM".
     */
    public static String getCurrentTimeAMPM() {
        return getDateInDesiredFormat(new Date(), GlobalVar.TIME_FORMAT);
    }

    public static String getCurrentTimeStamp(String format) {
        return getDateInDesiredFormat(new Date(), format);
    }

    /**
     * A picked date (month from 0, as in Calendar) as "dd MMM yyyy".
     */
    public static String changeDateFormatToDisplay(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        return getDateInDesiredFormat(calendar.getTime(), GlobalVar.UI_DATE_FORMAT);
    }

    /**
     * A picked time (hour 0-23) as "hh:mm AM" / "hh:mm PM".
     */
    public static String changeTimeFormatToDisplay(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        return getDateInDesiredFormat(calendar.getTime(), GlobalVar.TIME_FORMAT);
    }

    /**
     * How long ago from was, seen at to: "Just now", "5 min ago", "3 hours ago", "Yesterday",
     * "4 days ago", or the date for a week or more.
     */
    public static String getDifferenceInDates(Date from, Date to) {
        if (from == null || to == null) {
            return "";
        }
        long minutes = (to.getTime() - from.getTime()) / (60 * 1000);
        long hours = minutes / 60;
        long days = hours / 24;
        if (minutes < 1) {
            return "Just now";
        } else if (hours < 1) {
            return minutes + " min ago";
        } else if (days < 1) {
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        } else if (days == 1) {
            return "Yesterday";
        } else if (days < 7) {
            return days + " days ago";
        }
        return getDateInDesiredFormat(from, GlobalVar.UI_DATE_FORMAT);
    }

    /**
     * Day names from a comma-separated list, e.g. "monday, Tuesday" gives [Monday, Tuesday].
     */
    public static List<String> getListOfDaysFromString(String days) {
        List<String> dayList = new ArrayList<>();
        for (String day : stringToList(days)) {
            dayList.add(toCamelCase(day));
        }
        return dayList;
    }

    /**
     * Whether time lies within start..end (ends included), all in "hh:mm AM" form. An end before
     * the start means the interval runs past midnight. Unreadable times give false.
     */
    public static boolean isTimeBetweenTimeInterval(String time, String start, String end) {
        SimpleDateFormat sdf = new SimpleDateFormat(GlobalVar.TIME_FORMAT, Locale.ENGLISH);
        try {
            Date current = sdf.parse(time);
            Date startTime = sdf.parse(start);
            Date endTime = sdf.parse(end);
            if (!endTime.before(startTime)) {
                return !current.before(startTime) && !current.after(endTime);
            }
            return !current.before(startTime) || !current.after(endTime);
        } catch (Exception e) {
            Logger.logErrorException(TAG, e.toString());
            return false;
        }
    }

    public static boolean isCurrentTimeBetweenTimeInterval(String start, String end) {
        return isTimeBetweenTimeInterval(getCurrentTimeAMPM(), start, end);
    }

    // --------------- Numbers and prices

    /**
     * The currency symbol and the amount with only the decimals it needs, e.g. "₹ 120.5".
     */
    public static String setPriceFormat(double price) {
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        return ConciergeMobile.getInstance().getString(R.string.currency_symbol) + " " + format.format(doubleToTwoPlaces(price));
    }

    /**
     * The currency symbol and the amount with two decimals, e.g. "₹ 120.50".
     */
    public static String setPriceFormatWithZeroes(double price) {
        return ConciergeMobile.getInstance().getString(R.string.currency_symbol) + " " + String.format(Locale.ENGLISH, "%.2f", price);
    }

    /**
     * Rounded half up to two decimals.
     */
    public static double doubleToTwoPlaces(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The discount on amount: value percent of it for GlobalVar.DISCOUNT_PERCENT, otherwise the
     * fixed value, never more than the amount.
     */
    public static double calDiscountValue(double amount, double value, String type) {
        double discount = GlobalVar.DISCOUNT_PERCENT.equals(type) ? amount * value / 100 : value;
        return Math.min(discount, amount);
    }

    /**
     * 2.0 gives "2", 1.5 gives "1.5".
     */
    public static String formatDoubleValue(float value) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value);
    }

    /**
     * 12500 gives "12,500".
     */
    public static String convertToCommaSeparatedValue(long value) {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value);
    }

    public static boolean intToBoolean(int value) {
        return value != 0;
    }

    /**
     * Each word capitalised, the rest lower case: "ROOM SERVICE" gives "Room Service".
     */
    public static String toCamelCase(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        String[] words = text.split(" ", -1);
        for (int i = 0; i < words.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            if (!words[i].isEmpty()) {
                builder.append(words[i].substring(0, 1).toUpperCase(Locale.ENGLISH)).append(words[i].substring(1).toLowerCase(Locale.ENGLISH));
            }
        }
        return builder.toString();
    }

    /**
     * The trimmed, non-empty items of a comma-separated string, e.g. "205, 101".
     */
    public static List<String> stringToList(String text) {
        List<String> list = new ArrayList<>();
        if (text != null) {
            for (String item : text.split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    // --------------- Files

    /**
     * The contents of a file in the app's files folder, or null when it cannot be read.
     */
    public static String readJsonFromFile(String fileName) {
        File file = new File(ConciergeMobile.getInstance().getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(new FileInputStream(file), out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.logErrorException(TAG, e.toString());
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static void writeJsonToFile(String fileName, String json) throws IOException {
        OutputStream out = new FileOutputStream(new File(ConciergeMobile.getInstance().getFilesDir(), fileName));
        try {
            out.write(json.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static File imageFile(String name) {
        // WebP from Lollipop on, PNG before it; DashboardActivity deletes the same names.
        return new File(ConciergeMobile.getInstance().getFilesDir(),
                name + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ".webp" : ".png"));
    }

    public static void saveToInternalStorage(String name, Bitmap bitmap) {
        try {
            OutputStream out = new FileOutputStream(imageFile(name));
            try {
                bitmap.compress(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.logErrorException(TAG, e.toString());
        }
    }

    /**
     * The image saved under name, or null when there is none.
     */
    public static Bitmap loadImageFromStorage(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        File file = imageFile(name);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static boolean deleteFile(File file) {
        return file.exists() && file.delete();
    }

    /**
     * Opens the PDF named name, where DownloadFile saves it.
     */
    public static void openDocument(Context context, String name) {
        openDocument(context, new File(GlobalVar.EXT_STORAGE_MAPLE_PATH + ConciergeMobile.getInstance().getOrganizationName()
                + "/" + name + GlobalVar.PDF_FILE_EXTENSION));
    }

    /**
     * Hands the file to an app that views its type.
     */
    public static void openDocument(Context context, File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TastyToast.makeText(context, context.getString(R.string.something_went_wrong), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
        }
    }

    public static String getMimeType(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("content".equals(uri.getScheme())) {
            return ConciergeMobile.getInstance().getContentResolver().getType(uri);
        }
        return URLConnection.guessContentTypeFromName(uri.getPath());
    }

    /**
     * A file path for a picked document. Content from a provider is copied into the cache folder
     * under its display name.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        File file = new File(context.getCacheDir(), name == null ? "document" : new File(name).getName());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            copy(in, new FileOutputStream(file));
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.logErrorException(TAG, e.toString());
            return null;
        }
    }

    public static JSONObject convertBundleToJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            json.put(key, JSONObject.wrap(bundle.get(key)));
        }
        return json;
    }

    // --------------- Weather (OpenWeatherMap condition ids; glyphs drawn with fonts/weather.ttf)

    /**
     * Day when now lies between sunrise and sunset (seconds since the epoch); with no sun times
     * given (0), day.
     */
    private static boolean isDay(long sunrise, long sunset) {
        if (sunrise == 0 && sunset == 0) {
            return true;
        }
        long now = System.currentTimeMillis() / 1000;
        return now >= sunrise && now < sunset;
    }

    /**
     * The glyph for a condition: thunder, drizzle, rain, snow, mist, clear (sun or moon), clouds.
     */
    public static String setWeatherIcon(int id, long sunrise, long sunset) {
        switch (id / 100) {
            case 2:
                return "\u26A1";
            case 3:
                return "\u2602";
            case 5:
                return "\u2614";
            case 6:
                return "\u2744";
            case 7:
                return "\u2261";
            default:
                if (id == 800) {
                    return isDay(sunrise, sunset) ? "\u2600" : "\u263E";
                }
                return "\u2601";
        }
    }

    /**
     * A background colour for a condition; clear and cloudy skies turn dark at night. The icon
     * code ("01d", "01n") tells day from night when present.
     */
    public static int setWeatherBackground(int id, long sunrise, long sunset, String icon) {
        boolean day = icon != null && !icon.isEmpty() ? !icon.endsWith("n") : isDay(sunrise, sunset);
        switch (id / 100) {
            case 2:
                return android.R.color.holo_purple;
            case 3:
            case 5:
                return android.R.color.holo_blue_dark;
            case 6:
                return android.R.color.holo_blue_light;
            case 7:
                return android.R.color.darker_gray;
            default:
                if (!day) {
                    return android.R.color.background_dark;
                }
                return id == 800 ? android.R.color.holo_orange_dark : android.R.color.holo_blue_light;
        }
    }
}
