package com.fentato.xncity.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentato.xncity.R;

/**
 * A post's text: shown folded to a few lines, with "全文" under it to unfold it (then "收起" to
 * fold it again) when it is longer than that.
 */
public class ExpandTextView extends LinearLayout {

    private static final int MAX_LINES = 3;

    private final TextView contentText;
    private final TextView toggleText;
    private boolean expanded;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentText = new TextView(context);
        contentText.setTextColor(getResources().getColor(R.color.txt_color));
        contentText.setMaxLines(MAX_LINES);
        addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleText = new TextView(context);
        toggleText.setTextColor(getResources().getColor(R.color.blue));
        toggleText.setText("全文");
        toggleText.setVisibility(GONE);
        addView(toggleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        toggleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!expanded);
            }
        });
    }

    /** Shows the text folded; the toggle shows once the laid-out text has more lines than that. */
    public void setText(CharSequence text) {
        setExpanded(false);
        toggleText.setVisibility(GONE);
        contentText.setText(text);
        contentText.post(new Runnable() {
            @Override
            public void run() {
                toggleText.setVisibility(contentText.getLineCount() > MAX_LINES ? VISIBLE : GONE);
            }
        });
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        contentText.setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES);
        toggleText.setText(expanded ? "收起" : "全文");
    }
}
