package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.LocationApiResponses;

public interface LocationGetProcessor extends ExtrasGetProcessor<LocationApiResponses.LocationJson> {
}
