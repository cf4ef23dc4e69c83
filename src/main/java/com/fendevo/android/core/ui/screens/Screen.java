/*
 * Base screen contract: every screen receives failures as an IncrowdException.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.app.IncrowdException;

public interface Screen {

    void onError(IncrowdException e);
}
