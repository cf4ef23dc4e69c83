/*
 * Merges link records from API JSON into storage and forwards single-link details to LinkProvider.
 * processLinks upserts every incoming link by id inside one transaction, then notifies
 * LinkProvider and MenuUpdatedProcessor; stored links missing from the batch are left in place.
 * processLinkDetails builds an unsaved Link only to carry the data in the update.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.responsemodels.LinkApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.db.LinkFetchRequests;
import com.fendevo.android.core.dataproviders.processor.LinkDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.LinksGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuUpdatedProcessor;
import com.fendevo.android.core.model.Link;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LinksProcessorImpl extends BaseProcessor implements LinksGetProcessor, LinkDetailGetProcessor {

    @Override
    public void processLinks(Integer menuId, List<LinkApiResponses.LinkJson> links) {
        if(links == null || !isStarted()) {
            return;
        }

        final CDICStorage storage = getStorage();
        storage.beginTransaction();
        try {

        List<Link> saves = new ArrayList<>();

        // Only stored links whose ids occur in the batch are loaded, in one query; each JSON entry
        // is matched against that list and an unknown id gets a new Link entity.
        List<Link> allItems = getLinksForIds(LinkApiResponses.LinkJson.getIds(links), storage);

        for(int i = 0; i < links.size(); i++) {
            LinkApiResponses.LinkJson json = links.get(i);
            Link item = Link.objectWithId(allItems, json.id);

            if(null == item) {
                item = storage.getEntityInstance(Link.class);
            }

            saves.add(item);

            json.updateModel(item);

        }

        storage.save(saves);
        storage.setTransactionSuccessful();
        } finally {
            storage.endTransaction();
        }

        // Runs after endTransaction, outside the try, so a failure above skips both notifications.
        sendUpdate(new ProcessorUpdate(LinkProvider.class, this));
        DataProcessorHolder.getInstance()
                .get(MenuUpdatedProcessor.class)
                .processMenuContentsUpdated(menuId);
    }

    @Override
    public void processLinkDetails(Integer menuId, Integer linkId, LinkApiResponses.LinkJson data) {
        // Nothing is saved; sendUpdate drops the update if the processor is not started.
        Link model = getStorage().getEntityInstance(Link.class);
        data.updateModel(model);
        sendUpdate(new ProcessorUpdate(LinkProvider.class, this, ObjectUpdatedArgs.with(model)));
    }

    @NonNull
    protected List<Link> getLinksForIds(Set<Integer> ids, CDICStorage storage) {
        // Queries the storage passed in, which is the one processLinks opened its transaction on.
        return CollectionUtils.nullSafe(LinkFetchRequests.getLinksForIds(ids, storage).fetch());
    }
}
