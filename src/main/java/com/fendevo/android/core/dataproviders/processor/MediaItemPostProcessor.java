package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;

public interface MediaItemPostProcessor extends DataProcessor {

    void processMediaItemPosted(MediaStreamResponses.MediaItemJson item);
}
