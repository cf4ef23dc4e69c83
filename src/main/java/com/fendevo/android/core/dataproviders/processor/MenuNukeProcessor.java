package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.model.Menu;

/**
 * Removes a menu's stored content; one sub-interface per content type, so each type registers its own.
 */
public interface MenuNukeProcessor extends DataProcessor {

    void nukeMenu(Menu menu);

    interface MessageNukeProcessor extends MenuNukeProcessor {}

    interface EventNukeProcessor extends MenuNukeProcessor {}

    interface ContactNukeProcessor extends MenuNukeProcessor {}

    interface LocationNukeProcessor extends MenuNukeProcessor {}

    interface MediaStreamNukeProcessor extends MenuNukeProcessor {}

    interface LinkNukeProcessor extends MenuNukeProcessor {}
}
