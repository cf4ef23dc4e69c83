package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.model.Session;

public interface SessionLogoutProcessor extends DataProcessor {

    void processLogout(Session session);
}
