/*
 * Location-specific bindings of the generic extras responses. Each subclass supplies the JSON key
 * that holds its payload and returns it through the accessor that the ExtrasApiResponses base
 * declares. LocationJson adds a display name, and its updateModel casts the Extras it receives to
 * Location before copying the id, dates, menu id, deletion date, extras map and display name into
 * it.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationApiResponses {

    public static class LocationDefinitionGetResponse extends ExtrasApiResponses.ExtrasDefinitionGetResponse<ExtrasApiResponses.ExtrasDefinitionJson> {

        /**
         * Definitions arrive under a location-specific key; getDefinitions copies the list, so a
         * missing key leaves it null and the copy throws.
         */
        @JsonProperty("location-extras-definition-collection")
        List<ExtrasApiResponses.ExtrasDefinitionJson> definitions = null;
        @Override
        public List<ExtrasApiResponses.ExtrasDefinitionJson> getDefinitions() {
            return new ArrayList<>(definitions);
        }

    }

    public static class LocationDetailsGetResponse extends ExtrasApiResponses.ExtrasDetailsGetResponse<LocationApiResponses.LocationJson> {

        @JsonProperty("location")
        LocationJson locations = null;

        @Override
        public LocationApiResponses.LocationJson getExtrasObject() {
            return locations;
        }
    }

    public static class LocationGetResponse extends ExtrasApiResponses.ExtrasGetResponse<LocationApiResponses.LocationJson> {

        @JsonProperty("location-collection")
        List<LocationJson> locations = null;

        @Override
        public ArrayList<LocationApiResponses.LocationJson> getList() {
            return new ArrayList<>(locations);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LocationJson extends ExtrasApiResponses.ExtrasJson {

        @JsonProperty("display_name")
        private String displayName = null;

        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void updateModel(final Extras _location) {
            // The cast throws ClassCastException for any Extras that is not a Location, so callers
            // must pair this JSON with a Location model.
            Location location = (Location)_location;
            location.updateModel(this.id, modified, created, this.getMenuId(), this.getDeletedDate(), this.getExtras(), this.displayName);

        }
    }
}
