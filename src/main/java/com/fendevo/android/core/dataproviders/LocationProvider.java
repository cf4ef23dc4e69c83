/*
 * Binds the generic extras provider to Location objects and their LocationDefinition descriptions.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Location;
import com.fendevo.android.core.model.LocationDefinition;

public interface LocationProvider extends ExtrasProvider<Location, LocationDefinition> {

}
