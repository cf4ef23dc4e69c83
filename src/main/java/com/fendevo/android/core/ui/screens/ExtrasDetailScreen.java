/*
 * Content screen for one Extras model. Its added setContent overload also passes the list of
 * definitions to show alongside it.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;

import java.util.List;

public interface ExtrasDetailScreen<E extends Extras, ED extends ExtrasDefinition> extends ContentScreen<E> {

    void setContent(E model, List<ED> extrasDefinitions);

}
