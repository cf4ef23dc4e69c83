package com.fendevo.android.core.dataproviders.processor;

public interface ItemSocialCountProcessor extends DataProcessor {

    void processItemSocialCount(Integer menuId, Integer itemId, Integer socialCount);
}
