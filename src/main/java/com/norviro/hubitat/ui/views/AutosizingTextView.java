package com.norviro.hubitat.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.norviro.hubitat.R;
import com.norviro.hubitat.utils.TextUtils;
import com.norviro.hubitat.utils.UiUtils;
import com.norviro.hubitat.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Text view that sizes its text automatically. When limitMaxSize is set and the text is 3
 * characters or fewer, the largest size is capped so that MAX_WIDTH_TEXT fits the view's width.
 * This keeps short labels at one size per layout size.
 */
public class AutosizingTextView extends AppCompatTextView {
    private static final Logger log = LoggerFactory.getLogger(AutosizingTextView.class);
    /**
     * Capped sizes keyed by (width, height), shared by every instance. The handler thread writes
     * it, so each access locks on the map itself.
     */
    private static final Map<Point, Integer> maxSizeMap = new HashMap<>();
    /**
     * One background handler shared by all instances, created by the first instance to run init().
     */
    private static Handler handler;
    /**
     * Reusable lookup key. It is only changed while holding the maxSizeMap lock, because both the
     * main thread and the handler thread call getMaxTextSize().
     */
    private final Point size = new Point();
    private int minTextSize;
    private int maxTextSize;
    private int granularity;
    private boolean limitMaxSize; // from attributes
    private boolean isKeepUniformSize;
    private int previousWidth;
    private int previousHeight;
    /**
     * The TextView constructor can call setText() before init() has run. Until this is true,
     * setText() passes straight through.
     */
    private boolean isInitialized = false;
    /**
     * string that we can use to determine the maximum size of the label
     */
    public static final String MAX_WIDTH_TEXT = "55%";

    public AutosizingTextView(Context context) {
        super(context);
        init(null);
    }

    public AutosizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AutosizingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AutosizingTextView);
            try {
                limitMaxSize = a.getBoolean(0, false);
            } finally {
                a.recycle();
            }
        }

        if (handler == null) {
            handler = Utils.createHandler(getClass().getSimpleName());
        }
        minTextSize = TextViewCompat.getAutoSizeMinTextSize(this);
        maxTextSize = TextViewCompat.getAutoSizeMaxTextSize(this);
        granularity = TextViewCompat.getAutoSizeStepGranularity(this);
        // Fallbacks when no autosize attributes were given: 10dp min, 100dp max and a 1dp step,
        // all converted to pixels.
        if (minTextSize <= 0) minTextSize = (int) UiUtils.dpToPx(getContext(), 10);
        if (maxTextSize <= 0) maxTextSize = (int) UiUtils.dpToPx(getContext(), 100);
        if (granularity <= 0) granularity = (int) UiUtils.dpToPx(getContext(), 1);

        isInitialized = true;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if (!isInitialized) {
            super.setText(text, type);
            return;
        }

        // if 3 characters or less (and limited), keep a uniform size instead of auto-sizing
        int length = TextUtils.length(text);
        // For example, "55%" (3 characters) with limitMaxSize keeps a uniform size, while "100%"
        // (4 characters) returns to normal autosizing.
        isKeepUniformSize = limitMaxSize && length <= 3;

        // Must be read before super.setText() replaces getText(). Autosizing is only reapplied
        // when the new text is non-empty and its length differs from the old text.
        boolean doUniformSize = length > 0 && length != TextUtils.length(getText());

        super.setText(text, type);

        if (!isKeepUniformSize && doUniformSize) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(AutosizingTextView.this, minTextSize, maxTextSize, granularity, TypedValue.COMPLEX_UNIT_PX);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int parentWidth = r - l;
        int parentHeight = b - t;

        if (isKeepUniformSize) {
            // current actual values are retrieved from the Map
            Integer uniformSizeInteger = getMaxTextSize(parentWidth, parentHeight);
            // Cache miss: the size is computed on the handler thread. The task checks again
            // because an earlier task for the same size may already have filled the entry.
            if (uniformSizeInteger == null) {
                // launch a threaded task to calculate the maximum label size that works for this layout
                handler.post(() -> {
                    Integer maxSize = getMaxTextSize(parentWidth, parentHeight);
                    if (maxSize == null) {
                        // calculate best "max" text size for this view size
                        int calculatedSize = calculateMaxTextSize(parentWidth, parentHeight);
                        // cache for later
                        synchronized (maxSizeMap) {
                            maxSizeMap.put(new Point(parentWidth, parentHeight), calculatedSize);
                        }

                        maxSize = calculatedSize;
                    }
                    Integer finalMaxSize = maxSize;
                    // The autosize configuration is applied back on the main thread.
                    Utils.runOnMainThread(() -> {
                        // after our computation, set autosize (only if the text is still short)
                        if (isKeepUniformSize) {
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(AutosizingTextView.this, minTextSize, finalMaxSize, granularity, TypedValue.COMPLEX_UNIT_PX);
                        }
                    });
                });
            } else {
                // size for this layout is already cached
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(AutosizingTextView.this, minTextSize, uniformSizeInteger, granularity, TypedValue.COMPLEX_UNIT_PX);
            }
        }
        previousWidth = parentWidth;
        previousHeight = parentHeight;
    }

    //return map entry with given (width, height) or null
    private Integer getMaxTextSize(int width, int height) {
        // This lock also guards the shared size key, not just the map.
        synchronized (maxSizeMap) {
            // initialize reusable container
            size.x = width;
            size.y = height;

            return maxSizeMap.get(size);
        }
    }

    /**
     * Starts at maxTextSize (px) and steps down 2px at a time until MAX_WIDTH_TEXT fits
     * parentWidth without ellipsizing. Stops once the size reaches minTextSize or below.
     */
    private int calculateMaxTextSize(int parentWidth, int parentHeight) {
        // start at maximum size, and reduce until a string of the given MAX_WIDTH_TEXT fits in the parentWidth
        long startTime = System.currentTimeMillis();
        int fontSize = maxTextSize;

        int count = 0;

        // work on a copy of the view's paint
        TextPaint adjustablePaint = new TextPaint(getPaint());

        do {
            adjustablePaint.setTextSize(fontSize);
            // ellipsize() returns a different string when the text doesn't fit in parentWidth.
            CharSequence string = android.text.TextUtils.ellipsize(MAX_WIDTH_TEXT, adjustablePaint, parentWidth, android.text.TextUtils.TruncateAt.END);

            if (!TextUtils.equals(string, MAX_WIDTH_TEXT)) {
                // need to resize because text wouldn't fit this size
                fontSize -= 2;
                if (fontSize <= minTextSize) {
                    // size is too small, bail out
                    log.trace("onLayout: TOO_SMALL: {}, #{}, size:{}, fontSize:{}",
                            System.currentTimeMillis() - startTime, count, parentWidth, fontSize);
                    break;
                }
                count++;
                continue;
            } else {
                log.trace("onLayout: DONE: {}, #{}, size:{}, fontSize:{}",
                        System.currentTimeMillis() - startTime, count, parentWidth, fontSize);
            }
            break;
        } while (true);

        // guarantee that the maximum text size is always at least 1 more than the min text size, for uniform size
        return Math.max(fontSize, minTextSize + 1);
    }

    /**
     * Only takes effect on the next setText(), because isKeepUniformSize is computed there.
     */
    public void setLimitMaxSize(boolean limitMaxSize) {
        this.limitMaxSize = limitMaxSize;
    }
}
