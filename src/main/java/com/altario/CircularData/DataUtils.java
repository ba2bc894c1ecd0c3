/*
 * Static helpers used across the app: date parsing and formatting, URL and string cleanup, device
 * and screen queries, and reads and writes of named SharedPreferences files. The preference,
 * screen and signature methods reach the system through the context stored by
 * setApplicationContext, so that setter must run before them or they throw NullPointerException.
 * The pattern-based date methods share one static SimpleDateFormat and replace its pattern on
 * every call, while the style-based ones build a fresh DateFormat from the system locale. Many
 * failures in parsing, formatting, encoding and certificate reading are printed and turned into
 * null, false or the unchanged input rather than thrown.
 */
package com.altario.CircularData;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.altario.CircularData.s2g.data.Address;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

public class DataUtils {
    /**
     * Preferences file holding the address id, delivery instructions, promo codes and store search
     * term, each under a key the caller passes, so those keys must differ or one value overwrites
     * another.
     */
    public static final String USER_PREFERENCES = "user.preferences";
    /**
     * Preferences file read by getUrlFromSharedPreferences; this class only reads it.
     */
    public static final String SHOPPING_API_ENTRY_RESOURCE_SERVICE_URLS = "service.urls";
    /**
     * Preferences file read by getAuthorizationTokenFromSharedPreferences; this class only reads
     * it.
     */
    public static final String AUTHORIZATION_TOKEN_PREFERENCES = "authorization.token.preferences";

    /**
     * Stays null until setApplicationContext runs, and every method that reaches preferences, the
     * window manager or the package manager through it fails until then.
     */
    private static Context applicationContext;
    /**
     * Filled only by setApplicationVersion and returned as is by getApplicationVersion.
     */
    private static String applicationVersion;
    /**
     * One formatter is shared by datefromString, datefromStringIgnoreTimeZone and
     * getDateStringFromDate. It reads and writes US month and day names whatever the device's
     * locale. Each call replaces its pattern, and a time zone set by one call is reset to the
     * default zone when that call ends.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("", Locale.US);

    /**
     * Subject name of the certificate the Android debug keystore signs with; isDebuggable compares
     * each signing certificate of the package against it.
     */
    private static final X500Principal DEBUG_DN = new X500Principal(
            "CN=Android Debug,O=Android,C=US");

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Later calls replace the context seen by every helper here that uses it.
     */
    public static void setApplicationContext(Context applicationContext) {
        DataUtils.applicationContext = applicationContext;
    }

    public static int getVersionNumber(){
        int versionNumber = 3;
        try {
            // SDK_INT is read by reflection; any exception keeps the fallback of 3.
            Field field = Class.forName("android.os.Build$VERSION").getField("SDK_INT");
            // Because SDK_INT is static, the object passed to getInt is ignored.
            versionNumber = field.getInt(field);
        }catch(Exception ex){

        }
        return versionNumber;
    }

    public static void logLongInfo(String messageDescription) {

        // Logs in 7000-character pieces under the tag TAG, recursing on the rest: a
        // 15000-character message logs 7000, 7000 and then 1000 characters.
        if (messageDescription.length() > 7000) {
            Log.d("TAG", messageDescription.substring(0, 7000));
            logLongInfo(messageDescription.substring(7000));
        } else {
            Log.d("TAG", messageDescription);
        }
    }

