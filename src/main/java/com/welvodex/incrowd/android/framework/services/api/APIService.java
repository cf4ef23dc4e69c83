/*
 * Background service that turns each incoming Intent into one API job. createServiceJob reads a
 * job-type number from an extra, selects the matching JobType and builds the concrete job. Each
 * job gets the service, the start id and the original intent, from which it reads its own
 * parameters. The ThreadedJobService base class runs the returned job. getStorage exposes the
 * application's storage through the service instance.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.service.ThreadedJobService;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.ContactDefinitionsGetJob;
import com.fendevo.android.core.api.ContactDetailsGetJob;
import com.fendevo.android.core.api.ContactGetJob;
import com.fendevo.android.core.api.DownloadAttachmentJob;
import com.fendevo.android.core.api.DownloadFileJob;
import com.fendevo.android.core.api.EventJobs;
import com.fendevo.android.core.api.LinkDetailsGetJob;
import com.fendevo.android.core.api.LinkGetJob;
import com.fendevo.android.core.api.LinkResolveUrlJob;
import com.fendevo.android.core.api.LocationDefinitionsGetJob;
import com.fendevo.android.core.api.LocationDetailsGetJob;
import com.fendevo.android.core.api.LocationGetJob;
import com.fendevo.android.core.api.MarkAllAsReadJob;
import com.fendevo.android.core.api.MediaItemDeleteJob;
import com.fendevo.android.core.api.MediaItemDetailGetJob;
import com.fendevo.android.core.api.MediaItemGetLikersJob;
import com.fendevo.android.core.api.MediaItemLikedJob;
import com.fendevo.android.core.api.MediaStreamGetFilteredJob;
import com.fendevo.android.core.api.MediaStreamGetJob;
import com.fendevo.android.core.api.MediaStreamPostJob;
import com.fendevo.android.core.api.MediaStreamSyncLikesJob;
import com.fendevo.android.core.api.MenusGetJob;
import com.fendevo.android.core.api.MessageJobs;
import com.fendevo.android.core.api.PushDevicePostJob;
import com.fendevo.android.core.api.SearchGetJob;
import com.fendevo.android.core.api.SessionDeleteJob;
import com.fendevo.android.core.api.SessionPostJob;
import com.fendevo.android.core.api.StatusMessageGetJob;
import com.fendevo.android.core.api.UserChangeProfilePictureJob;
import com.fendevo.android.core.api.UserDeleteProfilePictureJob;
import com.fendevo.android.core.api.UserInfoGetJob;
import com.fendevo.android.core.api.UserProfilePutJob;

public class APIService extends ThreadedJobService {

    /**
     * Intents carry a constant's ordinal, not its name, so the position of each constant is what
     * senders encode. Adding or reordering constants changes those numbers for every caller.
     */
    public static enum JobType {
        /**
         * Ordinal 0 and the fallback when the intent has no job-type extra; it has no case and
         * ends in default.
         */
        Unknown,
        Login,
        Logout,
        GetUserInfo,
        PutUserInfo,
        UserChangeProfilePicture,
        UserDeleteProfilePicture,
        GetMenu,
        GetMessages,
        GetMessageDetail,
        GetMessageSocialCount,
        GetEventSocialCount,
        GetEvents,
        GetEventDetail,
        MarkMessageAsRead,
        MarkEventAsRead,
        MarkAllAsRead,
        /**
         * These two types are served by the item-flag sync jobs below, not by separate "did read"
         * job classes.
         */
        GetAllDidReadMessages,
        GetAllDidReadEvents,
        DownloadAttachment,
        DownloadFile,
        SendPushSettings,

        // mediastream related jobs
        LoadMediaStream,
        LoadFilteredMediaStream,
        GetMediaItemDetail,
        LikeMediaItem,
        SyncLikesMediaStream,
        GetLikersForMediaItem,
        DeleteMediaItem,
        PostMediaItem,

        // contacts related jobs
        GetContacts,
        GetContactDetails,
        GetContactDetailDefinitions,

        // locations related jobs
        GetLocations,
        GetLocationDetails,
        GetLocationDetailDefinitions,

        // status message related jobs
        GetStatusMessage,

        // link related jobs
        GetLinks,
        GetLinkDetails,
        LinkResolveUrl,

        // search job
        Search
    }

    @Override
    protected ServiceJob createServiceJob(Intent intent, int startId) {
        // A missing extra yields Unknown. Any stored number outside 0 to values().length - 1
        // throws ArrayIndexOutOfBoundsException here before the switch is reached.
        JobType jt = JobType.values()[intent.getIntExtra("com.welvodex.incrowd.android.framework.services.api.JOBTYPE",JobType.Unknown.ordinal())];
        DLog.i("ThreadedJobService", getClass().getSimpleName()+".createServiceJob() creating job for type: "+jt);

        // Every case builds a fresh job from the same three arguments. Adding a JobType constant
        // without a case here sends it to default.
        switch(jt) {
            case Login:
                return new SessionPostJob(this, startId, intent);
            case Logout:
                return new SessionDeleteJob(this, startId, intent);
            case GetUserInfo:
                return new UserInfoGetJob(this, startId, intent);
            case PutUserInfo:
                return new UserProfilePutJob(this, startId, intent);
            case UserDeleteProfilePicture:
                return new UserDeleteProfilePictureJob(this, startId, intent);
            case UserChangeProfilePicture:
                return new UserChangeProfilePictureJob(this, startId, intent);
            case GetMenu:
                return new MenusGetJob(this, startId, intent);
            case GetMessages:
                // Message and event jobs are nested classes of MessageJobs and EventJobs; the
                // remaining jobs are top-level classes.
                return new MessageJobs.MessagesGetJob(this, startId, intent);
            case GetMessageDetail:
          return new MessageJobs.MessagesDetailsGetJob(this, startId, intent);
            case GetMessageSocialCount:
              return new MessageJobs.MessageSocialCountJob(this, startId, intent);
            case GetEventSocialCount:
                return new EventJobs.EventSocialCountJob(this, startId, intent);
            case GetEvents:
                return new EventJobs.EventsGetJob(this, startId, intent);
            case GetEventDetail:
                return new EventJobs.EventDetailsGetJob(this, startId, intent);
            // Marking single items as read goes through the type-specific jobs; clearing
            // everything uses the shared MarkAllAsReadJob.
            case MarkMessageAsRead:
                return new MessageJobs.MarkMessageAsReadJob(this, startId, intent);
            case MarkEventAsRead:
                return new EventJobs.MarkEventAsReadJob(this, startId, intent);
          case MarkAllAsRead:
                return new MarkAllAsReadJob(this, startId, intent);
            // Both "did read" types map to the per-type ItemFlagsSync jobs.
            case GetAllDidReadMessages:
              return new MessageJobs.MessageItemFlagsSyncJob(this, startId, intent);
            case GetAllDidReadEvents:
                return new EventJobs.EventItemFlagsSyncJob(this, startId, intent);
            // Attachments and generic files use separate download jobs.
            case DownloadAttachment:
                return new DownloadAttachmentJob(this, startId, intent);
            case DownloadFile:
                return new DownloadFileJob(this, startId, intent);
            // Push settings are sent by posting the device registration.
            case SendPushSettings:
                return new PushDevicePostJob(this, startId, intent);
            // Media stream jobs: the plain and filtered stream loads are separate job classes, and
            // posting a new item goes through MediaStreamPostJob.
            case LoadMediaStream:
                return new MediaStreamGetJob(this, startId, intent);
            case LoadFilteredMediaStream:
              return new MediaStreamGetFilteredJob(this, startId, intent);
            case GetMediaItemDetail:
                return new MediaItemDetailGetJob(this, startId, intent);
            case LikeMediaItem:
                return new MediaItemLikedJob(this, startId, intent);
            case SyncLikesMediaStream:
                return new MediaStreamSyncLikesJob(this, startId, intent);
            case GetLikersForMediaItem:
              return new MediaItemGetLikersJob(this, startId, intent);
            case DeleteMediaItem:
              return new MediaItemDeleteJob(this, startId, intent);
            case PostMediaItem:
              return new MediaStreamPostJob(this, startId, intent);
            // Contacts, locations and links each have a list job, a details job and either a
            // definitions job or a URL resolver.
            case GetContacts:
              return new ContactGetJob(this, startId, intent);
        case GetContactDetails:
          return new ContactDetailsGetJob(this, startId, intent);
        case GetContactDetailDefinitions:
          return new ContactDefinitionsGetJob(this, startId, intent);
        case GetLocations:
          return new LocationGetJob(this, startId, intent);
        case GetLocationDetails:
          return new LocationDetailsGetJob(this, startId, intent);
        case GetLocationDetailDefinitions:
          return new LocationDefinitionsGetJob(this, startId, intent);
        case GetStatusMessage:
          return new StatusMessageGetJob(this, startId, intent);
        case GetLinks:
          return new LinkGetJob(this, startId, intent);
        case GetLinkDetails:
          return new LinkDetailsGetJob(this, startId, intent);
        case LinkResolveUrl:
          return new LinkResolveUrlJob(this, startId, intent);
        case Search:
          return new SearchGetJob(this, startId, intent);
            // Every other constant has a case, so only Unknown reaches this point. It is logged
            // and no job is returned.
            default:
                DLog.i("ThreadedJobService",getClass().getSimpleName()+".createServiceJob() Unsupported/unknown jobtype:" + jt.name() );
                return null;
        }
    }

    /**
     * Logs the shutdown and then lets the base class do its own teardown.
     */
    @Override
    public void onDestroy() {
        DLog.i("ThreadedJobService", getClass().getSimpleName()+".onDestroy() Destroying api service...");
        super.onDestroy();
    }

  /**
   * Synchronized on the service instance and reads the storage from the current LibraryApp on each
   * call, so nothing is cached in the service itself.
   */
  public synchronized CDICStorage getStorage() {
    return LibraryApp.getCurrent().getStorage();
  }
}
