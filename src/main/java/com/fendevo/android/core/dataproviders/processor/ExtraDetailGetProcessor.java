package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.ExtrasApiResponses;

public interface ExtraDetailGetProcessor<J extends ExtrasApiResponses.ExtrasJson> extends DataProcessor {

    void processExtrasDetails(Integer menuId, Integer extrasId, J extrasDetail);
}
