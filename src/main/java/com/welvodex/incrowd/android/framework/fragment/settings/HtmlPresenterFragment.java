/*
 * Shows one bundled HTML asset in a full-screen WebView under a title, both taken from the
 * fragment arguments. onCreate reads the file name and title from the argument keys, onCreateView
 * returns a bare WebView, and onViewCreated configures it through the static setUpWebView before
 * loading the asset. The license list and the settings disclaimer both open this screen with those
 * same keys.
 */
package com.welvodex.incrowd.android.framework.fragment.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodex.incrowd.android.framework.fragment.ContentFragment;

public class HtmlPresenterFragment extends ContentFragment {
	private String htmlFileName;
	private String fragmentTitle;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// With no arguments both fields stay null, so getTitle returns null and onViewCreated
		// loads nothing.
		if (args != null) {
			htmlFileName = args.getString("incrowd.defines.html_file_name");
			fragmentTitle = args.getString("incrowd.defines.html_presenter_title");
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new WebView(getContext());
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast holds only because onCreateView returns a WebView; a subclass that inflates
		// another view type would throw ClassCastException here.
		WebView webview = setUpWebView((WebView) view);

		if (htmlFileName != null) {
			webview.loadUrl("file:///android_asset/" + htmlFileName);
		}
	}

	@Override
	public String getTitle() {
		return fragmentTitle;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static WebView setUpWebView(WebView view) {
		WebChromeClient webChromeClient = new WebChromeClient();
		WebSettings webSettings = view.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		view.setHorizontalScrollBarEnabled(false);
		view.setWebChromeClient(webChromeClient);
		return view;
	}
}
