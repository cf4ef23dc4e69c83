package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;

public interface MediaItemLikeProcessor extends DataProcessor {

    void processMediaItemLiked(MediaStreamResponses.MediaItemJson item);
}
