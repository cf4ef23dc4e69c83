package com.fendevo.android.core.dataproviders.processor;

public interface MarkAllAsReadProcessor extends DataProcessor {

    void process(boolean success);
}
