package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.ItemApiResponses;

public interface ItemDetailGetProcessor<J extends ItemApiResponses.ItemJson> extends DataProcessor {

    void processItemDetails(Integer menuId, Integer itemId, J itemDetail);
}
