/*
 * Builds FetchRequest objects for Attachment rows: a lookup by hash limited to one row, and all
 * attachments of an item sorted on file name.
 */
package com.fendevo.android.core.dataproviders.db;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Attachment;

public class AttachmentFetchRequests {
    public static FetchRequest<Attachment> getAttachmentWithHash(String hash, CDICStorage storage) {
        // String.valueOf turns a null hash into the text "null", and that text becomes the bound
        // argument.
        return new FetchRequest.Builder<>(Attachment.class, storage)
                .setPredicate("hash = ?", String.valueOf(hash))
                .setFetchLimit(1)
                .build();
    }

    public static FetchRequest<Attachment> getAttachmentsForItemId(CDICStorage store, Integer itemId) {
        // Concatenating with "" binds a null itemId as the text "null".
        return new FetchRequest.Builder<>(Attachment.class, store)
                .setPredicate("itemId = ?", itemId + "")
                .addSortDescriptor(new SortDescriptor("filename", 0))
                .build();
    }
}
