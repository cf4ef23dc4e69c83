/*
 * Clears one menu's local media stream content: its items, every attachment of those items, and
 * its gaps. It then gives the menu a new local reset date and saves it. All of this runs in one
 * storage transaction, with endTransaction in a finally block. Afterwards a MenuNukeArgs update
 * carrying the same menu is sent to MenuProvider listeners.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.db.MediaStreamFetchRequests;
import com.fendevo.android.core.dataproviders.processor.MenuNukeProcessor;
import com.fendevo.android.core.model.MediaAttachment;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.MediaItemGap;
import com.fendevo.android.core.model.Menu;

import java.util.ArrayList;
import java.util.List;

public class MediaStreamNukeProcessorImpl extends BaseProcessor implements MenuNukeProcessor.MediaStreamNukeProcessor {

    @Override
    public void nukeMenu(Menu menu) {
        CDICStorage storage = getStorage();
        storage.beginTransaction();
        try {

        // Attachments are fetched with one query per item. Their results pass through nullSafe, so
        // an item without attachments adds nothing.
        List<MediaItem> items = MediaStreamFetchRequests.getItemsForMenu(storage, menu.getObjectId()).fetch();
        List<MediaItemGap> gaps = MediaStreamFetchRequests.getGapsForMenu(storage, menu.getObjectId()).fetch();

        List<MediaAttachment> attachments = new ArrayList<>();
        for(MediaItem item : items){
            attachments.addAll(CollectionUtils.nullSafe(MediaStreamFetchRequests.getAttachmentsForItem(storage, item.getObjectId()).fetch()));
        }

        // Attachments are deleted before their items, and gaps after them, all before the
        // transaction is marked successful.
        storage.delete(attachments);
        storage.delete(items);
        storage.delete(gaps);

        // The new reset date is saved in the same transaction as the deletions.
        menu.newLocalResetDate();
        storage.save(menu);

        storage.setTransactionSuccessful();
        } finally {
            storage.endTransaction();
        }

        sendUpdate(new ProcessorUpdate(MenuProvider.class, this, new MenuProvider.MenuNukeArgs() {
            @Override
            public Menu getMenu() {
                return menu;
            }
        }));
    }
}
