package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.ExtrasApiResponses;
import java.util.List;

public interface ExtrasGetProcessor<J extends ExtrasApiResponses.ExtrasJson> extends DataProcessor {

    void processExtras(Integer menuId, List<J> extras);
}
