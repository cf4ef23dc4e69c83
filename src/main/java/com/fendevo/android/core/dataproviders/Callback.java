/*
 * Receives the outcome of an asynchronous request: either the data or an IncrowdException.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.app.IncrowdException;

public interface Callback<E> {
    void onSuccess(E data);
    void onError(IncrowdException e);
}
