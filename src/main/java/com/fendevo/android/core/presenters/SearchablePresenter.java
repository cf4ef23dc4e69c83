/*
 * Contract for presenters that can start a search for a term and stop it.
 */
package com.fendevo.android.core.presenters;

public interface SearchablePresenter {
    public void startSearch(String searchTerm);
    public void stopSearch();
}
