package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Item;

/**
 * Detail screen for a single item of type ItemType.
 */
public interface ItemDetailScreen<ItemType extends Item> extends ContentScreen<ItemType> {

  /**
   * Set the content this way if it has already been parsed.
   * @param htmlContent HTML content to show.
   */
  void setHtmlContent(String htmlContent);

}
