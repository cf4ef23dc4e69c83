package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.LocationApiResponses;

public interface LocationDetailGetProcessor extends ExtraDetailGetProcessor<LocationApiResponses.LocationJson> {
}
