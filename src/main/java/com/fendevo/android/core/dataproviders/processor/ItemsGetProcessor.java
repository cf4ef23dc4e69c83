package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.ItemApiResponses;
import java.util.List;

public interface ItemsGetProcessor<J extends ItemApiResponses.ItemJson> extends DataProcessor {

    void processItems(Integer menuId, Integer beforeItemId, List<J> items, boolean moreAvailable);
}
