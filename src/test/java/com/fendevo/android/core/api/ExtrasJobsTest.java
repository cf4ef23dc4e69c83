/*
 * Checks the extras providers against the stub server, signed in before every test. Contacts of a
 * menu are first fetched in full and then refreshed with only the changed records merged in. A
 * location detail is fetched and delivered to the listener as an object update.
 */
package com.fendevo.android.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.dataproviders.LocationProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.db.ContactFetchRequests;
import com.fendevo.android.core.model.Contact;
import com.fendevo.android.core.model.Location;

import org.junit.Before;
import org.junit.Test;

import java.util.Date;
import java.util.List;

import apistub.StubState;

public class ExtrasJobsTest extends JobTestCase {

    @Before
    public void signInAsAlice() throws Exception {
        signIn("alice", "alice-pass");
    }

    @Test
    public void contactsOfAMenuAreStoredThenRefreshedWithTheChangesOnly() throws Exception {
        ContactProvider provider = listenTo(ContactProvider.class);

        provider.loadForMenu(12);
        runJobs();

        // The first load sends only the count parameter, without modified_since, and stores the
        // menu's four contacts together with extra values such as the department.
        assertEquals("count=-1", server.state.lastRequests.get("GET menu/12/contact").query);
        List<Contact> contacts = ContactFetchRequests.getContactsForMenu(12, app.getStorage()).fetch();
        assertEquals(4, contacts.size());
        Contact bob = ContactFetchRequests.getContact(2, app.getStorage()).fetch().get(0);
        assertEquals("Bob", bob.getAlias());
        assertEquals("Operations", bob.valueForKey("department"));
        assertTrue(updates.contains(UpdateArgs.EMPTY));

        // User 3's alias change is stamped with a new modified date before the second load, which
        // must then fetch by modified_since.
        StubState.User carol = server.state.user(3);
        carol.alias = "Caroline";
        carol.modified = new Date();
        provider.loadForMenu(12);
        runJobs();

        assertTrue(server.state.lastRequests.get("GET menu/12/contact").query.startsWith("modified_since="));
        assertEquals("Caroline", ContactFetchRequests.getContact(3, app.getStorage()).fetch().get(0).getAlias());
        // There are still four contacts: the delta updates the changed record in place and does
        // not drop the ones it left out.
        assertEquals(4, ContactFetchRequests.getContactsForMenu(12, app.getStorage()).fetch().size());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void locationDetailReachesTheListener() throws Exception {
        LocationProvider provider = listenTo(LocationProvider.class);

        provider.loadExtrasObject(26, 403);
        runJobs();

        assertNotNull(server.state.lastRequests.get("GET menu/26/location/403"));
        // The detail arrives as an ObjectUpdatedArgs whose get() returns the fetched Location.
        // lastUpdate returns null if none arrived, and that would fail here with a
        // NullPointerException.
        Location venue = (Location) lastUpdate(ObjectUpdatedArgs.class).get();
        assertEquals("Conference centre", venue.getDisplayName());
        assertEquals("+31 30 000 2000", venue.valueForKey("phone"));
    }
}
