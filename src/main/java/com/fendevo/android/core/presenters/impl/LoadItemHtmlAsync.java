/*
 * Builds a single HTML page for one item on a background thread and hands the page's file URI to a
 * listener. doInBackground assembles the page from three parts: a style block read from the app
 * assets, the item's content with inline image sources rewritten to local attachment files, and a
 * list of links for attachments not available offline. It fills these into a fixed template with
 * String.format and writes the result to the cache directory. A write failure is stored in
 * mException, and onPostExecute on the main thread reports either that failure or the URI, unless
 * the task was cancelled.
 */
package com.fendevo.android.core.presenters.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.IOUtils;
import com.welvodex.android.cdac.utils.StringUtils;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoadItemHtmlAsync extends AsyncTask<Void, Void, String> {

	public static final String TAG = "LoadItemHtmlAsync";

	public interface OnLoadItemHtmlAsyncComplete {
		void onLoadComplete(String url);
		void onLoadFailed(IncrowdException exception);
	}

	/**
	 * Group 1 is everything from <img up to the opening quote of src, group 2 runs from the
	 * closing quote of src to the tag's />, and group 3 is the 32-character alphanumeric atthash
	 * value inside group 2. Example: in <img src="a.png" atthash="H" /> with H of 32 letters,
	 * group 1 is <img src=" and group 2 is " atthash="H" />, so rejoining them drops only a.png.
	 * The atthash attribute must come after src for a tag to match.
	 */
	private static final String REGEX_INLINE_ATTACHMENT = "(<img.*?src=\").*?(\".*?atthash=\"([a-zA-Z0-9]{32})\".*?/>)";
	private static final Pattern sInlinePattern = Pattern.compile(REGEX_INLINE_ATTACHMENT);

	@SuppressLint("StaticFieldLeak")
	private Context mContext;
	private Menu mMenu;
	private Item mItem;
	private OnLoadItemHtmlAsyncComplete mListener;

	/**
	 * Set only by doInBackground on failure; onPostExecute treats a non-null value as failure.
	 */
	private IncrowdException mException;

	public LoadItemHtmlAsync(Context context, Menu menu, Item item, OnLoadItemHtmlAsyncComplete listener) {
		mContext = context;
		mMenu = menu;
		mItem = item;
		mListener = listener;
	}

	public Context getContext() {
		return mContext;
	}

	public Menu getMenu() {
		return mMenu;
	}

	public Item getItem() {
		return mItem;
	}

	public OnLoadItemHtmlAsyncComplete getListener() {
		return mListener;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Build html content
		String htmlFormat = loadHtmlFormat();
		String htmlStyle = loadHtmlStyle();
		String htmlBody = loadHtmlBody(getItem());
		htmlBody = loadHtmlReplaceInlineAttachments(htmlBody);
		String htmlAttachments = loadExternAttachments();

		// The template's placeholders take the style inside the head, then the body, then the
		// attachment list.
		String htmlString = String.format(htmlFormat, htmlStyle, htmlBody, htmlAttachments);

		// Write html
		FileWriter writer = null;
		try {
			// The same file name is used every time, so each run overwrites the previous page.
			File htmlFile = new File(getContext().getCacheDir(), "singleMessage.html");
			writer = new FileWriter(htmlFile);
			writer.write(htmlString);
			return Uri.fromFile(htmlFile).toString();
		} catch (Exception e) {
			DLog.e(TAG, getClass().getSimpleName() + ".doInBackground() Writing single item HTML failed", e);
			mException = new IncrowdException(ErrorCodes.APP_ITEM_HTML_NOT_CREATED, e);
			return null;
		} finally {
			IOUtils.closeSilently(writer);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// A cancelled task calls neither listener method.
		if (isCancelled() == false) {
			if (mException != null) {
				getListener().onLoadFailed(mException);
			} else {
				getListener().onLoadComplete(result);
			}
		}
	}

	protected String loadHtmlStyle() {
        InputStream inputStream = null;
        String htmlStyle = null;

		try {
			inputStream = getContext().getAssets().open("messageStyle.html");
			htmlStyle = StringUtils.stringFromInputStream(inputStream);
		} catch (IOException e) {
			DLog.e(TAG, getClass().getSimpleName() + ".readStylesFromFile()", e);
		} finally {
            IOUtils.closeSilently(inputStream);
		}

		// Null when the asset can't be read; the error is only logged.
		return htmlStyle;
	}

	protected String loadHtmlBody(Item item) {
		return item.getContent();
	}

	protected String loadHtmlReplaceInlineAttachments(String htmlContent) {
		Matcher matcher = sInlinePattern.matcher(htmlContent);

		// Replacements are collected first and applied after matching, so the string the Matcher
		// scans is not changed mid-search. Keying by the whole matched tag makes identical tags
		// share one entry, and String.replace then rewrites every copy.
		Map<String, String> urlMap = new HashMap<String, String>();

		AttachmentController attachmentController = AttachmentController.getInstance();
		while (matcher.find()) {
			String prefix = matcher.group(1);
			String foundHash = matcher.group(3);
			String suffix = matcher.group(2);

			// Only the first attachment whose hash equals the found hash is used; a tag with no
			// matching attachment is left unchanged.
			for (Attachment attachment : getItem().getAttachments()) {
				if (true == TextUtils.equals(foundHash, attachment.getHash())) {
					File attachmentFile = attachmentController.get(attachment);
					String inlineString = Uri.fromFile(attachmentFile).toString();
					String replacedString = prefix + inlineString + suffix;
					urlMap.put(matcher.group(0), replacedString);
					break;
				}
			}
		}

		for (Map.Entry<String, String> entry : urlMap.entrySet()) {
			htmlContent = htmlContent.replace(entry.getKey(), entry.getValue());
		}

		return htmlContent;
	}

	protected String loadExternAttachments() {
		String token = "token";
		List<Attachment> attachments = getItem().getAttachments();
		DLog.d(TAG, getClass().getSimpleName() + ".htmlContentString() attachments:" + attachments);

		// Sorts the list returned by getAttachments in place, by file name.
		Collections.sort(attachments, Attachment.FILENAME_COMPARATOR);

		StringBuilder sb = new StringBuilder();

		boolean hasAttachments = false;

		for (Attachment attachment : attachments) {
			// Skip if available offline
			if (attachment.isOfflineAvailable()) {
				continue;
			}

			// The list header is written once, just before the first attachment that is not
			// offline.
			if (false == hasAttachments) {
				sb.append("<hr> <ul class='attachments'>");
				hasAttachments = true;
			}
			String rowTemplate = "<li class=\"attachment %s\" ><a href=\"%s\" token=\"%s\">%s</a></li>";
			String row = String.format(rowTemplate, htmlEncode(attachment.getMimeType()), htmlEncode(attachment.getUri()),
					token, htmlEncode(attachment.getFilename()));
			sb.append(row);
		}
		// sb is non-empty only if a header was written, so the closing tag always pairs with it;
		// with no online attachments the result is an empty string.
		if (sb.length() >= 1) {
			sb.append("</ul>");
		}
		return sb.toString();
	}

	private static String htmlEncode(Object value) {
		// A null value becomes the text "null" through String.valueOf before encoding.
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	protected static String loadHtmlFormat() {
		return "<!DOCTYPE html><html>" +
			"<head>" +
				"<meta charset=\"utf-8\">" +
				"%s" +
			"</head>" +
			"%s %s" +
			"</html>";
	}

}
