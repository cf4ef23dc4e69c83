package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;

public interface MediaItemDetailGetProcessor extends DataProcessor {

    void processMediaItemDetails(MediaStreamResponses.MediaItemJson item);
}
