/*
 * Exercises CDICStorage on its database file. Menus and messages parsed from JSON are saved
 * through entities the storage creates, then read back through MenuFetchRequests and
 * MessageFetchRequests. One message is deleted and the rest read again after the storage is closed
 * and reopened under the same name. A second test saves one menu and fetches it by id while the
 * default locale formats numbers with non-ASCII digits.
 */
package com.welvodex.incrowd.android.framework.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fendevo.android.core.api.responsemodels.MenuApiResponses;
import com.fendevo.android.core.api.responsemodels.MessageApiResponses;
import com.fendevo.android.core.dataproviders.db.MenuFetchRequests;
import com.fendevo.android.core.dataproviders.db.MessageFetchRequests;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Message;
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CDICStorageTest {

    /**
     * Every call opens the same database name, which lets the reopen in the first test see the
     * earlier writes.
     */
    private CDICStorage open() {
        // as LibraryApp.createStorage opens it
        return new CDICStorage(RuntimeEnvironment.getApplication(), "DB_test.db", 0, "secret");
    }

    private static <T> T parse(String json, Class<T> type) throws Exception {
        // Single quotes become double quotes, so the JSON can be written in Java strings without
        // escapes; an apostrophe inside a value would be turned too.
        return JsonParseUtils.getSharedObjectMapper().readValue(json.replace('\'', '"'), type);
    }

    private static List<String> titles(List<? extends Object> rows) {
        List<String> result = new ArrayList<>();
        for (Object row : rows) {
            // Any row that is not a Menu is cast to Message, so only lists of these two types can
            // be passed.
            result.add(row instanceof Menu ? ((Menu) row).getTitle() : ((Message) row).getTitle());
        }
        return result;
    }

    @Test
    public void savesFetchesDeletesAndKeepsRowsAcrossReopen() throws Exception {
        CDICStorage storage = open();
        List<Menu> menus = new ArrayList<>();
        for (String json : new String[]{
                "{'id':2,'display_name':'Second','weight':2,'type':'message'}",
                "{'id':1,'display_name':'First','weight':1,'type':'event'}",
                "{'id':3,'display_name':'Child','weight':0,'type':'message','parent_id':1}"}) {
            // Entities come from getEntityInstance, and updateModel copies the parsed JSON values
            // into them.
            Menu menu = storage.getEntityInstance(Menu.class);
            parse(json, MenuApiResponses.MenuJson.class).updateModel(menu);
            menus.add(menu);
        }
        storage.save(menus);
        List<Message> messages = new ArrayList<>();
        for (String json : new String[]{
                "{'id':10,'menu_id':2,'status':1,'title':'Old','publish_date':'2020-01-01T10:00:00+0000','flags':{},'categories':[]}",
                "{'id':11,'menu_id':2,'status':1,'title':'New','publish_date':'2020-02-01T10:00:00+0000','flags':{},'categories':[]}",
                "{'id':12,'menu_id':2,'status':-1,'title':'Hidden','publish_date':'2020-03-01T10:00:00+0000','flags':{},'categories':[]}"}) {
            Message message = storage.getEntityInstance(Message.class);
            parse(json, MessageApiResponses.MessageJson.class).updateModel(message);
            messages.add(message);
        }
        storage.save(messages);

        // Root fetch gives First then Second although Second was saved first, and Child, with
        // parent 1, appears only in the fetch for parent 1.
        assertEquals(List.of("First", "Second"), titles(MenuFetchRequests.getSubMenus(storage, null).fetch()));
        assertEquals(List.of("Child"), titles(MenuFetchRequests.getSubMenus(storage, 1).fetch()));
        // The later publish date comes first, and Hidden, status -1, is left out.
        assertEquals(List.of("New", "Old"), titles(MessageFetchRequests.getItemsForMenu(storage, 2).fetch()));

        // Fetches message 11 by id and deletes that row, leaving only Old visible for menu 2.
        storage.delete(MessageFetchRequests.getItemForId(11, storage).fetch().get(0));
        storage.closeStorage();

        CDICStorage reopened = open();
        // Still only Old after reopening, so the delete was written to the file and Hidden remains
        // excluded.
        assertEquals(List.of("Old"), titles(MessageFetchRequests.getItemsForMenu(reopened, 2).fetch()));
        // All three menus, the child included, survive the reopen.
        assertEquals(3, MenuFetchRequests.getAllMenus(reopened).fetch().size());
        reopened.closeStorage();
    }

    @Test
    public void fetchesWithALimitInALocaleWithOtherDigits() throws Exception {
        CDICStorage storage = open();
        Menu menu = storage.getEntityInstance(Menu.class);
        parse("{'id':1,'display_name':'First','weight':1,'type':'event'}", MenuApiResponses.MenuJson.class).updateModel(menu);
        storage.save(menu);
        Locale before = Locale.getDefault();
        // The default locale is JVM-wide; under ar-EG, numbers formatted with it come out in other
        // digits, and the fetch below must still find the row.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            assertEquals(List.of("First"), titles(MenuFetchRequests.getMenuForId(storage, 1).fetch()));
        } finally {
            Locale.setDefault(before);
            storage.closeStorage();
        }
    }
}
