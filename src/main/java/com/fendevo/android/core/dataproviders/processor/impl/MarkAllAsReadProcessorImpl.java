/*
 * When process is called with success true, asks the MenuProvider for all menus and hands them to
 * mMenuCallback. The callback resets each menu's lazy copy date, saves the whole list and tells
 * MenuProvider listeners. A false result, or an error from the provider, saves nothing and sends
 * no update.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.processor.MarkAllAsReadProcessor;
import com.fendevo.android.core.model.Menu;

import java.util.List;

public class MarkAllAsReadProcessorImpl extends BaseProcessor implements MarkAllAsReadProcessor {

    private Callback<List<Menu>> mMenuCallback = new Callback<List<Menu>>() {

        @Override
        public void onSuccess(List<Menu> menus) {
            // The menus arrive asynchronously, so the processor may have been stopped by then; in
            // that case the result is dropped without saving or notifying.
            if(!isStarted()) return;
            for(Menu menu : menus){menu.resetLazyCopyDate();}
            getStorage().save(menus);
            sendUpdate(new ProcessorUpdate(MenuProvider.class, MarkAllAsReadProcessorImpl.this));
        }

        @Override
        public void onError(IncrowdException e) {}
    };

    @Override
    public void process(boolean success) {
        if(success){
            DataProviderHolder.getInstance().get(MenuProvider.class).getAllMenus(mMenuCallback);
        }
    }
}
