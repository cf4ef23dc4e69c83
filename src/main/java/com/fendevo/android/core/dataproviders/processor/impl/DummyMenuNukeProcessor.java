package com.fendevo.android.core.dataproviders.processor.impl;

import com.fendevo.android.core.dataproviders.processor.MenuNukeProcessor;
import com.fendevo.android.core.model.Menu;

/**
 * This is a dummy implementation for the Menu deleting processor.
 */
public class DummyMenuNukeProcessor extends BaseProcessor implements MenuNukeProcessor.MessageNukeProcessor, MenuNukeProcessor.EventNukeProcessor, MenuNukeProcessor.ContactNukeProcessor, MenuNukeProcessor.LocationNukeProcessor, MenuNukeProcessor.MediaStreamNukeProcessor, MenuNukeProcessor.LinkNukeProcessor {

    /**
     * Deleting a menu leaves its content in storage for every menu type listed here.
     */
    @Override
    public void nukeMenu(Menu menu) {
        // Do nothing.
    }
}
