package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.ItemApiResponses;
import java.util.List;

public interface ItemFlagsProcessor extends DataProcessor {

    void processItemFlags(Integer menuId, List<ItemApiResponses.ItemFlagsJson> flags);
}
