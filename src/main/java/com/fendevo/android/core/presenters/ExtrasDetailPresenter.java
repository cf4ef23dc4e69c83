/*
 * Presenter contract for an extras detail screen, generic over the extras type and its definition
 * type. Implementations supply the extras object and the definitions that describe it.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;
import com.fendevo.android.core.ui.screens.ExtrasDetailScreen;

import java.util.List;

public interface ExtrasDetailPresenter<E extends Extras, ED extends ExtrasDefinition>
        extends Presenter<ExtrasDetailScreen<E, ED>> {
    public E getExtrasObject();
    public List<ED> getExtrasDefinitions();
}
