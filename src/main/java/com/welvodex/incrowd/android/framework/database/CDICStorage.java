/*
 * Sets up the object storage for the app's content model. The constructor hands the base storage a
 * version made of the app's version code plus a fixed schema number, and onConstruction registers
 * the thirteen model classes it stores. getVersion exposes only the fixed schema number, not the
 * combined value.
 */
package com.welvodex.incrowd.android.framework.database;

import android.content.Context;

import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectStorage;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.Contact;
import com.fendevo.android.core.model.ContactDefinition;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Location;
import com.fendevo.android.core.model.LocationDefinition;
import com.fendevo.android.core.model.MediaAttachment;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.MediaItemGap;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.MenuGraphic;
import com.fendevo.android.core.model.Message;

public class CDICStorage extends ManagedObjectStorage
{

    /**
     * Added to the caller's version code, so raising either this value or the app version changes
     * the version handed to the base storage.
     */
    private final static int DB_VERSION = 26;


    public CDICStorage(Context context, String databaseName, int versionCode, String key)
    {
        // Example: a versionCode of 12 gives a storage version of 12 + 26 = 38.
        super(context, databaseName, versionCode +  DB_VERSION, key);
    }


    @Override
    protected void onConstruction()
    {
        // Base class hook that lists every model class the storage manages; a model class missing
        // from this list is not registered.
        registerEntity(Menu.class);
        registerEntity(MenuGraphic.class);
        registerEntity(Event.class);
        registerEntity(Message.class);
        registerEntity(Attachment.class);
        registerEntity(MediaItem.class);
        registerEntity(MediaItemGap.class);
        registerEntity(MediaAttachment.class);
        registerEntity(ContactDefinition.class);
        registerEntity(Contact.class);
        registerEntity(LocationDefinition.class);
        registerEntity(Location.class);
        registerEntity(Link.class);
    }


    /**
     * Returns the schema part alone and leaves out the version code passed to the constructor.
     */
    protected static int getVersion()
    {
        return DB_VERSION;
    }
}
