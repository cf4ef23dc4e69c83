/*
 * Narrows the item provider contract to Event objects and adds nothing else.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Event;

public interface EventProvider extends ItemProvider<Event> {
}
