/*
 * Binds the generic extras processing to locations: it supplies the location and
 * location-definition queries and routes notifications to LocationProvider. Definitions arrive as
 * plain ExtrasDefinitionJson, while ExtrasProcessorImpl does all merging, saving and notifying.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.responsemodels.ExtrasApiResponses;
import com.fendevo.android.core.api.responsemodels.LocationApiResponses;
import com.fendevo.android.core.dataproviders.LocationProvider;
import com.fendevo.android.core.dataproviders.db.LocationFetchRequests;
import com.fendevo.android.core.dataproviders.processor.LocationDefinitionGetProcessor;
import com.fendevo.android.core.dataproviders.processor.LocationDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.LocationGetProcessor;
import com.fendevo.android.core.model.Location;
import com.fendevo.android.core.model.LocationDefinition;

import java.util.List;
import java.util.Set;

public class LocationProcessor extends ExtrasProcessorImpl<Location, LocationDefinition, LocationApiResponses.LocationJson, ExtrasApiResponses.ExtrasDefinitionJson> implements LocationGetProcessor, LocationDetailGetProcessor, LocationDefinitionGetProcessor {

    @NonNull
    @Override
    protected List<Location> getObjectsForIds(Set<Integer> ids, CDICStorage storage) {
        // Loads only the locations whose ids appear in the incoming batch, querying the storage
        // from getStorage(); nullSafe keeps the @NonNull result when fetch yields nothing.
        return CollectionUtils.nullSafe(LocationFetchRequests.getLocationsForIds(ids, getStorage()).fetch());
    }

    @NonNull
    @Override
    protected List<LocationDefinition> getDefinitions(CDICStorage storage) {
        // Returns all stored location definitions; ExtrasProcessorImpl removes matched ones from
        // this list and deletes the rest, so the list must be modifiable.
        return CollectionUtils.nullSafe(LocationFetchRequests.getLocationDefinitions(getStorage()).fetch());
    }

    @Override
    protected Class<LocationProvider> getProvider() {
        return LocationProvider.class;
    }
}
