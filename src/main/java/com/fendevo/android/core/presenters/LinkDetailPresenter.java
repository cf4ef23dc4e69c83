/*
 * Presenter contract for a link detail screen that exposes the link being shown and its menu.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.LinkDetailScreen;

public interface LinkDetailPresenter
        extends Presenter<LinkDetailScreen> {
    public Menu getMenu();
    public Link getLink();
}
