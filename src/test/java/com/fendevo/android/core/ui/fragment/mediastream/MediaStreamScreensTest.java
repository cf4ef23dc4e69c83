/*
 * Exercises the media stream screens against the test server. The first test covers loading newer
 * posts with a gap row between batches, filling that gap, and paging older posts on scroll. The
 * second covers likes, the likers list, deletion after confirmation, and hashtag filtering. The
 * third covers composing a photo post from the camera and opening a post found by search. The
 * helpers rebuild each row through the list adapter and render the stream as a string of post ids,
 * where "+" marks a row followed by a gap, so a whole list state fits in one assertion.
 */
package com.fendevo.android.core.ui.fragment.mediastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.fendevo.android.core.dataproviders.db.MediaStreamFetchRequests;
import com.fendevo.android.core.ui.fragment.ScreenTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Set;

import apistub.StubState;

public class MediaStreamScreensTest extends ScreenTestCase {

    @Test
    public void streamLoadsNewerPostsTheGapAndOlderPosts() throws Exception {
        FragmentActivity home = login("alice", "alice-pass");
        tapRow(home, "Photos");
        // The five newest posts are shown, and the "+" on 603 shows that older posts remain below
        // it unloaded.
        assertEquals("607 606 605 604 603+", rows(home));

        // Six new posts, 608 to 613, are more than a page of five. The refresh since 607 therefore
        // returns 613 to 609, and 608 stays missing as a gap after 609.
        for (int id = 608; id <= 613; id++) {
            addPost(id);
        }
        refresh(home);
        assertEquals("since=607", server.state.lastRequests.get("GET menu/15/mediastream").query);
        assertEquals("613 612 611 610 609+ 607 606 605 604 603+", rows(home));

        // Row 4 is post 609. Its load-gap button asks for posts newer than 607 and older than 609,
        // which yields only 608 and closes the gap.
        row(home, 4).findViewById(R.id.load_gap).performClick();
        runJobs();
        assertEquals("since=607&before=609", server.state.lastRequests.get("GET menu/15/mediastream").query);
        assertEquals("613 612 611 610 609 608 607 606 605 604 603+", rows(home));

        ListView list = shown(home).getView().findViewById(R.id.list);
        // Selecting the last row makes the scroll listener ask for the older page. idle lets the
        // listener run before runJobs carries out the fetch.
        list.setSelection(list.getCount() - 1);
        idle();
        runJobs();
        assertEquals("before=603", server.state.lastRequests.get("GET menu/15/mediastream").query);
        // 601 has no "+", so no gap row follows the last page.
        assertEquals("613 612 611 610 609 608 607 606 605 604 603 602 601", rows(home));
    }

