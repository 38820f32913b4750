package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import kotlin.Pair;

/**
 * Sets a text in which given parts are links that run their own click listener.
 */
public class TextViewLinks {

    /**
     * @param links each pair is a part of the text (its first occurrence becomes the link) and
     *              what a tap on it does
     */
    @SafeVarargs
    public static void setTextWithLinks(TextView textView, String text, Pair<String, View.OnClickListener>... links) {
        SpannableString spannable = new SpannableString(text);
        for (Pair<String, View.OnClickListener> link : links) {
            String linkText = link.getFirst();
            int start = text.indexOf(linkText);
            if (linkText.isEmpty() || start < 0) continue;
            final View.OnClickListener listener = link.getSecond();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    listener.onClick(widget);
                }
            }, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
