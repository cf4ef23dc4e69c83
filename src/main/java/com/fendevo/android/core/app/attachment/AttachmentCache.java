/*
 * Flat disk cache for offline-available attachments, storing each file directly under the
 * attachment's hash. Every lookup, write and removal first checks that the hash resolves to a path
 * inside the cache directory.
 */
package com.fendevo.android.core.app.attachment;

import com.welvodex.android.cdac.cache.BaseDiskCache;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Attachment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/*package*/class AttachmentCache extends BaseDiskCache {

    public static final String TAG = "AttachmentCache";

    /*package*/AttachmentCache(File directory) throws FileNotFoundException {
        super(directory);
    }

    @Override
    protected String generateName(String fid) {
        // Identity mapping, so the on-disk name is exactly the key passed in.
        return fid;
    }

    public File get(Attachment attachment){
        return super.get(checkedName(attachment));
    }

    public void put(Attachment attachment, InputStream inputStream){
        super.put(checkedName(attachment), inputStream);
    }

    public void remove(Attachment attachment){
        super.remove(checkedName(attachment));
    }

    private String checkedName(Attachment attachment) {
        String name = attachment.getHash();
        try {
            String basePath = getDirectory().getCanonicalPath() + File.separator;
            // Canonical paths resolve "..", so a hash such as "../x" lands beside the directory
            // and is rejected; the trailing separator also rejects sibling folders whose names
            // merely share the prefix.
            if (false == new File(getDirectory(), name).getCanonicalPath().startsWith(basePath)) {
                throw new IncrowdException(ErrorCodes.APP_DOWNLOAD_ERROR, "Path outside of cache directory");
            }
        } catch (IOException e) {
            // I/O errors while resolving are rethrown unchecked under the same download error
            // code.
            throw new IncrowdException(ErrorCodes.APP_DOWNLOAD_ERROR, e);
        }
        return name;
    }

}
