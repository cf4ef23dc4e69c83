package com.fendevo.android.core.dataproviders.processor;

public interface MenuUpdatedProcessor extends DataProcessor {

    void processMenuContentsUpdated(Integer menuId);
}
