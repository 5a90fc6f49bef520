/*
 * Static helpers for Android UI work: showing snackbars, toasts and bottom-sheet popups,
 * converting sizes and colors, locating and measuring views, animating a view's height, and
 * finding URLs or email addresses in text. The snackbar overloads form a chain. The short forms
 * resolve string resources and map a SnackbarType to a background color and duration. All of them
 * end in one method that picks the anchor view, styles the bar, adds the optional action and shows
 * it. The display paths check Utils.isContextValid before touching the UI and return null or do
 * nothing when it fails. showPopupDialog inflates a details layout into a bottom sheet, locks it
 * expanded through keepPopupDialogExpanded, makes its parent transparent and then shows it.
 */
package com.norviro.hubitat.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norviro.hubitat.R;
import com.norviro.hubitat.databinding.DialogLogDetailsBinding;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UiUtils {
    private static final Logger log = LoggerFactory.getLogger(UiUtils.class);
    /**
     * Unit suffixes indexed by the number of 1024 steps that bytesToDisplayString computes; index
     * 0 is plain bytes.
     */
    private static final String[] SIZE_UNITS = {"b", "k", "M", "GB", "TB"};
    /**
     * Keeps at most one decimal digit and groups thousands, so 1536 bytes shows as 1.5 with the
     * unit appended.
     */
    private static final DecimalFormat sizeDisplayFormat = new DecimalFormat("#,##0.#");

    /**
     * Chooses the snackbar style. NORMAL uses the primary color with a short duration, ERROR uses
     * the accent color with a long duration, and FATAL uses the accent color and stays until
     * dismissed.
     */
    public enum SnackbarType {
        TYPE_NORMAL,
        TYPE_ERROR,
        TYPE_FATAL
    }

    public static Snackbar showSnackbar(@NonNull Context context, int strResId, boolean isError) {
        return showSnackbar(context, context.getString(strResId), isError);
    }

    /**
     * Only an Activity can host a snackbar here. Any other Context falls back to a toast, and the
     * method then returns null, so callers must not assume a Snackbar comes back.
     */
    public static Snackbar showSnackbar(@NonNull Context context, String text, boolean isError) {
        if (context instanceof Activity) {
            return UiUtils.showSnackbar((Activity) context, text, isError ? SnackbarType.TYPE_ERROR : SnackbarType.TYPE_NORMAL, 0, null);
        } else {
            showToast(context, text);
            return null;
        }
    }

    public static Snackbar showSnackbar(@NonNull Activity owner, int stringResId, boolean isError) {
        if (!Utils.isContextValid(owner)) {
            return null;
        }
        return showSnackbar(owner, owner.getString(stringResId), isError ? SnackbarType.TYPE_ERROR : SnackbarType.TYPE_NORMAL, 0, null);
    }

    public static Snackbar showSnackbar(@NonNull Activity owner, @NonNull String text, boolean isError) {
        return showSnackbar(owner, text, isError ? SnackbarType.TYPE_ERROR : SnackbarType.TYPE_NORMAL, 0, null);
    }

    /**
     * actionTitle is a string resource id; pass 0 for no action button.
     */
    public static Snackbar showSnackbar(@NonNull Activity owner,
                                        int strResId,
                                        SnackbarType style,
                                        int actionTitle,
                                        View.OnClickListener onClickAction) {
        if (!Utils.isContextValid(owner)) {
            return null;
        }
        String title = owner.getString(strResId);
        return showSnackbar(owner, title, style, actionTitle, onClickAction);
    }

    public static Snackbar showSnackbar(@NonNull Activity owner,
                                        @NonNull String text,
                                        SnackbarType style,
                                        int actionTitle,
                                        View.OnClickListener onClickAction) {
        if (!Utils.isContextValid(owner)) {
            return null;
        }
        // The NORMAL case keeps these defaults, which is why its branch is empty.
        int bgColor = owner.getResources().getColor(R.color.colorPrimary);
        int duration = Snackbar.LENGTH_SHORT;
        switch (style) {
            case TYPE_NORMAL:
                break;

            case TYPE_ERROR:
                bgColor = owner.getResources().getColor(R.color.colorAccent);
                duration = Snackbar.LENGTH_LONG;
                break;

            case TYPE_FATAL:
                bgColor = owner.getResources().getColor(R.color.colorAccent);
                duration = Snackbar.LENGTH_INDEFINITE;
                break;
        }
        return showSnackbar(owner, text, actionTitle, bgColor, duration, onClickAction);
    }

    /**
     * try to use coordinator layout to show snackbar if available,
     * otherwise use the window's decor view
     */
    public static Snackbar showSnackbar(@NonNull Activity owner,
                                        String text,
                                        int actionTitle,
                                        int bgColor,
                                        int duration,
                                        View.OnClickListener onClickAction) {
        if (!Utils.isContextValid(owner)) {
            return null;
        }
        // A coordinatorLayout lets the snackbar take part in coordinated layout behavior; without
        // one, the decor view still gives Snackbar.make a view to find a parent from.
        View rootView = owner.findViewById(R.id.coordinatorLayout);
        if (rootView == null) {
            // no coordinator layout found: use decor view
            rootView = owner.getWindow().getDecorView();
        }
        Snackbar snack = Snackbar.make(rootView, text, duration);
        // A non-positive id means no action. Setting the action with any listener, even the
        // default one that only logs, is what makes the action button appear.
        if (actionTitle > 0) {
            // no click action provided: provide default
            if (onClickAction == null) {
                onClickAction = v -> {
                    log.debug("showSnackbar: onClick!");
                };
            }
            snack.setAction(owner.getString(actionTitle), onClickAction);
        }
        snack.setActionTextColor(Color.WHITE);
        View sbView = snack.getView();
        sbView.setBackgroundColor(bgColor);
        // Multi-line text is allowed so long messages wrap instead of being cut to one line.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setSingleLine(false);
        textView.setTextColor(Color.WHITE);

        snack.show();
        return snack;
    }

    /**
     * show toast
     */
    public static Toast showToast(@NonNull final Context context, int stringResId) {
        if (!Utils.isContextValid(context)) {
            return null;
        }
        return showToast(context, context.getString(stringResId));
    }

    /**
     * show toast
     */
    public static Toast showToast(@NonNull final Context context, final CharSequence text) {
        if(!Utils.isContextValid(context)) {
            return null;
        }
        
        // Toasts are created and shown on the main looper's thread. The thread identity decides
        // whether to show now or repost.
        boolean isUiThread = (Thread.currentThread() == Looper.getMainLooper().getThread());
        if (isUiThread) {
            // show toast immediately
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
            return toast;
        } else {
            // show toast on UI thread
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showToast(context, text);
                }
            });
            return null;
        }
    }

    /**
     * Pretty-prints any object with Gson and shows the JSON text in the details popup. A null
     * object serializes to the text "null".
     */
    public static void showFormattedPopupDialog(Context context, Object object) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String title = gson.toJson(object);
        showPopupDialog(context, title);
    }

    public static void showPopupDialog(@NonNull Context context, String details) {
        if (!Utils.isContextValid(context)) {
            return;
        }
        // The order matters: the content is set first so that keepPopupDialogExpanded can find the
        // sheet view, and the dialog is shown last.
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        DialogLogDetailsBinding binding = DialogLogDetailsBinding.inflate(LayoutInflater.from(context), null, false);
        mBottomSheetDialog.setContentView(binding.getRoot());
        binding.titleLayout.titleTextView.setText(R.string.details);
        binding.titleLayout.clickLayout.setOnClickListener(v -> mBottomSheetDialog.dismiss());
        binding.detailText.setText(details);
        // keepPopupDialogExpanded below sets cancel-on-touch-outside again from its allowDismiss
        // argument. Here that argument is true, so the value stays the same.
        mBottomSheetDialog.setCanceledOnTouchOutside(true);
        UiUtils.keepPopupDialogExpanded(mBottomSheetDialog, true);
        UiUtils.showPopupDialog(mBottomSheetDialog, binding.getRoot());
    }

    /**
     * show popup dialog and make background transparent
     */
    public static void showPopupDialog(@NonNull BottomSheetDialog dialog, View dialogView) {
        // dialogView must already be the dialog's content; its parent is the sheet container, and
        // clearing that container's color lets the content's own background show through. With a
        // null view the dialog is simply shown.
        if(dialogView != null) {
            Context context = dialogView.getContext();
            if (!Utils.isContextValid(context)) {
                return;
            }
            // parent view - the one that is the same size as the whole screen
            View view = (View) dialogView.getParent();
            view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
        dialog.show();
    }

    /**
     * keep bottom sheet expanded once opened - if allowDismiss is true:
     * 1) allow dragging down to dismiss dialog
     * 2) allow tap behind sheet to dismiss dialog
     */
    public static void keepPopupDialogExpanded(@NonNull BottomSheetDialog dialog, boolean allowDismiss) {
        //get the bottom sheet view & behavior
        View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            log.debug("keepDialogExpanded: rootView is NULL!");
            return;
        }
        BottomSheetBehavior<View> mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        //launch in expanded view
        dialog.setOnShowListener(dialogInterface -> mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED));

        dialog.setCancelable(allowDismiss);
        dialog.setCanceledOnTouchOutside(allowDismiss);

        //disable dragging to anything other than expanded
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Collapsed is never kept as a resting state. With dismissal allowed, it moves on
                // to hidden, and the hidden case then dismisses the dialog. Without dismissal, the
                // sheet springs back to expanded.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // bottom sheet is now collapsed: hide it or show again
                    if (allowDismiss) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    } else {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dialog.dismiss();
                } else if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    // When dismissal is off, any drag is cancelled by snapping back, so the user
                    // cannot pull the sheet down.
                    if (!allowDismiss) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * get DP pixels using device resolution
     *
     * @return float DP pixels
     */
    public static float dpToPx(Context context, int dp) {
        // Scales by the display density. For example, 16 dp at density 2.0 gives 32.0 px; the
        // result is a float, so callers round as needed.
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * @return pixel size of screen
     */
    public static Point getScreenSize(Context context) {
        // The size comes from the resources' display metrics, while isLandscape below asks the
        // WindowManager's default display, so the two use different sources.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * get screen width in pixels
     */
    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    /**
     * get screen height in pixels
     */
    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }

    /**
     * is current device screen in landscape (width > height)
     */
    public static boolean isLandscape(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int measuredHeight = point.y;
        int measuredwidth = point.x;
        return (measuredwidth > measuredHeight);
    }

    /**
     * convert color to hex
     *
     * @param color color value
     * @return color in hex string format
     */
    public static String colorToHex(int color) {
        // A zero color gives an empty string rather than "#000000".
        if (color == 0) {
            return "";
        }
        // The mask drops the alpha byte and keeps six uppercase hex digits, so 0xFF336699 becomes
        // "#336699".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * convert hex string to color
     *
     * @return color value
     */
    public static int hexToColor(String color) {
        // Empty input and anything Color.parseColor rejects both yield 0. Accepted forms are those
        // of Color.parseColor, such as "#RRGGBB" or "#AARRGGBB".
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        try {
            return Color.parseColor(color);
        } catch (Exception ex) {
            log.debug("hexToColor: invalid color: {}", color);
            return 0;
        }
    }

    /**
     * convert color to hsl string: "H:.0" "S:.0" "L:.0"
     */
    public static String colorToHslString(int color) {
        // ColorUtils fills hue in degrees from 0 to 360, and saturation and lightness from 0 to 1.
        // For a mid blue the result reads like "H:210.0/S:0.5/L:0.4".
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);

        return "H:" + hsl[0] + '/' + "S:" + hsl[1] + '/' + "L:" + hsl[2];
    }

    /**
     * return true if given view contains x,y (screen coordinates)
     */
    public static boolean isViewContains(View view, float x, float y) {
        // Compares screen coordinates with the view's on-screen origin. The edges count as inside,
        // so a view at (100,200) sized 50x40 contains x from 100 to 150 and y from 200 to 240.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        int viewW = view.getWidth();
        int viewH = view.getHeight();

        return (x >= viewX && x <= (viewX + viewW) && y >= viewY && y <= (viewY + viewH));
    }

    /**
     * return rectangle representing this entire view (in parent coordinates)
     */
    public static RectF getViewRect(View view) {
        // getX and getY include any translation, so the rectangle follows a moved or animated view
        // inside its parent.
        return new RectF(
                view.getX(),
                view.getY(),
                view.getX() + view.getWidth(),
                view.getY() + view.getHeight());
    }

    /**
     * translate coordinates from RelativeLayout to given parent
     */
    public static Rect getViewRectInParent(RelativeLayout blockView, ViewGroup parentView) {
        // The drawing rect is in the block's own coordinates, scroll included, and is then shifted
        // into parentView's space. parentView must be an ancestor of blockView, or
        // offsetDescendantRectToMyCoords throws IllegalArgumentException.
        Rect rect = new Rect();
        blockView.getDrawingRect(rect);
        parentView.offsetDescendantRectToMyCoords(blockView, rect);
        return rect;
    }

    /**
     * open and focus on given view - show keyboard
     *
     * @param view view (usually EditText) to show keyboard for
     */
    public static void showKeyboard(View view) {
        // The 200 ms delay lets the view attach and gain a window before focus is requested. If
        // the implicit request is refused, it retries once with no flags.
        view.postDelayed(() -> {
            view.requestFocus();
            InputMethodManager mgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)) {
                mgr.showSoftInput(view, 0);
            }
        }, 200);
    }

    /**
     * convert bytes to display value
     *
     * @return string representation of filesize to use in UI
     */
    public static String bytesToDisplayString(long bytes) {
        // Zero and negative counts are returned as plain numbers with no unit.
        if (bytes <= 0) {
            return String.valueOf(bytes);
        }

        // Counts the whole 1024 steps in the value. For 1536, log10(1536)/log10(1024) is about
        // 1.06, which truncates to 1, so 1536/1024 = 1.5 is shown as "1.5k".
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        return sizeDisplayFormat.format(bytes / Math.pow(1024, digitGroups)) + SIZE_UNITS[digitGroups];
    }

    public static void setBackgroundColor(View view, int bgColor) {
        if (bgColor == 0 && view == null) {
            return;
        }
        Drawable background = view.getBackground();
        // Only a state-list background with more than three children is changed, and only its
        // fourth child is recolored. Other backgrounds are left untouched.
        if (background instanceof StateListDrawable) {
            StateListDrawable stateBackground = (StateListDrawable) background;
            DrawableContainer.DrawableContainerState container = (DrawableContainer.DrawableContainerState) stateBackground.getConstantState();
            Drawable[] children = container.getChildren();
            if (children.length > 3) {
                // [3] - s_background
                GradientDrawable s_background = (GradientDrawable) children[3].mutate();
                s_background.setColor(bgColor);
            }
        }
    }

    /**
     * set height of given view between current height and targetHeight, over given duration
     */
    public static void expand(final View v, int duration, int targetHeight, Animator.AnimatorListener animatorListener) {
        final View view = v;
        // The animation starts from the current measured height. A target below it shrinks the
        // view instead, and a view not yet laid out starts from 0.
        int prevHeight = v.getHeight();

        // The view is made visible before animating, so it can take layout space while the height
        // grows. It needs non-null layout params for the updates below.
        v.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated height into the layout params and requests
                // layout, because changing the params alone does not trigger a re-layout.
                view.getLayoutParams().height = (Integer)animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        if (animatorListener != null) {
            valueAnimator.addListener(animatorListener);
        }
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * get Window for given context
     */
    @Nullable
    public static Window getWindow(Context context) {
        Window currentWindow = null;
        // Only a direct Activity yields a window; any other Context, including a wrapper around an
        // Activity, returns null.
        if (context instanceof Activity) {
            currentWindow = ((Activity) context).getWindow();
        }
        return currentWindow;
    }

    /**
     * run given runnable AFTER given view is measured/properly sized
     */
    public static void runOnceAfterMeasured(View v, Runnable runnable) {
        final View view = v;
        ViewTreeObserver vto = v.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the runnable runs on the first pre-draw
                // only. It re-reads the observer from the view because the one captured at
                // registration may no longer be alive.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                runnable.run();
                // Returning true lets that first frame draw as usual.
                return true;
            }
        });
    }

    /**
     * set margins for given view
     */
    public static void setMargins(View v, int left, int top, int right, int bottom) {
        final View view = v;
        // The view's layout params must be MarginLayoutParams, or the cast throws
        // ClassCastException. A view with no params yet is skipped.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (p == null) {
            return;
        }

        // compare before setting/calling requestLayout which forces redraw
        if (p.leftMargin != left || p.topMargin != top || p.rightMargin != right || p.bottomMargin != bottom) {
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * return true if this appears to be HTML text
     */
    public static boolean hasHtmlText(String text) {
        // Matches on a few opening tags only, through the package's TextUtils.containsAny, so
        // plain text that merely mentions one of these tags also counts.
        return TextUtils.containsAny(text, true,
                "<html", "<div", "<table", "<img", "<iframe", "<span");
    }

    /**
     * return URL in given text, null if no URL found
     */
    @Nullable
    public static String getUrlInText(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Returns the first match of Android's built-in web URL pattern. Bare domains such as
        // "example.com" can match as well as full http links.
        Matcher m = Patterns.WEB_URL.matcher(text);
        if (m.find()) {
            return m.group();
        }
        return null;
    }

    /**
     * return first email address in given text, null if no email found
     */
    @Nullable
    public static String getEmailAddressInText(String text) {
        Pattern p = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}");
        Matcher m = p.matcher(text);
        if (m.find()) {
            return m.group();
        }
        return null;
    }

    /**
     * listen for size change on view before computing size
     */
    public static void addGlobalLayoutListener(View fragmentView, Runnable runnable) {
        final View view = fragmentView;
        ViewTreeObserver observer = view.getViewTreeObserver();
        // Runs the runnable after the next full layout pass, when sizes are known, and then
        // unregisters. Like runOnceAfterMeasured, it fires once per call.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }

    /**
     * return true if the given color appears to be 'dark'
     */
    public static boolean isColorDark(int color) {
        // Pure white and pure black are answered directly. Any other color counts as dark when its
        // relative luminance, from 0 for black to 1 for white, is below 0.2.
        if (color == Color.WHITE) {
            return false;
        }
        if (color == Color.BLACK) {
            return true;
        }
        double luminance = ColorUtils.calculateLuminance(color);
        return (luminance < 0.2);
    }

    public static int tempColor(@Nullable Float temperature) {
        return R.color.temp_color_1;
    }

    public static int humidityColor(@Nullable Float humidity) {
        return R.color.humidity_color_1;
    }

}
