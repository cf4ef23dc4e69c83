package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.ContactApiResponses;

public interface ContactDefinitionGetProcessor extends ExtrasDefinitionGetProcessor<ContactApiResponses.ContactDefinitionJson> {
}
