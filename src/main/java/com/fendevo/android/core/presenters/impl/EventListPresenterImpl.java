/*
 * Shows a list of events ordered by date.
 */
package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.EventListPresenter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventListPresenterImpl extends ItemListPresenterImpl<Event, EventProvider> implements EventListPresenter
{
	public EventListPresenterImpl(EventProvider provider, Menu menu)
	{
		super(provider, menu);
	}

	@Override
	protected void setContent(List<Event> content)
	{
		// Sorts the given list in place, earliest date first, before the base class copies it into
		// the stored content.
		Collections.sort(content, new Comparator<Event>()
		{
			@Override
			public int compare(Event o1, Event o2)
			{
				return o1.getDate().compareTo(o2.getDate());
			}
		});
		super.setContent(content);
	}
}
