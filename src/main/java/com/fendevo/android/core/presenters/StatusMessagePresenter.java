/*
 * Presenter contract for the status message screen, adding nothing to Presenter.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.ui.screens.StatusMessageScreen;

public interface StatusMessagePresenter
    extends Presenter<StatusMessageScreen> {
}
