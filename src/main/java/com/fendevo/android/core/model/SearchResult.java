/*
 * Read-only view of a search hit's id, menu, type tag, dates and titles, plus a settable read
 * flag.
 */
package com.fendevo.android.core.model;

import java.util.Date;

public interface SearchResult {

    Integer getId();

    Integer getMenuId();

    String getIsa();

    Date getCreated();

    Date getModified();

    String getTitle();

    String getSubtitle();

    Boolean getFlagMarkedAsRead();

    void setFlagMarkedAsRead(boolean flagMarkedAsRead);
}
