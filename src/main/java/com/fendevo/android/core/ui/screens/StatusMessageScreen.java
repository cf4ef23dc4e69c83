/*
 * Screen that also receives status messages parsed from the status message API responses.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.api.responsemodels.StatusMessageApiResponses;

public interface StatusMessageScreen extends Screen {

    void onStatusMessage(StatusMessageApiResponses.StatusMessage message);
}
