/*
 * Parses a slash-separated route string into an ordered list of typed, numbered parts and answers
 * lookups over them. Because the constructor is private, createRoute is the only way to build one;
 * it runs ROUTE_PART over the text and keeps each match, in order, as a Part. Callers then find a
 * part by type and id, read a part by index, or step to the part after a given one. Each Part
 * keeps both the exact matched text and its type and id, and getPart rebuilds a normalized form
 * from the type and id.
 */
package com.fendevo.android.core.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodex.android.cdac.utils.DLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Route implements Serializable{
    private static final long serialVersionUID = 7062809753777240078L;

    /**
     * Each match is a slash, an optional "word-digits." prefix that is matched but not captured,
     * the type word (group 1) and the digits (group 2), with letters in either case. For
     * "/menu-3.item-42", group 1 is "item" and group 2 is "42".
     */
    private final static Pattern ROUTE_PART = Pattern.compile("/(?:[a-z]+-\\d+\\.)?([a-z]+)-(\\d+)", Pattern.CASE_INSENSITIVE);

    /**
     * Holds the parts in the order they appear in the route string and is never reassigned after
     * construction.
     */
    private List<Part> parts;

    private Route(@NonNull List<Part> parts) {
        this.parts = parts;
    }

    public List<Part> getParts() {
        // Returns a read-only view, so callers cannot add or remove parts, although the view still
        // follows the backing list.
        return Collections.unmodifiableList(parts);
    }

    public int getPartsCount() {
        return parts.size();
    }

    /**
     * A linear scan that returns the index of the first part whose type and id both match, or -1
     * when none does. The type comparison is case-sensitive.
     */
    public int getPartIndex(String type, int id) {
        for(int i = 0; i < parts.size(); i++) {
            Part part = parts.get(i);
            if(TextUtils.equals(type, part.type) && id == part.id)return i;
        }

        return -1;
    }

    public Part getPart(int index) {
        // The bounds are checked here so that the exception message carries both the index and the
        // size.
        if(index >= 0 && index < parts.size()){
            return parts.get(index);
        }

        throw new IndexOutOfBoundsException("Index: "+index+", Size: "+parts.size());
    }

    /**
     * Returns the part right after the first match of type and id, or null when there is no match
     * or the match is the last part. For parts [menu-3, item-42], getNextPart("menu", 3) gives
     * item-42 and getNextPart("item", 42) gives null.
     */
    public Part getNextPart(String type, int id) {
        int index = getPartIndex(type, id);
        if(-1 != index) {
            index++;
            if (index < getPartsCount()) {
                return getPart(index);
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return String.format(
                "Route[@%s]: parts:%s", Integer.toHexString(hashCode()), parts
        );
    }

    public static Route createRoute(@NonNull String routeString) {
        DLog.i("Route", "Route.createRoute() resolving route:" + routeString);
        // A null or empty string yields null rather than a Route.
        if(TextUtils.isEmpty(routeString))return null;
        //Ensure string starts with a /
        if(routeString.charAt(0) != '/') {
            // Every match must begin with a slash, so without this step "menu-3/item-42" would
            // lose its first part, menu-3.
            routeString = "/" + routeString;
        }

        List<Part> parts = new ArrayList<Part>();
        Matcher matcher = ROUTE_PART.matcher(routeString);
        // Text between matches that does not fit the pattern is skipped, so
        // "/menu-3/about/item-42" still gives two parts. A string with no match at all gives a
        // Route with zero parts, not null.
        while (matcher.find()){
            DLog.i("Route", "Route.createRoute() originalPart:" + matcher.group());
            String originalPart = matcher.group();
            String type = matcher.group(1);
            // The id stays -1 when the digits overflow an int, so "/item-99999999999" gives a part
            // with id -1 instead of failing the whole route.
            int id = -1;
            try {
                id = Integer.parseInt(matcher.group(2));
            } catch (NumberFormatException nfex) {
                //ignore this
            }
            parts.add(new Part(originalPart, type, id));
        }

        Route result = new Route(parts);
        DLog.i("Route", "Route.createRoute() Resolved route:" + result);
        return result;
    }

    @Nullable
    public static Route cast(@Nullable Object instance) {
        if(instance instanceof Route) {
            return (Route) instance;
        }

        return null;
    }

    public static class Part implements Serializable{
        private static final long serialVersionUID = 7006971261255067143L;

        /**
         * The exact matched text, including the leading slash and any prefix, for example
         * "/menu-3.item-42".
         */
        final String originalPart;
        final String type;
        final int id;

        private Part(String originalPart, String type, int id) {
            this.originalPart = originalPart;
            this.type = type;
            this.id = id;
        }

        public String getPart() {
            // Rebuilds the part from its type and id only, so the optional prefix is dropped: the
            // original "/menu-3.item-42" gives "/item-42". Locale.US keeps the digits in ASCII.
            return String.format(Locale.US, "/%s-%d", type, id);
        }

        public String getOriginalPart() {
            return originalPart;
        }

        public String getType() {
            return type;
        }

        public Integer getId() {
            // Boxes the int id, so an id that failed to parse shows as -1 and is never null.
            return id;
        }

        public boolean isType(String type) {
            // An exact, case-sensitive match that is false when this part has no type.
            return this.type != null && TextUtils.equals(type, this.type);
        }

        @Override
        public String toString() {
            return String.format(
                    Locale.US, "part[@%s]:\"%s\"", Integer.toHexString(hashCode()), getPart()
            );
        }
    }
}
