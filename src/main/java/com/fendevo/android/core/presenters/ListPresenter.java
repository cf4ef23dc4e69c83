/*
 * Deprecated list contract whose only member is a deprecated refresh call.
 */
package com.fendevo.android.core.presenters;

@Deprecated
public interface ListPresenter<ContentType> {
    @Deprecated
    public void onRefresh();
}
