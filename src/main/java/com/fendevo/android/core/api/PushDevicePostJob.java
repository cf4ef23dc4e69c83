/*
 * Registers this device's push settings with the server by sending a PUT to a device path keyed by
 * the device's UDID. getJsonBody reads the push flag from the current user, and the encoded token
 * and version from the app's notification controller. handleResponse uses nothing from the
 * response and just returns an Ok result intent.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.UDID;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.BaseResponse;
import com.fendevo.android.core.app.notification.NotificationController;

import java.util.HashMap;
import java.util.Map;

public class PushDevicePostJob extends JsonApiJob2<BaseResponse> {

    /**
     * Receivers match on this exact string, which carries the name PushSendSettingsJob rather than
     * this class's name.
     */
    public static final String JOB_CALLBACK = "api.PushSendSettingsJob.JOB_CALLBACK";



    public PushDevicePostJob(ServiceJob.ServiceJobManager manager, int remoteId, Intent intent) {
        super(manager, remoteId, intent);
    }

    @Override
    protected HttpRequest.HttpMethod getHttpMethod() {
        return HttpRequest.HttpMethod.PUT;
    }

    @Override
    protected String getPath() {
        // The UDID comes from the application context of the service, so each device maps to its
        // own device path.
        String udid = UDID.getUDID(getService().getApplicationContext());
        return "device/" + udid;
    }

    @Override
    protected TypeReference<BaseResponse> getTypeReference() {
        return new TypeReference<BaseResponse>() {};
    }



    @Override
    protected Intent handleResponse(BaseResponse model) {
        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok);
    }


    @Override
    protected Map<String,?> getJsonBody() {
        /**
         * push
         * push_token
         * version
         */

        NotificationController nc = LibraryApp.getCurrent().getNotificationController();

        // The push flag is taken from the current user, which must exist when this job runs.
        boolean pushEnabled = LibraryApp.getCurrent().getCurrentUser().getNotificationsEnabled();

        Map<String, Object> mapP = new HashMap<String, Object>() ;

        // The keys push, push_token and version are the JSON field names the server receives.
        mapP.put("push", pushEnabled);
        mapP.put("push_token", nc.getTokenEncoded());
        mapP.put("version", nc.getVersion());

        // The full body is logged, token included, under the "Notifications" tag.
        DLog.i("Notifications", getClass().getSimpleName() + ".getJsonBody() push values:" + mapP);

        return mapP;
    }

}
