/*
 * Runtime exception carrying an integer code from ErrorCodes plus an optional reason, which it can
 * store into and read back from an Intent as a Serializable extra. The message handed to the
 * superclass embeds both, so code 12 with reason "bad json" reads "Reason(12):bad json".
 */
package com.fendevo.android.core.app;

import android.content.Intent;
import android.text.TextUtils;

import java.io.Serializable;

public class IncrowdException extends RuntimeException implements Serializable {
    private static final String KEY_EXCEPTION = "IncrowdException";
    private static final long serialVersionUID = -7324545435766939L;

    int mCode = 0;
    String mReason = null;

    public IncrowdException(int code, String reason, Throwable t){
        // A null reason still appears literally in the message, e.g. the one-argument constructor
        // with code 0 gives "Reason(0):null".
        super("Reason("+code+"):"+reason, t);
        mCode = code;
        mReason = reason;
    }

    public IncrowdException(int code){
        this(code, null, null);
    }

    public IncrowdException(int code, Throwable t){
        this(code, null, t);
    }

    public IncrowdException(int code, String reason){
        this(code, reason, null);
    }

    public int getCode(){
        return mCode;
    }

    public String getReason(){
        String tmp = mReason;
        // isEmpty treats null and "" alike, so both fall back to the default text while mReason
        // itself stays unchanged.
        if(TextUtils.isEmpty(tmp)){
            tmp = "unexpected error";
        }
        return tmp;
    }

    /**
     * Returns an IncrowdException from the supplied intent, or a new exception if none was found.
     */
    public static IncrowdException fromIntent(Intent intent){
        IncrowdException e;
        // Another exception stored under the key becomes the cause of a new APP_UNKNOWN_ERROR
        // exception, and a missing or unrelated extra yields a bare one, so callers never get
        // null.
        Object o = intent.getSerializableExtra(KEY_EXCEPTION);
        if( o instanceof IncrowdException ){
            e = (IncrowdException)o;
        }else if( o instanceof Exception ){
            e = new IncrowdException(ErrorCodes.APP_UNKNOWN_ERROR, (Exception)o);
        }else{
            e = new IncrowdException(ErrorCodes.APP_UNKNOWN_ERROR);
        }
        return e;
    }

    /**
     * Stores this exception in the provided intent.
     */
    public void storeInIntent(Intent intent){
        intent.putExtra(KEY_EXCEPTION, this);
    }

}
