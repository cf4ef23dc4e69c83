/*
 * Event list presenter contract: ItemListPresenter with its item type fixed to Event, adding no
 * methods.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Event;

public interface EventListPresenter
        extends ItemListPresenter<Event> {

}
