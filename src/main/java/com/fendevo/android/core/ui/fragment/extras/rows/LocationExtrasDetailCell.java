/*
 * Shows an extras value as a single link that opens a map search for that text.
 */
package com.fendevo.android.core.ui.fragment.extras.rows;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.fendevo.android.core.model.ExtrasDefinition;
import com.fendevo.android.core.utils.IncrowdLinkify;

public class LocationExtrasDetailCell extends TextExtrasDetailCell {
    private static final String LOCATION_SCHEME = "location://";
    /**
     * Handles clicks on the link built in reloadUi. It strips the location prefix and encodes the
     * rest into a geo query, so the value "Main St 5" gives geo:0,0?q=Main%20St%205. It returns
     * false, leaving the click unhandled, for any other URL or when no activity in the fixed map
     * package can open the intent.
     */
    private final IncrowdLinkify.OnClickListener linkTextListener = new IncrowdLinkify.OnClickListener() {
        @Override
        public boolean onClick(String url) {
            if (url.startsWith(LOCATION_SCHEME)) {
                Uri mapUri = Uri.parse("geo:0,0?q=" + Uri.encode(url.replace(LOCATION_SCHEME, "")));
                Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
                intent.setPackage("com.google.android.apps.maps");
                if (intent.resolveActivity(mValueView.getContext().getPackageManager()) != null) {
                    mValueView.getContext().startActivity(intent);
                    return true;
                }
            }
            return false;
        }
    };

    public LocationExtrasDetailCell(ExtrasDefinition rowDefinition) {
        super(rowDefinition);
    }

    @Override
    public void reloadUi() {
        super.reloadUi();
        String value = getValue();
        // Empty or null values keep the plain text set by the parent cell.
        if (!TextUtils.isEmpty(value)) {
            SpannableString string = new SpannableString(value);
            // The span covers the whole text and carries the prefixed value, which the listener
            // above later recognizes.
            string.setSpan(new URLSpan(LOCATION_SCHEME + value), 0, string.length(), 0);
            mValueView.setText(string);
            IncrowdLinkify.linkify(mValueView, 0, linkTextListener);
        }
    }
}
