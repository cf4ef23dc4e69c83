/*
 * Message variant of the generic ItemProcessorImpl. It supplies how stored messages are looked up
 * by id and names MessageProvider as the provider to notify; the rest of item processing comes
 * from the base class.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.responsemodels.MessageApiResponses;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.dataproviders.db.MessageFetchRequests;
import com.fendevo.android.core.dataproviders.processor.MessageProcessor;
import com.fendevo.android.core.model.Message;

import java.util.List;
import java.util.Set;

public class MessageProcessorImpl extends ItemProcessorImpl<Message, MessageApiResponses.MessageJson> implements MessageProcessor {

	@NonNull
	@Override
	protected List<Message> getItemsForIds(Set<Integer> messageIds, CDICStorage storage) {
		// The fetch result is passed through CollectionUtils.nullSafe to meet the @NonNull
		// contract, so a failed lookup gives an empty list rather than null.
		return CollectionUtils.nullSafe(MessageFetchRequests.getItemsForIds(messageIds, getStorage()).fetch());
	}

	@Override
	protected Class<? extends ItemProvider> getProvider() {
		return MessageProvider.class;
	}

}
