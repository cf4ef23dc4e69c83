/*
 * Disk cache for attachments that are not offline available, giving each attachment its own
 * subdirectory named by its hash, with the file stored under its original filename. get and put
 * create that subdirectory on demand, remove deletes it whole, and purge deletes any subdirectory
 * holding a file older than the configured maximum age. Paths are checked to stay inside their
 * base directory before use.
 */
package com.fendevo.android.core.app.attachment;

import com.welvodex.android.cdac.cache.BaseDiskCache;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.FileUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Attachment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

class DownloadCache extends BaseDiskCache {

    public static final String TAG = "DownloadCache";

    DownloadCache(File directory) throws FileNotFoundException {
        super(directory);
    }

    @Override
    protected String generateName(String fid) {
        return fid;
    }

    public File get(Attachment attachment){
        ensureDirectory(attachment);
        // Lookups create the hash directory as well, even when the file itself does not exist yet.
        return super.get(createFilepath(attachment));
    }

    public void put(Attachment attachment, InputStream inputStream){
        ensureDirectory(attachment);
        super.put(createFilepath(attachment), inputStream);
    }

    public void remove(Attachment attachment) {
        File directory = new File(getDirectory(), attachment.getHash());
        checkInside(getDirectory(), directory);
        // Removal deletes the whole hash directory, including any other file stored under it.
        FileUtils.delete( directory );
    }

    private String createFilepath(Attachment attachment){
        String path = String.format(
                Locale.US, "%s%s%s",
                attachment.getHash(),
                File.separator,
                attachment.getFilename()
        );
        // Checking against the hash directory rather than the cache root keeps the filename inside
        // its own folder; hash "ab12" with "report.pdf" gives "ab12/report.pdf", while a filename
        // like "../cd34/x" is rejected.
        checkInside(new File(getDirectory(), attachment.getHash()), new File(getDirectory(), path));
        return path;
    }

    private static void checkInside(File base, File file) {
        try {
            // The appended separator means the base itself, or a sibling whose name shares its
            // prefix, does not count as inside.
            String basePath = base.getCanonicalPath() + File.separator;
            if (false == file.getCanonicalPath().startsWith(basePath)) {
                throw new IncrowdException(ErrorCodes.APP_DOWNLOAD_ERROR, "Path outside of cache directory");
            }
        } catch (IOException e) {
            throw new IncrowdException(ErrorCodes.APP_DOWNLOAD_ERROR, e);
        }
    }

    private void ensureDirectory(Attachment attachment){
        File directory = new File(getDirectory(), attachment.getHash());
        checkInside(getDirectory(), directory);
        if(false == directory.exists()){
            directory.mkdirs();
        }
        // Covers both a failed mkdirs and a plain file already using the hash as its name.
        if( false == directory.isDirectory() ){
            throw new IncrowdException(ErrorCodes.APP_DOWNLOAD_CACHE_CORRUPT, "File not a directory!");
        }
    }

    /**
     * This method purges every directory containing a file older than DISK_CACHE_MAX_AGE_SECONDS
     */
    public void purge(){
        // get preferred max age in seconds then get the current system time
        long MAX_AGE_LOCAL = LibraryApp.getGlobals().DISK_CACHE_MAX_AGE_SECONDS*1000L;
        long currentTime = System.currentTimeMillis();
        // The setting is in seconds; 86400 becomes 86,400,000 ms, so the cutoff lies one day
        // before now.
        long maxAgeTime = currentTime - MAX_AGE_LOCAL;

        // listFiles returns null for a plain file or on an I/O error; such entries are skipped.
        File[] directories = getDirectory().listFiles();
        if(directories == null){
            return;
        }
        for(File directory : directories){
            boolean needsPurge = false;
            File[] files = directory.listFiles();
            if(files == null){
                continue;
            }
            for(File file : files){
                long lastModified = file.lastModified();
                // A single stale file marks its whole directory; lastModified returns 0 for a file
                // that vanished meanwhile, which also counts as stale.
                if(maxAgeTime > lastModified){
                    needsPurge = true;
                }
            }
            if(needsPurge) {
                DLog.i(TAG, getClass().getSimpleName() + ".purge() Deleting directory:" + directory.getName());
                FileUtils.delete(directory);
            }
        }
    }

}
