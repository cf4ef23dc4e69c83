/*
 * Content screen whose content is a list of Extras models.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Extras;

import java.util.List;

public interface ExtrasListScreen<E extends Extras> extends ContentScreen<List<E>> {

}
