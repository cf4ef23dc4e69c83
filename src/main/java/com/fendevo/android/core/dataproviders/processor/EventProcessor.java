package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.EventApiResponses;

public interface EventProcessor extends ItemsGetProcessor<EventApiResponses.EventJson>, ItemDetailGetProcessor<EventApiResponses.EventJson>, ItemFlagsProcessor, ItemSocialCountProcessor {
}
