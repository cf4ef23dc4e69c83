/*
 * Binds the generic extras processing to contacts: it supplies the contact and contact-definition
 * queries and names ContactProvider as the receiver of update notifications, while
 * ExtrasProcessorImpl does the merging, saving and notifying.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.responsemodels.ContactApiResponses;
import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.dataproviders.db.ContactFetchRequests;
import com.fendevo.android.core.dataproviders.processor.ContactDefinitionGetProcessor;
import com.fendevo.android.core.dataproviders.processor.ContactDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.ContactGetProcessor;
import com.fendevo.android.core.model.Contact;
import com.fendevo.android.core.model.ContactDefinition;

import java.util.List;
import java.util.Set;

public class ContactProcessor extends ExtrasProcessorImpl<Contact, ContactDefinition, ContactApiResponses.ContactJson, ContactApiResponses.ContactDefinitionJson> implements ContactGetProcessor, ContactDetailGetProcessor, ContactDefinitionGetProcessor {

    @NonNull
    @Override
    protected List<Contact> getObjectsForIds(Set<Integer> ids, CDICStorage storage) {
        // Looks up only the contacts whose ids appear in the incoming batch, querying the storage
        // from getStorage(); nullSafe keeps the @NonNull promise when fetch yields nothing.
        return CollectionUtils.nullSafe(ContactFetchRequests.getContactsForIds(ids, getStorage()).fetch());
    }

    @NonNull
    @Override
    protected List<ContactDefinition> getDefinitions(CDICStorage storage) {
        // Returns every stored definition; the base class removes matched entries from this list
        // and deletes what remains, so it must be modifiable.
        return CollectionUtils.nullSafe(ContactFetchRequests.getContactDefinitions(getStorage()).fetch());
    }

    @Override
    protected Class<ContactProvider> getProvider() {
        return ContactProvider.class;
    }
}
