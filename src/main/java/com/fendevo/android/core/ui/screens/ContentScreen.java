/*
 * Contract for a screen that shows a loader, then content of type M.
 */
package com.fendevo.android.core.ui.screens;

import android.content.Intent;

public interface ContentScreen<M>extends Screen {

  void showLoading(boolean useTransparentLoader);

  void showContent();

  void setContent(M content);

  @Deprecated
  void startFragment(Intent callingIntent);
}
