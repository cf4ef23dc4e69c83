/*
 * Turns the custom image URIs (thumbnail, attachment, menu_graphic, whitelabel_file) into HTTP
 * fetches against the API base URL and opens every network connection for the image loader.
 * getStreamFromOtherSource maps a custom URI to a path under API_URL and hands the full URL to the
 * base class's network download, which opens the connection through createConnection. There, API
 * URLs get a session token or basic auth header, and all other URLs get only the client header.
 */
package com.welvodex.incrowd.android.framework.imageloader;

import android.content.Context;
import android.text.TextUtils;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.utils.HttpTrustRequest;
import com.fendevo.android.core.model.Session;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * BaseImageDownloader that adds a Session-Token or Authorization header when downloading Incrowd attachment images
 */
public class AttachmentDownloader extends BaseImageDownloader {

  /**
   * Constructor
   *
   * @param ctx Application environment.
   */
  public AttachmentDownloader(Context ctx) {
    super(ctx);
  }

  @Override
  protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
    String path = null;

    if (ImageLoaderFactory.THUMBNAIL.belongsTo(imageUri))
      path = String.format("attachment/%s/binary", ImageLoaderFactory.THUMBNAIL.crop(imageUri));
    else if (ImageLoaderFactory.ATTACHMENT.belongsTo(imageUri))
      path = String.format("attachment/%s/binary", ImageLoaderFactory.ATTACHMENT.crop(imageUri));
    else if (ImageLoaderFactory.MENU_GRAPHIC.belongsTo(imageUri))
      path = ImageLoaderFactory.MENU_GRAPHIC.crop(imageUri);
    else if (ImageLoaderFactory.WHITELABEL_FILE.belongsTo(imageUri))
      path = ImageLoaderFactory.WHITELABEL_FILE.crop(imageUri);

    if (!TextUtils.isEmpty(path)) {
      return getStreamFromNetwork(LibraryApp.getGlobals().API_URL + path, extra);
    }

    return super.getStreamFromOtherSource(imageUri, extra);
  }

  @Override
  protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
    // Every network image fetch, including plain http(s) URIs, passes through here. Only URLs under
    // API_URL get the auth headers below.
    DLog.d(ImageLoaderFactory.TAG, getClass().getSimpleName() + ".createConnection() " + url);
    // Timeouts come from the base downloader's connectTimeout and readTimeout fields. The
    // X-ICP-Client header is added before the API check, so every request carries it.
    HttpTrustRequest req = new HttpTrustRequest(url, HttpRequest.HttpMethod.GET);
    req.ensureTrustManager();
    req.setConnectTimeout(connectTimeout).setReadTimeout(readTimeout).requestHeader("X-ICP-Client", LibraryApp.getGlobals().buildHeaderXICPClient());

    // Plain prefix test, so only URLs built from API_URL (as above, or passed in already absolute)
    // get credentials attached.
    if (!url.startsWith(LibraryApp.getGlobals().API_URL)) {
      return req.getConnection();
    }

    // check for session, else resort to basic auth
    Session session = LibraryApp.getCurrent().getCurrentSession();
    // A live session wins. Without one, the request falls back to basic auth, so images can still
    // be fetched before login.
    if(session != null) {
      req.requestHeader("Session-Token", session.getSessionToken());
    }
    else {
      // add basic authentication header
      req.requestHeader("Authorization", LibraryApp.getGlobals().buildBasicAuthHeaderValue());
    }

    return req.getConnection();
  }
}