    @Test
    public void likesLikersDeleteAndHashtag() throws Exception {
        FragmentActivity home = login("alice", "alice-pass");
        tapRow(home, "Photos");

        // A like from user 2 is added on the server first. After user 1's like the server set then
        // holds both users, and the row must read "2 likes".
        server.state.post(607).likes.add(2);
        row(home, 0).findViewById(R.id.like).performClick();
        runJobs();
        assertEquals(Set.of(1, 2), server.state.post(607).likes);
        View first = row(home, 0);
        assertEquals("2 likes", ((TextView) first.findViewById(R.id.like_count)).getText().toString());

        // Tapping the like count opens the likers list, which must name both users before going
        // back.
        first.findViewById(R.id.like_count).performClick();
        runJobs();
        assertTrue(shown(home) instanceof MediaItemLikersFragment);
        assertEquals("Bob\nAlice A.\n", screenText(shown(home).getView()));
        home.onBackPressed();
        idle();

        // A second tap on like removes user 1's like, leaving only user 2 and the singular label.
        row(home, 0).findViewById(R.id.like).performClick();
        runJobs();
        assertEquals(Set.of(2), server.state.post(607).likes);
        assertEquals("1 like", ((TextView) row(home, 0).findViewById(R.id.like_count)).getText().toString());

        // Delete opens a confirmation dialog. The post is removed from the server only after its
        // positive button is pressed and the jobs run.
        row(home, 0).findViewById(R.id.delete).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("DeleteMediaDialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runJobs();
        assertNull(server.state.post(607));
        assertEquals("606 605 604 603+", rows(home));
        // The deleted post's locally stored attachments must be gone as well, not just its row.
        assertTrue(MediaStreamFetchRequests.getAttachmentsForItem(app.getStorage(), 607).fetch().isEmpty());

        // After the deletion, row 2 is post 604. The first URL span in its message is the hashtag,
        // and clicking it opens a stream filtered by h=team.
        TextView message = row(home, 2).findViewById(R.id.message);
        URLSpan[] tags = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        tags[0].onClick(message);
        runJobs();
        assertTrue(shown(home) instanceof MediaStreamListFilteredFragment);
        assertEquals("h=team", server.state.lastRequests.get("GET menu/15/mediastream").query);
        assertEquals("604 602", rows(home));
        home.onBackPressed();
        idle();
        // Going back restores the unfiltered stream unchanged, with its gap marker.
        assertEquals("606 605 604 603+", rows(home));
    }

    @Test
    public void composedPhotoPostShowsInTheStreamAndSearchOpensAPost() throws Exception {
        FragmentActivity home = login("alice", "alice-pass");
        tapRow(home, "Photos");
        shadowOf(home).clickMenuItem(R.id.menu_mediastream_compose);
        idle();
        assertTrue(shown(home) instanceof MediaStreamComposerFragment);
        View composer = shown(home).getView();
        ((TextView) composer.findViewById(R.id.message)).setText("New banner #team");

        // A camera activity is registered for ACTION_IMAGE_CAPTURE so the camera button can start
        // it. The test then writes a JPEG into the EXTRA_OUTPUT URI the app supplied, as a camera
        // would, before returning RESULT_OK.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, camera);
        composer.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult taken = shadowOf(home).getNextStartedActivityForResult();
        Uri output = taken.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream photo = app.getContentResolver().openOutputStream(output)) {
            photo.write(Files.readAllBytes(Paths.get("stubs/api-server/files/photo.jpg")));
        }
        shadowOf(home).receiveResult(taken.intent, Activity.RESULT_OK, null);
        idle();
        composer.findViewById(R.id.send).performClick();
        runJobs();

        StubState.Request post = server.state.lastRequests.get("POST menu/15/mediastream");
        assertEquals("New banner #team", post.parts.get("message"));
        // The media part must name a file starting with IMG_, and the part value doubles as the
        // failure message.
        assertTrue(post.parts.get("media"), post.parts.get("media").startsWith("file:IMG_"));
        assertEquals(1, server.state.post(608).media.size());
        assertEquals("image/jpeg", server.state.files.get(server.state.post(608).media.get(0)).mime);
        // After sending, the stream fetches only the range between the previous newest post, 607,
        // and the new post, 608.
        assertEquals("since=607&before=608", server.state.lastRequests.get("GET menu/15/mediastream").query);
        assertTrue(shown(home) instanceof MediaStreamListFragment);
        assertEquals("608 607 606 605 604 603+", rows(home));
        assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.attachment).getVisibility());

        home.onBackPressed();
        idle();
        tapRow(home, "Search");
        search(home, "sunset");
        tapRow(home, "Sunset at the venue");
        assertTrue(shown(home) instanceof MediaItemDetailFragment);
        assertTrue(server.state.lastRequests.containsKey("GET menu/15/mediastream/606"));
        String detail = screenText(shown(home).getView());
        // The detail must start with the author and show the liked state and the count, and the
        // detail text is passed as the failure message.
        assertTrue(detail, detail.startsWith("Bob\n") && detail.contains("Sunset at the venue\nLiked\n1 like\n"));
        assertEquals(View.VISIBLE, shown(home).getView().findViewById(R.id.attachment).getVisibility());
    }

    /**
     * Adds a post by user 2 to menu 15 with the message "Post <id>", which idOf uses to map rows
     * back to ids. Creation times rise by one second per id, so a higher id is always newer.
     */
    private void addPost(int id) {
        StubState.Post post = new StubState.Post();
        post.id = id;
        post.menuId = 15;
        post.userId = 2;
        post.message = "Post " + id;
        post.created = post.modified = new Date(1735689600000L + id * 1000L);
        server.state.posts.add(post);
    }

    /** A fresh view of the stream's row at the position, bound as the list binds it. */
    private static View row(FragmentActivity activity, int position) {
        ListView list = shown(activity).getView().findViewById(R.id.list);
        // A null convertView makes the adapter build a new row, so nothing left from an earlier
        // binding affects the check.
        return list.getAdapter().getView(position, null, list);
    }

    /** The posts the stream shows by id, "+" after a post followed by a gap row. */
    private String rows(FragmentActivity activity) {
        ListView list = shown(activity).getView().findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String message = ((TextView) row.findViewById(R.id.message)).getText().toString();
            // Each row is mapped to a post id through its message text, so messages must be
            // unique. The "+" comes from the gap container's visibility.
            text.append(i > 0 ? " " : "").append(idOf(message))
                    .append(row.findViewById(R.id.load_gap_container).getVisibility() == View.VISIBLE ? "+" : "");
        }
        return text.toString();
    }

    private int idOf(String message) {
        // Takes the first post whose message matches exactly. get() throws if a row shows a
        // message the server does not hold, which fails the test.
        return server.state.posts.stream().filter(p -> p.message.equals(message)).findFirst().get().id;
    }
}
