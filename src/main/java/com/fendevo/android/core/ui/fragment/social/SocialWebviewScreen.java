/*
 * Screen type that ties the fragment and its presenter together; it adds nothing to Screen.
 */
package com.fendevo.android.core.ui.fragment.social;

import com.fendevo.android.core.ui.screens.Screen;

public interface SocialWebviewScreen extends Screen {

}