    /**
     * Function to load date from string.
     *
     * @param result , String containing date details.
     * @param format ,expected date format.
     * @return converted date.
     */
    public static Date datefromString(String result, String format) {
        Date date = null;
        // Null, blank or "null" input returns null without touching the formatter; an unparseable
        // string prints the ParseException and also returns null.
        if (!DataUtils.isNullOrEmpty(result)) {
            // The new pattern replaces whatever the previous caller left in the shared formatter.
            df.applyLocalizedPattern(format);
            try {
                date = df.parse(result);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }
    /**
     * Function to load date from string.
     *
     * @param result , String containing date details.
     * @param format ,expected date format.
     * @return converted date.
     */
    public static Date datefromString(SimpleDateFormat df, String result, String format) {
        // Works on the caller's formatter, which keeps the new pattern, and possibly US symbols,
        // after this returns.
        Date date = null;
        if (!DataUtils.isNullOrEmpty(result)) {
            /*
            * If device is in other than US locale then explicitly change locale
            * to US.
            */
            if (!Locale.getDefault().equals(Locale.US)) {
                // Month and weekday names in the input are then matched in English, such as Mar or
                // Tuesday, whatever the device language.
                df.setDateFormatSymbols(DateFormatSymbols.getInstance(Locale.US));
            }
            df.applyLocalizedPattern(format);
            try {
                date = df.parse(result);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static Date datefromStringIgnoreTimeZone(String result, String format) {
        Date date = null;
        if (!DataUtils.isNullOrEmpty(result)) {
            df.applyLocalizedPattern(format);
            try {
                date = df.parse(result);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // getTimezoneOffset gives the minutes the device zone is behind UTC at the parsed
                // instant: in a zone two hours ahead it is -120 and the result moves back two
                // hours; in a zone five hours behind it is 300 and the result moves forward five
                // hours.
                calendar.add(Calendar.MINUTE, date.getTimezoneOffset());
                date = calendar.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Function to validate url by appending '/' if it is not there in passed
     * string.
     *
     * @param urlString , url string to be passed.
     * @return , normalized url.
     */
    public static String getValidUrl(String urlString) {
        String returnedUrlString = null;
        if (urlString != null) {
            returnedUrlString = urlString;
            if (!urlString.endsWith("/")) {
                returnedUrlString += '/';
            }
        }
        return returnedUrlString;
    }

    /**
     * Function to format a Date as string in GMT.
     *
     * @param sourceFormat , required Format.
     * @return , date Time string.
     */
    public static String getDateStringInGMTFromDate(Date date, String sourceFormat) {
        return getDateStringFromDate(date, sourceFormat, "GMT");
    }

    /**
     * Function to format a Date as string.
     *
     * @param sourceFormat , preffered format.
     * @param timezone, timezone
     * @return Format required in passed sourceformat.
     */
    @SuppressWarnings("unused")
    public static String getDateStringFromDate(Date sourceDate, String sourceFormat, String timezone) {
        String dateString = null;
        // Locale.setDefault changes the default for the whole process, not only this formatter, so
        // all later locale-dependent code in the app sees US.
        if (!Locale.getDefault().equals(Locale.US)) {
            Locale.setDefault(Locale.US);
        }
        df.applyLocalizedPattern(sourceFormat);
        // An unknown zone id resolves to GMT through TimeZone.getTimeZone.
        if (timezone != null) {
            // This zone applies to this call only.
            df.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        if (sourceDate != null) {
            try {
                dateString = df.format(sourceDate);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        // Without this reset, the GMT zone set by getDateStringInGMTFromDate would stay on df and
        // shift later datefromString parses; it also runs when sourceDate is null.
        df.setTimeZone(TimeZone.getDefault());
        return dateString;
    }

    /**
     * Function to return date in specific string format based on system defined.
     *
     * @param date, date.
     * @param style,date style.
     * @return,returns date string in required Reg Format.
     */
    public static String getDateStringFromDate(Date date, int style) {

        String dateString = null;
        if (date != null) {
            try {
                // The locale comes from the system-wide configuration, not from
                // applicationContext.
                Locale locale = Resources.getSystem().getConfiguration().locale;

                // New Zealand devices get a fixed day/month/two-digit-year pattern through the
                // shared formatter; every other country uses the locale's own style, and both
                // branches format in GMT.
                if (locale.getCountry().equals("NZ")) {
                    dateString = getDateStringInGMTFromDate(date, "dd/MM/yy");
                } else {
                    DateFormat df = DateFormat.getDateInstance(style, locale);
                    df.setTimeZone(TimeZone.getTimeZone("GMT"));
                    dateString = df.format(date);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dateString;
    }

    public static String getDateStringFromDate(Date date, int style, String timezone) {

        String dateString = null;
        if (date != null) {
            try {
                Locale locale = Resources.getSystem().getConfiguration().locale;
                DateFormat df = DateFormat.getDateInstance(style, locale);
                // A null, blank or "null" timezone leaves the formatter in the device zone; any
                // other value switches it to GMT.
                if (!DataUtils.isNullOrEmpty(timezone))
                    df.setTimeZone(TimeZone.getTimeZone("GMT"));
                dateString = df.format(date);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dateString;
    }

    /**
     * Function to return time in specific string format based on system defined.
     *
     * @param date, date.
     * @param style,time style.
     * @return,returns time string in required Reg Format.
     */
    public static String getTimeStringFromDate(Date date, int style) {

        String timeString = null;
        if (date != null) {
            try {
                Locale locale = Resources.getSystem().getConfiguration().locale;
                // Unlike the date overloads, the time is formatted in the device's default zone.
                DateFormat df = DateFormat.getTimeInstance(style, locale);
                timeString = df.format(date);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timeString;
    }

    /**
     * Function to remove the CDATA from the string.
     *
     * @param inputString, String
     * @return String
     */

    public static String removeCDATA(String inputString) {
        String str = inputString;

        // Every opening and closing marker is removed wherever it appears, keeping the enclosed
        // text, so "<![CDATA[Hi]]>" yields "Hi"; a null input throws.
        if (str.contains("<![CDATA[")) {
            str = str.replace("<![CDATA[", "");
        }

        if (str.contains("]]>")) {
            str = str.replace("]]>", "");
        }

        return str;
    }

	/*
     * Function to check whether a given string is null or empty. return ,true if
	 * string is null, empty or "null" else false.
	 */

    /**
     * @param checkedString,String which is to be checked
     * @return boolean
     */
    public static boolean isNullOrEmpty(String checkedString) {
        boolean result = true;
        if (checkedString != null) {
            String str = checkedString.trim();
            // Only the blank test trims, so "NULL" counts as empty while " null " with spaces does
            // not.
            result = str.equals("") || (checkedString.equalsIgnoreCase("null"));
        }
        return result;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive; a model already starting with the manufacturer is
        // returned alone and upper-cased, otherwise the manufacturer is upper-cased and the model
        // keeps its case.
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model;
        }
    }

    @SuppressWarnings("deprecation")
    public static Point getScreenSize() {
        Point point = new Point(0, 0);
        WindowManager wm = (WindowManager) DataUtils.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display.getSize exists from API 13; older releases fall back to DisplayMetrics.
        if (android.os.Build.VERSION.SDK_INT >= 13) {
            display.getSize(point);
        } else {
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            point = new Point(metrics.widthPixels, metrics.heightPixels);
        }


        return point;
    }

    public static double radiansToDegrees(double value) {
        // The result is degrees times one million, so PI gives 180,000,000.
        return Math.toDegrees(value) * 1E6;
    }

    public static String truncate(String value, int length) {
        // A null value, or one no longer than length, comes back unchanged; ("abcdef", 3) gives
        // "abc", and a negative length throws from substring.
        return ((value == null) || (value.length() <= length)) ? value : value.substring(0, length);
    }

    public static String truncateFromSubStringBeyond(String value, String subString) {
        if (value != null) {
            StringBuffer bufferedString = new StringBuffer(value);
            // Cuts at the first occurrence, dropping the substring and everything after it:
            // ("a?b=c", "?") gives "a", and an empty substring matches at 0 and gives "".
            if (bufferedString.indexOf(subString, 0) != -1) {
                value = DataUtils.truncate(value, bufferedString.indexOf(subString, 0));
            }
        }
        return value;
    }

    public static String toUTF8EncodedString(String value) {
        /*
		* Should encode any given query string before contacting the server.
		  Java.net.URLEncoder class utility used,
		  however it gave '+' instead of '%20' for space char in uri,
		  so replaced '+' with '%20'.
		*/
        try {
            // A literal plus in the input is already encoded as %2B, so the replace touches only
            // encoded spaces: "a b+c" becomes "a%20b%2Bc".
            value = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return value;
    }

    public static String fromUTF8EncodedString(String value) {
        try {
            // Both "+" and "%20" decode to a space; a malformed escape such as a lone "%" throws
            // IllegalArgumentException, which is not caught here.
            value = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        return value;
    }

    public static Date getCurrentTimeInUTC(int additionalTimeInSeconds) {

        Calendar c = Calendar.getInstance();
        TimeZone z = c.getTimeZone();
        // The offset includes daylight saving when the current moment falls in it.
        int offset = z.getRawOffset();
        if (z.inDaylightTime(c.getTime())) {
            offset = offset + z.getDSTSavings();
        }
        // Integer division keeps the sign: +5:30 gives 5 hours and 30 minutes to subtract, and
        // -3:30 gives -3 and -30, which adds 3 hours 30 minutes.
        int offsetHrs = offset / 1000 / 60 / 60;
        int offsetMins = offset / 1000 / 60 % 60;

        // The returned Date is shifted so that its fields, read in the device zone, show the
        // current UTC wall-clock time, so it no longer marks the current instant.
        c.add(Calendar.HOUR_OF_DAY, (-offsetHrs));
        c.add(Calendar.MINUTE, (-offsetMins));
		/* Current date and time info in GMT timezone. */

		/* Check for additional seconds.*/
        c.add(Calendar.SECOND, additionalTimeInSeconds);
        return c.getTime();
    }

    public static String getUrlFromSharedPreferences(String urlId) {
        String retUrl = null;
        SharedPreferences preferences = DataUtils.getApplicationContext().getSharedPreferences(DataUtils.SHOPPING_API_ENTRY_RESOURCE_SERVICE_URLS, Context.MODE_PRIVATE);
        retUrl = preferences.getString(urlId, null);
        // Every double quote is stripped, so a value saved as a quoted string comes back bare; a
        // missing key returns null, and a stored "null" is returned as is.
        if (!DataUtils.isNullOrEmpty(retUrl)) {
            retUrl = retUrl.replace("\"", "");
        }
        return retUrl;
    }

    public static String getAuthorizationTokenFromSharedPreferences(String keyName) {
        SharedPreferences preferences = DataUtils.getApplicationContext().getSharedPreferences(DataUtils.AUTHORIZATION_TOKEN_PREFERENCES, Context.MODE_PRIVATE);
        // Returns null when the key is absent.
        return preferences.getString(keyName, null);
    }


    /**
     * Depth 1 is this method, 2 its caller, and so on. The trace frames above this method differ
     * by runtime, so the depth is counted from this method's own frame. A depth past the trace end
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String getMethodName(final int depth) {
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        int self = 0;
        while (!ste[self].getClassName().equals(DataUtils.class.getName())) {
            self++;
        }
        return ste[self + depth - 1].getMethodName();
    }

    public static GregorianCalendar dateToCalendar(Date date) {
        GregorianCalendar calendar = new GregorianCalendar();
        // The calendar uses the device's default zone and locale.
        calendar.setTime(date);
        return calendar;
    }


    public static String getValidServiceUrl(String url) {
        // Remove characters from {} if present
        return url.replaceAll("\\{(.*?)\\}", "");
    }

    public static void putAddressIdToSharedPreferences(Address address, String keyName) {
        SharedPreferences.Editor preferences = getApplicationContext().getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE).edit();
        preferences.putString(keyName, address.getId());
        // commit writes synchronously and its success flag is ignored; a null address throws
        // before anything is written.
        preferences.commit();
    }

    public static String getAddressIdFromSharedPreferences(String keyName) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(keyName, null);
    }

    public static void putDeliveryInstructionsToSharedPreferences(
            String deliveryInstructions, String keyName) {
        SharedPreferences.Editor preferences = getApplicationContext()
                .getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE).edit();
        preferences.putString(keyName, deliveryInstructions);
        preferences.commit();
    }

    public static String getDeliveryInstructionsFromSharedPreferences(String keyName) {
        SharedPreferences preferences = getApplicationContext()
                .getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(keyName, null);
    }

    public static void putPromoCodesToSharedPreferences(String promoCodes, String keyName) {
        SharedPreferences.Editor preferences = getApplicationContext().getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE).edit();
        preferences.putString(keyName, promoCodes);
        preferences.commit();
    }

    public static String getPromoCodesFromSharedPreferences(String keyName) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(keyName, null);
    }

    public static void putStoreSearchTermToSharedPreferences(String searchTerm, String keyName) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        // Same file and synchronous commit as the other put methods, chained on one editor.
        preferences.edit().putString(keyName, searchTerm).commit();
    }

    public static String getStoreSearchTermFromSharedPreferences(String keyName) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(keyName, null);
    }

    public static String createTextFromAddress(Address address) {
        StringBuilder addressText = new StringBuilder();
        if (!DataUtils.isNullOrEmpty(address.getFirstName())) {
            addressText.append(address.getFirstName()).append(" ");
        }
        if (!DataUtils.isNullOrEmpty(address.getLastName())) {
            addressText.append(address.getLastName());
        }
        if (!DataUtils.isNullOrEmpty(address.getStreet1())) {
            addressText.append("\n").append(address.getStreet1());
        }
        if (!DataUtils.isNullOrEmpty(address.getStreet2())) {
            addressText.append("\n").append(address.getStreet2());
        }
        // City, region and postal code skip the empty checks used for the other fields, so a null
        // one shows as the text null; with no name set the result starts with a newline.
        addressText
                .append("\n").append(address.getCity())
                .append(", ").append(address.getRegion())
                .append(", ").append(address.getPostalCode());
        if (!DataUtils.isNullOrEmpty(address.getPhone1())) {
            addressText.append("\n").append(address.getPhone1());
        }
        if (!DataUtils.isNullOrEmpty(address.getPhone2())) {
            addressText.append("\n").append(address.getPhone2());
        }
        return addressText.toString();
    }

    public static boolean isDebuggable() {
        boolean returnValue = false;
        try {

            // Reads every certificate the package is signed with and returns true as soon as one
            // has DEBUG_DN as its subject.
            PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signatures[] = pinfo.signatures;

            for (Signature signature : signatures) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                returnValue = cert.getSubjectX500Principal().equals(DEBUG_DN);
                if (returnValue)
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package or an unreadable certificate prints the error and leaves the
            // result false.
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Returns a string with escaped chars to be used in WS.
     *
     * @param string        original string passed to which should be encoded.
     * @param escapeCharVal xml char to be converted to wsd:
     * @return xmlString
     */

    public static String escapeCharsFromString(String string, char escapeCharVal) {
        int offsetVal = 0;
        StringBuilder xmlString = new StringBuilder(string);
        // Each search resumes at offsetVal so the inserted text is never rescanned: "&" gets
        // "amp;" after it with the offset landing on the ";", so "a&b" becomes "a&amp;b"; a single
        // quote is doubled, so "it's" becomes "it''s"; a double quote gets a backslash before it.
        while (xmlString.indexOf(Character.toString(escapeCharVal), offsetVal) > -1) {
            offsetVal = xmlString.indexOf(Character.toString(escapeCharVal), offsetVal);
            switch (escapeCharVal) {
                case '&':
                    xmlString.insert(offsetVal + 1, "amp;");
                    offsetVal += 4;
                    break;
                case '\'':
                    xmlString.insert(offsetVal, '\'');
                    offsetVal += 2;
                    break;
                case '"':
                    xmlString.insert(offsetVal, '\\');
                    offsetVal += 2;
                    break;
                default:
                    // Nothing to escape for other chars.
                    return xmlString.toString();
            }
        }
        return xmlString.toString();
    }

    public static String getApplicationVersion() {
        return applicationVersion;
    }

    public static void setApplicationVersion(String applicationVersion) {
        DataUtils.applicationVersion = applicationVersion;
    }


    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is read, and an empty list counts as foreground.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // True when that task's top activity belongs to another package.
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }
}
