package com.fendevo.android.core.dataproviders.processor;

public interface MediaItemDeleteProcessor extends DataProcessor {

    void processMediaItemDeleted(Integer menuId, Integer itemId);
}
