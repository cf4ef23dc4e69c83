package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.SessionResponses;

public interface SessionLoginProcessor extends DataProcessor {

    void processLogin(SessionResponses.SessionJson session);
}
