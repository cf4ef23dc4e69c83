package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.ExtrasApiResponses;

public interface LocationDefinitionGetProcessor extends ExtrasDefinitionGetProcessor<ExtrasApiResponses.ExtrasDefinitionJson> {
}
