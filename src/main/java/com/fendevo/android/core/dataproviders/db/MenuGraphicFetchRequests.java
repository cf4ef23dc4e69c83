/*
 * Builds an unexecuted request for every MenuGraphic belonging to one menu, filtered by menuId
 * with no ordering or limit.
 */
package com.fendevo.android.core.dataproviders.db;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.MenuGraphic;

public class MenuGraphicFetchRequests {

    public static FetchRequest<MenuGraphic> getGraphicsForId(CDICStorage storage, Integer menuId) {
        return new FetchRequest.Builder<>(MenuGraphic.class, storage)
            .setPredicate("menuId = ?", "" + menuId)
            .build();
    }
}
