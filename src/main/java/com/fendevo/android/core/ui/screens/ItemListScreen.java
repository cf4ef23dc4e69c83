/*
 * Content screen whose content is a list of Item subtypes.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Item;

import java.util.List;

public interface ItemListScreen<ItemType extends Item> extends ContentScreen <List<ItemType>> {


}
