/*
 * Shows a post's text with its leading hour string in bold and tagged names as clickable links.
 * When the text runs past a line limit, it shows a shortened version ending in a clickable "[Read
 * Full Story]". makeExpandable stores the text, limit and tag array, then waits for the next
 * pre-draw pass so the laid-out line count is known. Text within the limit is Java-unescaped and
 * shown whole, and longer text goes to showLess. Both paths call clickHasTag to link every
 * case-insensitive match of each tag name, and each link passes the stored list position to the
 * ReadFullStoryInterface callback.
 */
package common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.enterprise.givo.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class ExpandableTextView extends TextView {

    private static final String TAG = "ExpandableTextView";
    private static final String ELLIPSIZE = "... ";
    private static final String MORE = "[Read Full Story]";
    private static final String LESS = "less";

    /**
     * Untruncated text from which showLess and showMore rebuild the display; it must be set
     * through makeExpandable before either runs.
     */
    private String mFullText;
    /**
     * Line limit. showLess reads the end of line mMaxLines - 1, so the limit must be at least 1.
     */
    private int mMaxLines;
    /**
     * Only its length is used, as the count of leading characters drawn bold.
     */
    private String mHourString;
    Context mContext;
    ReadFullStoryInterface mReadFullStoryInterface;
    int mPosition;
    /**
     * Array of objects with Name and id strings; clickHasTag links each Name and passes on its id.
     */
    JSONArray mHashtagInfo;

    public ExpandableTextView(Context context) {
        super(context);
        mContext = context;
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * Takes the text already set on the view, so setText must come before this call. It also
     * stores the position and callback that every link uses.
     */
    public void makeExpandable(int maxLines, String hourString, ReadFullStoryInterface readFullStoryInterface, int position, JSONArray mHashtagInfo) {
        mPosition = position;
        mReadFullStoryInterface = readFullStoryInterface;
        this.mHashtagInfo = mHashtagInfo;
        makeExpandable(this.getText().toString(), maxLines, hourString, this.mHashtagInfo);
    }

    /**
     * Defers the work to a one-shot pre-draw listener because getLineCount only reflects the text
     * after layout. mHourString must be no longer than the text, since its length ends the bold
     * span.
     */
    public void makeExpandable(String fullText, int maxLines, String hourString, JSONArray hashtagInfo) {
        mFullText = fullText;
        mMaxLines = maxLines;
        mHourString = hourString;
        this.mHashtagInfo = hashtagInfo;
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver obs = getViewTreeObserver();
                // Removed before anything else so it runs once; otherwise the setText below would
                // bring it back on each later draw.
                obs.removeOnPreDrawListener(this);
                if (getLineCount() <= mMaxLines) {
                    SpannableStringBuilder spanText = new SpannableStringBuilder(StringEscapeUtils.unescapeJava(mFullText));
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    // Bolds the first mHourString.length() characters, e.g. offsets 0 to 5 for a
                    // five-character hour string.
                    spanText.setSpan(boldSpan, 0, mHourString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    try {
                        if (mHashtagInfo != null && mHashtagInfo.length() > 0) {
                            clickHasTag(spanText, spanText.toString(), mHashtagInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setText(spanText, TextView.BufferType.SPANNABLE);
                    setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    setMovementMethod(LinkMovementMethod.getInstance());
                    showLess();
                }
                // Returning false cancels this draw pass; the text set above is drawn on the next
                // one.
                return false;
            }
        });

    }

    /**
     * Lower-cases the text and each tag's Name, quotes the name so regex characters match
     * literally, and spans every match with a link carrying that tag's id. It works only when the
     * text contains "#". A tag object missing Name or id throws JSONException to the caller, which
     * catches it and keeps any spans already set.
     */
    void clickHasTag(SpannableStringBuilder spanText, String mOrderText, JSONArray mHashtagInfo) throws JSONException {
        if (mOrderText.toString().contains("#")) {
            if (mHashtagInfo != null && mHashtagInfo.length() > 0) {
                for (int count = 0; count < mHashtagInfo.length(); count++) {
                    String tagged = mHashtagInfo.getJSONObject(count).getString("Name").toLowerCase();
                    Pattern word = Pattern.compile(Pattern.quote(tagged));
                    Matcher match = word.matcher(mOrderText.toLowerCase());
                    // Overlapping names each get their own span, e.g. a name "go" also matches
                    // inside "good".
                    while (match.find()) {
                        Utils.write("===----Found at position" + mPosition + " at index" + match.start() + " - " + (match.end() - 1));
                        spanText.setSpan(new myClickableSpan(mHashtagInfo.getJSONObject(count).getString("id")), match.start(), match.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }

    /**
     * Truncates only when a layout exists and has more than mMaxLines lines. Otherwise it shows
     * the whole text with the same bold and tag spans but no Read link.
     */
    private void showLess() {
        if (getLayout() != null && getLineCount() > mMaxLines) {
            // Offset just past the last character allowed on line mMaxLines. Characters are
            // removed before that offset so the ellipsis and link fit, e.g. a line end of 120
            // keeps 120 - (4 + 17 + 1) = 98 characters. An end offset smaller than 22 keeps no
            // characters.
            int lineEndIndex = getLayout().getLineEnd(mMaxLines - 1);
            // Ellipsize
            String newText = mFullText.substring(0, Math.max(0, lineEndIndex - (ELLIPSIZE.length() + MORE.length() + 1))) + ELLIPSIZE + MORE;
            SpannableStringBuilder spanText = new SpannableStringBuilder(newText);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spanText.setSpan(boldSpan, 0, mHourString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // Update text for ellipsized "more"
            spanText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Utils.write("====onClick---0");
                    if (mReadFullStoryInterface != null) {
                        mReadFullStoryInterface.clickReadFullStory(mPosition, "");
                    }
                }

                // No underline and a fixed color, replacing the default link look.
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#2d2d2d"));
                }
            }, newText.length() - MORE.length(), newText.length(), 0);
            // Tags are searched in the shortened text, so a name cut off by truncation gets no
            // link.
            try {
                if (mHashtagInfo != null && mHashtagInfo.length() > 0) {
                    clickHasTag(spanText, newText, mHashtagInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setText(spanText, TextView.BufferType.SPANNABLE);
            setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Not a clickable span but show full descript text again
            SpannableStringBuilder spanText = new SpannableStringBuilder(mFullText);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spanText.setSpan(boldSpan, 0, mHourString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            try {
                if (mHashtagInfo != null && mHashtagInfo.length() > 0) {
                    clickHasTag(spanText, mFullText, mHashtagInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setText(spanText, TextView.BufferType.SPANNABLE);
            setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Shows the full text plus "less" as a link that calls showLess to collapse it again.
     */
    private void showMore() {
        SpannableStringBuilder spanText = new SpannableStringBuilder(mFullText + LESS);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spanText.setSpan(boldSpan, 0, mHourString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showLess();
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#595959"));
            }
        }, spanText.length() - LESS.length(), spanText.length(), 0);

        // Change the span color
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#595959"))
                , spanText.length() - LESS.length(), spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText(spanText, TextView.BufferType.SPANNABLE);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Link for one tagged name; a click sends the stored position and this tag's id to the
     * callback.
     */
    public class myClickableSpan extends ClickableSpan {
        String id = "";

        public myClickableSpan(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View widget) {
            if (mReadFullStoryInterface != null) {
                mReadFullStoryInterface.clickReadFullStory(mPosition, id);
            }
        }

        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            // Tag links are drawn without underline in the btn_yellow color resource.
            ds.setColor(getResources().getColor(R.color.btn_yellow));
        }
    }

}
