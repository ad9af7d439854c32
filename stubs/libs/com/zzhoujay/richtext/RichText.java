/*
 * Stand-in for com.zzhoujay.richtext.RichText (RichText by zzhoujay), which no package registry
 * serves. It covers the chain the app calls: RichText.fromHtml(html).urlClick(listener).into(textView)
 * renders the HTML into the TextView with Html.fromHtml and makes its links clickable, each tap going
 * to the listener.
 */
package com.zzhoujay.richtext;

import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zzhoujay.richtext.callback.OnUrlClickListener;

public class RichText {

    private final String source;
    private OnUrlClickListener onUrlClickListener;

    private RichText(String source) {
        this.source = source;
    }

    /**
     * Starts a rendering of the given HTML; null renders as empty text.
     */
    public static RichText fromHtml(String source) {
        return new RichText(source);
    }

    public RichText urlClick(OnUrlClickListener onUrlClickListener) {
        this.onUrlClickListener = onUrlClickListener;
        return this;
    }

    /**
     * Shows the rendered HTML in the TextView.
     */
    public RichText into(TextView textView) {
        String html = source == null ? "" : source;
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(urlSpan);
            int end = text.getSpanEnd(urlSpan);
            int flags = text.getSpanFlags(urlSpan);
            text.removeSpan(urlSpan);
            text.setSpan(new LinkSpan(urlSpan.getURL(), onUrlClickListener), start, end, flags);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    private static class LinkSpan extends URLSpan {

        private final OnUrlClickListener listener;

        LinkSpan(String url, OnUrlClickListener listener) {
            super(url);
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (listener == null || !listener.urlClicked(getURL())) {
                super.onClick(widget);
            }
        }
    }
}
