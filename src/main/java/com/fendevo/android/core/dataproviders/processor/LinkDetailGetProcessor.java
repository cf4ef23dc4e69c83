package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.LinkApiResponses;

public interface LinkDetailGetProcessor extends DataProcessor {

    void processLinkDetails(Integer menuId, Integer linkId, LinkApiResponses.LinkJson link);
}
