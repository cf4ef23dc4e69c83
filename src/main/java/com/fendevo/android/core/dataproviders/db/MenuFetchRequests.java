/*
 * Builds FetchRequests for menus and resolves symlink menus to the menu they point at. Listing
 * methods order by weight and then title, and single-menu lookups cap the result at one row.
 * resolveSymLink is the only method here that executes a query itself, and it hands the found
 * target to the menu to update.
 */
package com.fendevo.android.core.dataproviders.db;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Menu;

import java.util.List;

public class MenuFetchRequests {
    private MenuFetchRequests() { }

    public static FetchRequest<Menu> getAllMenus(CDICStorage storage) {
        return new FetchRequest.Builder<>(Menu.class, storage)
            .addSortDescriptor(new SortDescriptor("weight", 0))
            .addSortDescriptor(new SortDescriptor("title", 0))
            .build();
    }

    public static FetchRequest<Menu> getSubMenus(CDICStorage storage, Integer parentId) {
        FetchRequest.Builder<Menu> builder = new FetchRequest.Builder<>(Menu.class, storage)
            .addSortDescriptor(new SortDescriptor("weight", 0))
            .addSortDescriptor(new SortDescriptor("title", 0));
        
        // A null parent selects top-level menus with an is-null test, because concatenating null
        // would instead compare against the text "null".
        if (parentId == null)
            builder.setPredicate("parentObjectId is null");
        else
            builder.setPredicate("parentObjectId = ?", "" + parentId);

        return builder.build();
    }

    public static FetchRequest<Menu> getMenuForStringIdentifier(CDICStorage storage, String stringIdentifier) {
        return new FetchRequest.Builder<>(Menu.class, storage)
            .setPredicate("stringIdentifier = ?", stringIdentifier)
            .setFetchLimit(1)
            .build();
    }

    public static FetchRequest<Menu> getMenuForId(CDICStorage storage, Integer menuId) {
        return new FetchRequest.Builder<>(Menu.class, storage)
            .setPredicate("objectId = ?", "" + menuId)
            .setFetchLimit(1)
            .build();
    }

    /**
     * Returns false when the menu is not a symlink, or when no non-symlink menu shares its
     * stringIdentifier. Otherwise it returns whatever updateSymlink reports.
     */
    public static boolean resolveSymLink(CDICStorage storage, Menu menu) {
        if (!menu.isSymlink())
            return false;

        // Fetch the linked menu, skipping menus that are symlinks themselves.
        List<Menu> targetList = new FetchRequest.Builder<>(Menu.class, storage)
            .setPredicate("stringIdentifier = ? AND type != ?", menu.getStringIdentifier(), "symlink")
            .setFetchLimit(1)
            .build().fetch();

        // A null list and an empty one both count as no target.
        if (targetList == null || targetList.isEmpty())
            return false;

        Menu targetMenu = targetList.get(0);
        return menu.updateSymlink(targetMenu);
    }
}
