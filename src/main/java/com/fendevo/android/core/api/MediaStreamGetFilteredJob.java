/*
 * Extends the media stream fetch with an optional hashtag filter and returns the items to the
 * caller in the result intent instead of passing them to a data processor. getOptions appends an h
 * parameter to whatever options the parent produces. handleResponse turns each JSON item and its
 * attachments into MediaItem and MediaAttachment entities obtained from storage. It marks a gap
 * after the last item when the server reports more, then packs the list and the more-available
 * flag into the result intent under RESULT_ITEMS and RESULT_MORE_AVAILABLE.
 */
package com.fendevo.android.core.api;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.services.api.APIService;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;
import com.fendevo.android.core.model.MediaAttachment;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.Session;

import java.util.ArrayList;
import java.util.List;

public class MediaStreamGetFilteredJob extends MediaStreamGetJob
{
    public static final String JOB_CALLBACK = "api.MediaStreamGetFilteredJob.JOB_CALLBACK";
    public static final String EXTRA_FILTER = "EXTRA_FILTER";
    public static final String RESULT_ITEMS = "RESULT_ITEMS";
    public static final String RESULT_MORE_AVAILABLE = "RESULT_MORE_AVAILABLE";

    public MediaStreamGetFilteredJob(APIService service, int jobId, Intent intent)
    {
        super(service, jobId, intent);
    }

    @Override
    protected String getOptions()
    {
        String options = super.getOptions();
        String filterHashTag = getJobIntent().getStringExtra(EXTRA_FILTER);

        // An empty or null filter leaves the parent options untouched. Otherwise the parameter is
        // joined with & only when options already exist: count=20 with tag goal gives
        // count=20&h=goal, and empty options give h=goal.
        if(false == TextUtils.isEmpty(filterHashTag))
        {
            if(true == TextUtils.isEmpty(options))
            {
                options = "h=" + filterHashTag;
            }
            else
            {
                options += "&h=" + filterHashTag;
            }
        }

        return options;
    }

    @Override
    protected TypeReference<MediaStreamResponses.MediaStreamGetResponse> getTypeReference()
    {
        return new TypeReference<MediaStreamResponses.MediaStreamGetResponse>() {};
    }

    @Override
    protected Intent handleResponse(@NonNull MediaStreamResponses.MediaStreamGetResponse response)
    {
        CDICStorage storage = getStorage();
        Session session = LibraryApp.getCurrent().getCurrentSession();
        ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();

        for(MediaStreamResponses.MediaItemJson mediaItemJson : response.getMediaItems())
        {
            // The entity instance comes from storage, and updateModel also receives the current
            // session's user id.
            MediaItem mediaItem = storage.getEntityInstance(MediaItem.class);
            mediaItemJson.updateModel(mediaItem, session.getUserId());

            List<MediaAttachment> mediaAttachments = new ArrayList<MediaAttachment>();
            List<MediaStreamResponses.MediaAttachmentJson> mediaAttachmentJsons = CollectionUtils.nullSafe(mediaItemJson.getAttachments());

            for(int i = 0; i < mediaAttachmentJsons.size(); i++)
            {
                MediaStreamResponses.MediaAttachmentJson mediaAttachmentJson = mediaAttachmentJsons.get(i);
                MediaAttachment mediaAttachment = storage.getEntityInstance(MediaAttachment.class);
                // Each attachment is filled from both its own JSON and the JSON of its parent
                // item.
                mediaAttachmentJson.updateModel(mediaItemJson, mediaAttachment);
                mediaAttachments.add(mediaAttachment);
            }

            mediaItem.setAttachments(mediaAttachments);
            mediaItems.add(mediaItem);
        }

        if(true == response.isMoreAvailable())
        {
            int lastItemIndex = mediaItems.size() - 1;
            mediaItems.get(lastItemIndex).setGapAfterItem(true);
        }

        Intent result = APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
        // An ArrayList selects the Serializable overload of putExtra, so the items travel
        // serialized inside the intent.
        result.putExtra(RESULT_ITEMS, mediaItems);
        result.putExtra(RESULT_MORE_AVAILABLE, response.isMoreAvailable());

        if(true == response.isMoreAvailable())
        {
            DLog.i(TAG, getClass().getSimpleName() + ".handleParsedResponse() MORE-AVAILABLE!");
        }

        return result;
    }
}
