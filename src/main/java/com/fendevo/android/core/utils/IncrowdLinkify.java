package com.fendevo.android.core.utils;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Linkify with hashtag.
 */
public class IncrowdLinkify {

	/**
	 * Lies outside the bits of Linkify.ALL, so it can share one mask with the standard link types.
	 */
	public static final int   HASHTAG_MASK   = 0x20;
	public static final int ALL = Linkify.ALL | HASHTAG_MASK;
	public static final String HASHTAG_SCHEME = "hashtag://";
	/**
	 * Matches '#' followed by ASCII letters, digits or underscores; in "#Go_2!" the link covers
	 * "#Go_2".
	 */
	private static final Pattern   hashPattern   = Pattern.compile("#([a-zA-Z0-9_]+)");
	private static final Linkify.TransformFilter hashTransformer = new Linkify.TransformFilter() {
		@Override
		public String transformUrl(Matcher matcher, String s) {
			return s.substring(1);
		}
	};

	private IncrowdLinkify() {}

	public static void linkify(TextView view) {
		linkify(view, null);
	}

	public static void linkify(TextView view, OnClickListener listener) {
		linkify(view, ALL, listener);
	}

	public static void linkify(TextView view, int mask, @Nullable OnClickListener listener) {
		SpannableString string = SpannableString.valueOf(view.getText());
		Linkify.addLinks(string, mask);
		if ((mask & HASHTAG_MASK) != 0) {
			// Uses the pattern overload, which adds the hashtag spans next to those created by the
			// mask pass.
			Linkify.addLinks(string, hashPattern, HASHTAG_SCHEME, null, hashTransformer);
		}
		// Must run after all links have been added, so that every URLSpan, hashtags included, gets
		// the listener.
		transformSpans(string, listener);

		view.setText(string);
		// Without LinkMovementMethod the spans are drawn, but taps never reach onClick.
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private static void transformSpans(Spannable string, @Nullable OnClickListener listener) {

		URLSpan[] spans = string.getSpans(0, string.length(), URLSpan.class);
		int start;
		int end;

		// Each URLSpan is swapped for an IncrowdClickableSpan with the same URL over the same
		// range.
		for (URLSpan span : spans) {
			start = string.getSpanStart(span);
			end = string.getSpanEnd(span);
			string.removeSpan(span);
			string.setSpan(new IncrowdClickableSpan(span.getURL(), listener), start, end, 0);
		}
	}

	public interface OnClickListener {
		/**
		 * Return true when the URL was handled; false lets the span fall back to the default
		 * URLSpan click.
		 */
		boolean onClick(String url);
	}

	@SuppressLint("ParcelCreator")
	static class IncrowdClickableSpan extends URLSpan {

		final OnClickListener listener;

		IncrowdClickableSpan(String url, @Nullable OnClickListener listener) {
			super(url);
			this.listener = listener;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Keeps the link styling from URLSpan but removes the underline.
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			boolean consumed = false;
			if (listener != null) {
				String url = getURL();
				consumed = listener.onClick(url);
			}
			// With no listener, or a listener returning false, the default URLSpan click opens the
			// URL through a view intent.
			if (!consumed) {
				super.onClick(widget);
			}

		}
	}
}
