package com.welvodex.incrowd.android.framework.imageloader;

import java.util.Locale;

public class IncrowdScheme {
  private String scheme;
  private String uriPrefix;

  public IncrowdScheme(String scheme) {
    this.scheme = scheme;
    this.uriPrefix = scheme + "://";
  }

  public boolean belongsTo(String uri) {
    return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
  }

  public String wrap(String path, Object... args) {
    String wrapped = uriPrefix + path;
    if (args != null && args.length > 0) return String.format(wrapped, args);
    else return wrapped;
  }

  /**
   * Throws IllegalArgumentException for URIs of another scheme; callers test belongsTo first.
   */
  public String crop(String uri) {
    if (!belongsTo(uri)) {
      throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme));
    }
    return uri.substring(uriPrefix.length());
  }
}
