/*
 * Lists bundled third-party licenses in sorted order and opens the chosen one in the HTML
 * presenter. onCreate fills a map from display name to asset file name. onViewCreated binds the
 * map's keys to a list adapter. A click maps the tapped name back to its file and starts the
 * presenter layout, passing the file and the name as the extras that HtmlPresenterFragment reads.
 */
package com.welvodex.incrowd.android.framework.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.fragment.ContentListFragment;
import com.fendevo.android.core.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class LicenseListFragment extends ContentListFragment {
	ArrayAdapter<String> listAdapter;
	/**
	 * A TreeMap keeps its keys in case-sensitive String order, and that order fixes the row order.
	 * For example, "AESCrypt Android" comes before "Android support libraries" because 'E' sorts
	 * before 'n'.
	 */
	Map<String, String> rows = new TreeMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rows.put("AESCrypt Android", "license_aescrypto.html");
		rows.put("Android support libraries", "license_android_support_library.html");
		rows.put("Calligraphy", "license_calligraphy.html");
		rows.put("FasterXML Jackson", "license_jackson.html");
		rows.put("RoundedImageView", "license_roundedimageview.html");
		rows.put("SQLCipher", "license_sql_cipher.html");
		rows.put("Universal Image Loader", "license_universalimageloader.html");
		rows.put("Urbanairship", "license_urbanairship.html");
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter holds a copy of the keys taken at this point, so later changes to rows would
		// not show in the list.
		listAdapter = new ArrayAdapter<>(getActivity(), R.layout.cell_singeline, new ArrayList<>(rows.keySet()));
		getListView().setAdapter(listAdapter);
		showList(false);
	}

	@Override
	public String getTitle() {
		return getString(R.string.license_policy_title);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row text is the map key itself, so the lookup yields that row's file, and the same
		// text becomes the presenter's title.
		String title = listAdapter.getItem(position);
		String fileName = rows.get(title);

		Intent intent = new Intent();
		// TYPE "settings" with LAYOUT "_html_presenter" selects the HTML presenter, the same pair
		// that the disclaimer entry in settings uses.
		intent.putExtra("incrowd.defines.TYPE", "settings");
		intent.putExtra("incrowd.defines.LAYOUT", "_html_presenter");
		intent.putExtra("incrowd.defines.html_file_name", fileName);
		intent.putExtra("incrowd.defines.html_presenter_title", title);
		startFragment(intent);
	}
}
