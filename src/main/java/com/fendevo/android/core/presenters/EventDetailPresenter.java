/*
 * Event detail presenter contract: ItemDetailPresenter with its item type fixed to Event, adding
 * no methods.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Event;

public interface EventDetailPresenter
        extends ItemDetailPresenter<Event> {
}
