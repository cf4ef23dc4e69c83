package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.ExtrasApiResponses;
import java.util.List;

public interface ExtrasDefinitionGetProcessor<D extends ExtrasApiResponses.ExtrasDefinitionJson> extends DataProcessor {

    void processDefinitions(List<D> definitions);
}
