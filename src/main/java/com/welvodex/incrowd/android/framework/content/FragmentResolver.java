/*
 * Maps a content type and layout, read from Intent extras, to a ContentFragment class and creates
 * an instance of it. Mappings live in one HashMap keyed "type.layout". The constructor fills the
 * map with built-in entries and then calls init, so subclasses can add or replace entries through
 * registerFragment. Lookup tries the exact key first, then "type.default", then the
 * NotAvailableFragment entry stored under the bare key "default". resolveFragment creates the
 * fragment with its no-argument constructor and passes all Intent extras to it as arguments.
 */
package com.welvodex.incrowd.android.framework.content;

import android.content.Intent;
import android.os.Bundle;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.HtmlPresenterFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.LicenseListFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.SettingsDefaultFragment;
import com.fendevo.android.core.ui.fragment.NotAvailableFragment;
import com.fendevo.android.core.ui.fragment.extras.ContactDetailsFragment;
import com.fendevo.android.core.ui.fragment.extras.ContactListFragment;
import com.fendevo.android.core.ui.fragment.extras.LocationDetailsFragment;
import com.fendevo.android.core.ui.fragment.extras.LocationListFragment;
import com.fendevo.android.core.ui.fragment.item.EventDetailFragment;
import com.fendevo.android.core.ui.fragment.item.EventListFragment;
import com.fendevo.android.core.ui.fragment.item.MessageDetailFragment;
import com.fendevo.android.core.ui.fragment.item.MessageListFragment;
import com.fendevo.android.core.ui.fragment.link.LinkDetailFragment;
import com.fendevo.android.core.ui.fragment.link.LinkListFragment;
import com.fendevo.android.core.ui.fragment.mediastream.MediaItemDetailFragment;
import com.fendevo.android.core.ui.fragment.mediastream.MediaItemLikersFragment;
import com.fendevo.android.core.ui.fragment.mediastream.MediaStreamComposerFragment;
import com.fendevo.android.core.ui.fragment.mediastream.MediaStreamListFilteredFragment;
import com.fendevo.android.core.ui.fragment.mediastream.MediaStreamListFragment;
import com.fendevo.android.core.ui.fragment.searchresult.SearchFragment;
import com.fendevo.android.core.ui.fragment.searchresult.UnreadResultFragment;
import com.fendevo.android.core.ui.fragment.settings.EditProfileFragment;
import com.fendevo.android.core.ui.fragment.social.SocialWebviewFragment;
import com.fendevo.android.core.ui.fragment.submenu.HomeFragment;
import com.fendevo.android.core.ui.fragment.submenu.SubMenuDefaultFragment;
import com.fendevo.android.core.ui.fragment.submenu.SubMenuGridFragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentResolver {

    public static final String TAG = "FragmentResolver";

    /**
     * Has no dot, so it can never clash with a key built by registerFragment, which always
     * contains one.
     */
    protected static final String NOT_AVAILABLE = "default";

    /**
     * Filled by internalSetup before init runs, and shared with subclasses in the package.
     */
    Map<String, Class<? extends ContentFragment>> mFragments = null;

    public FragmentResolver() {
        // init is called from here, so a subclass override runs before that subclass's own field
        // initializers and constructor body; it must not depend on subclass instance fields.
        this.internalSetup();
    }

    /**
     * setup the instance
     */
    private void internalSetup() {
        mFragments = new HashMap<String, Class<? extends ContentFragment>>();
        // Registered first so the last fallback in get finds an entry.
        mFragments.put(NOT_AVAILABLE, NotAvailableFragment.class);

        // Messages
        this.registerFragment("message", "default", MessageListFragment.class);
        this.registerFragment("message", "singleitem", MessageDetailFragment.class);
        // Several layouts can point to the same class; each key is stored separately.
        this.registerFragment("message", "_detail", MessageDetailFragment.class);
        this.registerFragment("message", "_search_detail", MessageDetailFragment.class);

        // Events
        this.registerFragment("event", "default", EventListFragment.class);
        this.registerFragment("event", "singleitem", EventDetailFragment.class);
        this.registerFragment("event", "_detail", EventDetailFragment.class);
        this.registerFragment("event", "_search_detail", EventDetailFragment.class);

        // SubMenu
        this.registerFragment("submenu", "default", SubMenuDefaultFragment.class);
        this.registerFragment("submenu", "grid", SubMenuGridFragment.class);
        this.registerFragment("submenu", "home", HomeFragment.class);
        this.registerFragment("submenu", "bar", SubMenuDefaultFragment.class);
        this.registerFragment("submenu", "list_subt", SubMenuDefaultFragment.class);
        this.registerFragment("submenu", "list_thumb", SubMenuDefaultFragment.class);
        this.registerFragment("submenu", "list_thumb_subt", SubMenuDefaultFragment.class);

        this.registerFragment("settings", "default", SettingsDefaultFragment.class);
        this.registerFragment("settings", "_edit_profile", EditProfileFragment.class);
        this.registerFragment("settings", "_license", LicenseListFragment.class);
        this.registerFragment("settings", "_html_presenter", HtmlPresenterFragment.class);

        // MEDIA STREAM
        this.registerFragment("mediastream", "default", MediaStreamListFragment.class);
        this.registerFragment("mediastream", "_mediastream_filtered", MediaStreamListFilteredFragment.class);
        // mediastream has no "_detail" entry, so "mediastream._detail" falls back to the list
        // fragment under "mediastream.default".
        this.registerFragment("mediastream", "_search_detail", MediaItemDetailFragment.class);
        this.registerFragment("mediastream", "_mediastream_likers", MediaItemLikersFragment.class);
        this.registerFragment("mediastream", "_mediastream_compose", MediaStreamComposerFragment.class);

        // CONTACT
        this.registerFragment("contact", "default", ContactListFragment.class);
        this.registerFragment("contact", "_detail", ContactDetailsFragment.class);
        this.registerFragment("contact", "_search_detail", ContactDetailsFragment.class);

        // LOCATION
        this.registerFragment("location", "default", LocationListFragment.class);
        this.registerFragment("location", "_detail", LocationDetailsFragment.class);
        this.registerFragment("location", "_search_detail", LocationDetailsFragment.class);

        // LINK
        this.registerFragment("link", "default", LinkListFragment.class);
        this.registerFragment("link", "_detail", LinkDetailFragment.class);
        this.registerFragment("link", "_search_detail", LinkDetailFragment.class);
        this.registerFragment("link", "singleitem", LinkDetailFragment.class);

        // SEARCH
        this.registerFragment("_search", "default", SearchFragment.class);

        // UNREAD
        this.registerFragment("_unread", "default", UnreadResultFragment.class);

        // SOCIAL
        this.registerFragment("social", "webview", SocialWebviewFragment.class);

        // Allow inheriting classes to modify this list
        this.init();
    }

    /**
     * Overwrite if you need to modify the list of overridable objects.
     */
    protected void init() {
        // override in project
    }

    protected void registerFragment(String type, String layout, Class<? extends ContentFragment> fragment) {
        // For example, "message" and "singleitem" give the key "message.singleitem". Registering
        // an existing key replaces the class stored for it.
        String mappingName = String.format("%s.%s", type, layout);
        mFragments.put(mappingName, fragment);
    }

    public ContentFragment resolveFragment(final Intent intent) {
        // Either extra may be absent. Null formats as "null", so the key becomes something like
        // "null.null" and falls through to NOT_AVAILABLE.
        String incrowdType = intent.getStringExtra("incrowd.defines.TYPE");
        String incrowdLayout = intent.getStringExtra("incrowd.defines.LAYOUT");

        Class<? extends ContentFragment> fClazz = this.get(incrowdType, incrowdLayout);
        ContentFragment fr = null;
        try {
            DLog.d(TAG, getClass().getSimpleName() + ".resolveFragment() fClazz:" + fClazz);
            // Needs an accessible no-argument constructor. Any exception from creating the
            // fragment or setting its arguments is logged and swallowed, and null is returned, so
            // callers must handle a null fragment.
            fr = fClazz.newInstance();
            Bundle extras = intent.getExtras();
            // The whole extras Bundle is passed, including the type and layout keys.
            fr.setArguments(extras);
            DLog.d(TAG, getClass().getSimpleName() + ".resolveFragment() arguments:" + extras);
        } catch (Exception e) {
            DLog.e(TAG, getClass().getSimpleName() + ".resolveFragment()", e);
        }
        return fr;
    }

    protected Class<? extends ContentFragment> get(String incrowdType, String incrowdlayout) {
        // Example: type "event", layout "grid": "event.grid" is not registered, so "event.default"
        // is tried and EventListFragment is returned with a warning.
        String mappingName = String.format("%s.%s", incrowdType, incrowdlayout);
        Class<? extends ContentFragment> fClazz = this.mFragments.get(mappingName);
        if (fClazz != null)
            return fClazz;

        // Set default
        String defaultMappingName = String.format("%s.%s", incrowdType, "default");
        Class<? extends ContentFragment> defaultClazz = this.mFragments.get(defaultMappingName);
        if (defaultClazz != null){
            DLog.w(TAG, getClass().getSimpleName() + ".resolveFragment() No fragment registered for:'" + mappingName
                    + "'. Used fallback:" + defaultMappingName);
            return defaultClazz;
        } else {
            DLog.w(TAG, getClass().getSimpleName() + ".resolveFragment() No fragment registered for:'" + mappingName
                    + "'. Using NOT_AVAILABLE");
            // Reached when the type has no default entry either, e.g. type "foo" or a missing type
            // extra.
            fClazz = this.mFragments.get(NOT_AVAILABLE);
        }

        return fClazz;
    }
}
