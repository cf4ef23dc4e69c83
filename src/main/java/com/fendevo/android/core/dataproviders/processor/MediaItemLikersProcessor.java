package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;
import java.util.List;

public interface MediaItemLikersProcessor extends DataProcessor {

    void processLikersForItem(int itemId, List<MediaStreamResponses.MediaStreamUserJson> likers);
}
