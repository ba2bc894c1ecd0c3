package com.altario.CircularLibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;

import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;

import java.util.Locale;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * This class provides utility methods for the keyboard, the display, views and the checks of the
 * user's input in forms.
 */
public final class DisplayUtils {

    /**
     * Texture size every GL renderer supports; used when the real limit cannot be read.
     */
    private static final int DEFAULT_GL_MAX_TEXTURE_SIZE = 2048;
    private static final int MIN_PASSWORD_LENGTH = 6;

    /** local@domain.tld */
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    /** Letters, with spaces, periods, apostrophes and hyphens between them. */
    private static final Pattern NAME_PATTERN = Pattern.compile("\\p{L}[\\p{L} .'-]*");
    /** A US five-digit zip code. */
    private static final Pattern ZIP_PATTERN = Pattern.compile("\\d{5}");
    /** "City, ST": a city name, a comma and a two-letter state code. */
    private static final Pattern CITY_STATE_PATTERN = Pattern.compile("\\p{L}[\\p{L} .'-]*,\\s*[A-Za-z]{2}");
    /** A scanned UPC/EAN code: 8, 12, 13 or 14 digits. */
    private static final Pattern SKU_PATTERN = Pattern.compile("\\d{8}|\\d{12,14}");

    private static int glRendererMaxSize;

    private DisplayUtils() {
    }

    public static void hideSoftKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(View view, Context context) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The largest texture the GL renderer takes, so that a decoded image can still be drawn on a
     * hardware accelerated window. It is read once through a small off-screen EGL context.
     */
    public static int getGLRendererMaxSize() {
        if (glRendererMaxSize == 0) {
            glRendererMaxSize = DEFAULT_GL_MAX_TEXTURE_SIZE;
            try {
                EGL10 egl = (EGL10) EGLContext.getEGL();
                EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                EGLConfig[] configs = new EGLConfig[1];
                int[] configCount = new int[1];
                if (egl.eglInitialize(display, new int[2]) && egl.eglChooseConfig(display, new int[] { EGL10.EGL_NONE }, configs, 1, configCount)
                        && configCount[0] > 0) {
                    EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0], new int[] { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE });
                    EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
                    if (egl.eglMakeCurrent(display, surface, surface, context)) {
                        int[] maxSize = new int[1];
                        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
                        if (maxSize[0] > 0)
                            glRendererMaxSize = maxSize[0];
                        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                    }
                    egl.eglDestroyContext(display, context);
                    egl.eglDestroySurface(display, surface);
                }
            } catch (Throwable e) {
                // no GL on this device: the default size stays
            }
        }
        return glRendererMaxSize;
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, float scalingFactor) {
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scalingFactor),
                Math.round(bitmap.getHeight() * scalingFactor), true);
    }

    /**
     * Fades the view to wash_alpha, the look of a control that can't be used, over the given
     * duration in milliseconds.
     */
    public static void washOutView(Context context, View view, long duration) {
        fadeView(view, 1f, getWashAlpha(context), duration);
    }

    /**
     * Brings a washed out view back to full opacity over the given duration in milliseconds.
     */
    public static void disableWashOutView(Context context, View view, long duration) {
        fadeView(view, getWashAlpha(context), 1f, duration);
    }

    private static float getWashAlpha(Context context) {
        return (float) context.getResources().getInteger(R.integer.wash_alpha) / context.getResources().getInteger(R.integer.max_alpha);
    }

    private static void fadeView(View view, float fromAlpha, float toAlpha, long duration) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Enables or disables the view and, for a layout, every view inside it.
     */
    public static void setEnableDisableStateToView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnableDisableStateToView(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Distance of a store with one decimal, in the unit the store search asked for, e.g. "2.4 mi".
     */
    public static String formatCityDistanceForDisplay(double distance) {
        return String.format(Locale.US, "%.1f %s", distance,
                ConfigurationManager.getInstance().getRetailerConfigValueForKey("StoreLocatorUnitOfMeasure"));
    }

    public static boolean isEmailAddressValid(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean isPasswordValid(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * Surrounding spaces are ignored, because names are trimmed before they are sent.
     */
    public static boolean isNameValid(String name) {
        return name != null && NAME_PATTERN.matcher(name.trim()).matches();
    }

    public static boolean isZipValid(String zip) {
        return zip != null && ZIP_PATTERN.matcher(zip).matches();
    }

    public static boolean isCityStateStringValid(String cityState) {
        return cityState != null && CITY_STATE_PATTERN.matcher(cityState).matches();
    }

    public static boolean isSkuValid(String sku) {
        return sku != null && SKU_PATTERN.matcher(sku).matches();
    }
}
