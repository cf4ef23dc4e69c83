package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;
import java.util.List;

public interface MediaStreamGetProcessor extends DataProcessor {

    void processMediaItems(int menuId, List<MediaStreamResponses.MediaItemJson> items, boolean moreAvailable, int page, int refId);
}
