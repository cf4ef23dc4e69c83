/*
 * Content screen whose content is a list of Menu models.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Menu;

import java.util.List;

public interface MenuListScreen extends ContentScreen<List<Menu>> {
}
