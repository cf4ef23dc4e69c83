/*
 * Holds a login session's expiry date, token, user id and whitelabel id, and registers these
 * fields under their own names for managed object storage. update overwrites all four fields
 * together with Base's id and timestamps. isValid judges the session by its expiry date alone.
 */
package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.util.Date;
import java.util.Locale;

public class Session extends Base {
    private static final long serialVersionUID = 6098945992299922988L;

    /**
     * Null until update is called, and a null expiry makes isValid return false.
     */
    private Date expiryDate = null;
    private String sessionToken = null;
    private Integer userId = null;
    private Integer whitelabelId = null;

    /* CONSTRUCTOR */
    public Session() {
        super();
    }

    /* PUBLIC METHODS */

    public boolean isValid() {
        boolean result;

        // A session with no expiry date is never valid. Otherwise it is valid only while the
        // expiry lies strictly in the future, so a session that expires at this exact moment
        // counts as expired.
        result = (null != expiryDate);

        if (true == result) {
            result = (true == expiryDate.after(new Date()));
        }

        return result;
    }

    public static void registerProperties(EntityDescription description) {
        // Base's properties are registered first, and each name given here matches the field it
        // describes.
        Base.registerProperties(description);
        description.registerProperty(EntityProperty.buildProperty("expiryDate", Date.class));
        description.registerProperty(EntityProperty.buildProperty("sessionToken", String.class));
        description.registerProperty(EntityProperty.buildProperty("userId", Integer.class));
        description.registerProperty(EntityProperty.buildProperty("whitelabelId", Integer.class));
    }

    /**
     * The parameters take whitelabelId before userId, the reverse of the field order, so callers
     * must pass them in this order.
     */
    public void update(Integer objectId, Date created, Date modified, Date expiryDate, String sessionToken, Integer whitelabelId, Integer userId) {
        super.update(objectId, created, modified);
        this.expiryDate = expiryDate;
        this.sessionToken = sessionToken;
        this.userId = userId;
        this.whitelabelId = whitelabelId;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getWhitelabelId() {
        return whitelabelId;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s[token:%s expiryDate:%s]", getClass().getSimpleName(), getSessionToken(), getExpiryDate());
    }

}
