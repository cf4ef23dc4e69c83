package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.model.MediaItemLikeFlags;
import java.util.List;

public interface MediaStreamSyncLikesProcessor extends DataProcessor {

    void processLikeSync(List<MediaItemLikeFlags> likeFlags);
}
