/*
 * Exercises MediaStoreUtils against MediaProvider, an in-memory media store registered in setUp
 * under MediaStore's authority, and reads saved content back through NbbFileUtils. The provider
 * keeps rows as ContentValues and gives each a real backing file under external storage. It
 * filters queries through ContactsTest.select and records delete requests made through call. Tests
 * cover saving images, audio and video, and name clashes with keep, replace or rename. They also
 * cover deleting another package's item by asking the user, setting copied audio as a contact or
 * system ringtone, and grouping photos and videos into albums by two query variants that must
 * agree.
 */
package com.dralevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;

import com.dralevo.contactlog.ContactsTest;
import com.dralevo.contactlog.contacts.NbbContactUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreUtilsTest {

    /** A small media store: like Android's, it puts an item at RELATIVE_PATH/DISPLAY_NAME and refuses to delete others' items. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The second path segment picks the media type by its index in this list: .../audio/media
         * gives 2, and "file" (0) matches every type.
         */
        private static final List<String> TYPES = Arrays.asList("file", "images", "audio", "video");
        final List<ContentValues> rows = new ArrayList<>();
        /**
         * Filled by call with each URI the library asks the user to delete.
         */
        final List<Uri> deleteRequests = new ArrayList<>();
        /**
         * Ids start at 1 and grow with each insert; none is reused.
         */
        private long lastId;

        @Override
        public boolean onCreate() { return true; }

        private List<ContentValues> rows(Uri uri) {
            int type = TYPES.indexOf(uri.getPathSegments().get(1));
            // A numeric last segment selects that one item; otherwise the whole collection of the
            // type is used.
            String id = uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment() : null;
            List<ContentValues> found = new ArrayList<>();
            for (ContentValues row : rows) {
                if ((type == 0 || row.getAsInteger("media_type") == type) && (id == null || id.equals(row.getAsString("_id")))) found.add(row);
            }
            return found;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return ContactsTest.select(rows(uri), projection, selection, args, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            String relativePath = values.getAsString("relative_path");
            // Ensures a trailing slash, so "Music/sub" and "Music/sub/" are both stored as
            // "Music/sub/".
            relativePath += relativePath.endsWith("/") ? "" : "/";
            row.put("relative_path", relativePath);
            row.put("_id", ++lastId);
            row.put("media_type", TYPES.indexOf(uri.getPathSegments().get(1)));
            // The backing file is external storage plus relative path plus display name. The album
            // name is the last folder ("sub" for Music/sub/). date_modified is 1000 + id, so a
            // later item sorts as newer.
            row.put("_data", new File(Environment.getExternalStorageDirectory(), relativePath + values.getAsString("_display_name")).getPath());
            row.put("bucket_display_name", new File(relativePath).getName());
            row.put("date_modified", 1000 + lastId);
            // Rows inserted with another owner keep it, as the tests do with com.other.
            if (!row.containsKey("owner_package_name")) row.put("owner_package_name", getContext().getPackageName());
            rows.add(row);
            return ContentUris.withAppendedId(uri, lastId);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Throws SecurityException at the first matching row owned by another package, after
            // removing any own rows before it. Own rows are removed along with their backing
            // files, and 1 is reported whatever matched.
            for (ContentValues row : rows(uri)) {
                if (!row.getAsString("owner_package_name").equals(getContext().getPackageName())) {
                    throw new SecurityException("not the owner of " + uri);
                }
                rows.remove(row);
                new File(row.getAsString("_data")).delete();
            }
            return 1;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the item's backing file in the requested mode, creating its folders first; an
            // unknown id makes get(0) throw.
            File file = new File(rows(uri).get(0).getAsString("_data"));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return rows(uri).get(0).getAsString("mime_type");
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers any call by recording each URI of the clip data extra and returning an
            // immutable PendingIntent under EXTRA_RESULT, the shape MediaStore.createDeleteRequest
            // reads back.
            ClipData clip = extras.getParcelable(MediaStore.EXTRA_CLIP_DATA);
            for (int i = 0; i < clip.getItemCount(); i++) deleteRequests.add(clip.getItemAt(i).getUri());
            Bundle result = new Bundle();
            result.putParcelable(MediaStore.EXTRA_RESULT, PendingIntent.getActivity(getContext(), 0, new Intent(method), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static final Uri AUDIO = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    private Application app;
    private MediaProvider media;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The instance is kept so tests can inspect its rows and delete requests.
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // RingtoneManager names the item with the user id in the authority; Android strips it.
        ShadowContentResolver.registerProviderInternal("0@" + MediaStore.AUTHORITY, media);
    }

    private File source(String name, String text) throws IOException {
        return Files.write(new File(app.getCacheDir(), name).toPath(), text.getBytes()).toFile();
    }

    private String read(Uri uri) throws IOException {
        // Reads an item back through the file NbbFileUtils resolves for its URI.
        return new String(Files.readAllBytes(NbbFileUtils.getFile(app, uri).toPath()));
    }

    @Test
    public void savesItemsFindsThemReadsDurationsAndListsAudio() throws Exception {
        assertTrue(MediaStoreUtils.saveImageToStorage(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "p1.jpg"));
        // A saved image is found by display name under Pictures.
        Uri image = MediaStoreUtils.getExistingUriFromNameAndRelativePath(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p1.jpg", "Pictures");
        assertTrue(NbbFileUtils.getFile(app, image).length() > 0);

        // The name "song" is saved as song.mp3 under Music/sub/.
        Uri song = MediaStoreUtils.saveAudioToMediaStore(app, source("a", "song one"), "sub", "song", false);
        assertEquals("song one", read(song));
        assertEquals(song, MediaStoreUtils.getExistingUriFromNameAndRelativePath(app, AUDIO, "song.mp3", "Music/sub/"));
        String songPath = NbbFileUtils.getPath(app, song);
        Uri video = MediaStoreUtils.saveVideoFileToMediaStore(app, source("v", "video one"), "clips", "v1", false);
        assertEquals("video one", read(video));

        // The shadow retriever knows a duration only for a path given metadata; the video and the
        // empty file have none, so -1 comes back.
        ShadowMediaMetadataRetriever.addMetadata(songPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "4321");
        assertEquals(4321L, MediaStoreUtils.getDurationInMilliSecs(songPath));
        assertEquals(-1L, MediaStoreUtils.getDurationInMilliSecs(NbbFileUtils.getFile(app, video)));
        assertEquals(-1L, MediaStoreUtils.getDurationInMilliSecs(source("empty", "")));

        List<MediaStoreUtils.NbbAudioItem> audio = MediaStoreUtils.listAudioItemsFromMediaStore(app, "sub");
        assertEquals(1, audio.size());
        assertEquals("song.mp3", audio.get(0).itemName);
        // The listed URI uses the plain external audio collection with the saved item's id.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(song)), audio.get(0).uri);
        new File(songPath).delete();
        // With the backing file deleted, the listing is expected to be empty.
        assertTrue(MediaStoreUtils.listAudioItemsFromMediaStore(app, "sub/").isEmpty());
    }

    @Test
    public void savingOverExistingItemsKeepsReplacesOrRenames() throws Exception {
        Uri song = MediaStoreUtils.saveAudioToMediaStore(app, source("a", "one"), "sub", "song.mp3", false);
        // Without replace, saving under an existing name, with or without .mp3, returns the
        // existing item and keeps its content.
        assertEquals(song, MediaStoreUtils.saveAudioToMediaStore(app, source("b", "two"), "sub", "song", false));
        assertEquals("one", read(song));
        // With replace, the old item is removed and a new one with a new id holds the copy,
        // leaving one row.
        Uri replaced = MediaStoreUtils.saveAudioToMediaStore(app, source("b", "two"), "sub", "song", true);
        assertNotEquals(song, replaced);
        assertEquals("two", read(replaced));
        assertEquals(1, media.rows.size());

        // An item of another app can't be replaced: the copy goes beside it under a numbered name.
        Uri their = app.getContentResolver().insert(AUDIO, ContactsTest.row("_display_name", "theirs.mp3", "relative_path", "Music/sub/", "owner_package_name", "com.other"));
        // Gives the other package's item content so its survival can be checked.
        try (OutputStream out = app.getContentResolver().openOutputStream(their)) {
            out.write("theirs".getBytes());
        }
        Uri mine = MediaStoreUtils.saveAudioToMediaStore(app, source("c", "mine"), "sub", "theirs", true);
        assertEquals(mine, MediaStoreUtils.getExistingUriFromNameAndRelativePath(app, AUDIO, "theirs (1).mp3", "Music/sub"));
        assertEquals("theirs", read(their));

        // With no subfolder the video goes straight under Movies/.
        Uri video = MediaStoreUtils.saveVideoFileToMediaStore(app, source("v", "v one"), null, "v1.mp4", false);
        assertEquals(video, MediaStoreUtils.saveVideoFileToMediaStore(app, source("w", "v two"), null, "v1", false));
        // For video, replace still keeps the existing item and saves beside it as "v1 (1).mp4".
        Uri second = MediaStoreUtils.saveVideoFileToMediaStore(app, source("w", "v two"), null, "v1", true);
        assertEquals(second, MediaStoreUtils.getExistingUriFromNameAndRelativePath(app, MediaStore.Video.Media.getContentUri("external_primary"), "v1 (1).mp4", "Movies/"));
        assertEquals("v one", read(video));
        assertEquals("v two", read(second));
    }

    @Test
    public void deleteAsksTheUserForItemsItMayNotDelete() throws Exception {
        // With no subfolder the audio lands under Music/.
        Uri mine = MediaStoreUtils.saveAudioToMediaStore(app, source("a", "mine"), null, "mine", false);
        File mineFile = NbbFileUtils.getFile(app, mine);
        Uri theirs = app.getContentResolver().insert(AUDIO, ContactsTest.row("_display_name", "t.mp3", "relative_path", "Music/", "owner_package_name", "com.other"));
        List<IntentSenderRequest> asked = new ArrayList<>();
        // Records each request instead of showing anything.
        ActivityResultLauncher<IntentSenderRequest> launcher = new ActivityResultLauncher<IntentSenderRequest>() {
            public void launch(IntentSenderRequest input, ActivityOptionsCompat options) { asked.add(input); }
            public void unregister() { }
            public ActivityResultContract<IntentSenderRequest, ?> getContract() { return null; }
        };
        // The own item is deleted with its file. The other package's item stays, its URI goes into
        // one delete request, and the launcher is asked once.
        MediaStoreUtils.deleteAudioItemFromMediaStoreAndAskForPermissionWhenCannotDelete(app, Arrays.asList(mine, theirs), launcher);
        assertFalse(mineFile.exists());
        assertEquals(1, media.rows.size());
        assertEquals(List.of(theirs), media.deleteRequests);
        assertEquals(1, asked.size());
    }

    @Test
    public void copiesAndSetsSystemAndContactRingtones() throws Exception {
        // The contacts provider is needed here for per-contact ringtones.
        Robolectric.setupContentProvider(ContactsTest.ContactsProvider.class, ContactsContract.AUTHORITY);
        // Both contacts in the id array get the copied item as their ringtone.
        Uri forContacts = MediaStoreUtils.copyAudioFileToMediaStoreAndSetAsRingtone(app, source("a", "tone"), null, "tone",
                false, MediaStoreUtils.TYPE_CONTACT_CUSTOM_RINGTONE, new long[]{1, 2});
        assertEquals("tone", read(forContacts));
        assertEquals(forContacts, NbbContactUtils.getContactUriNameCustomRingtoneFromId(app, 1).customRingtoneUri);
        assertEquals(forContacts, NbbContactUtils.getContactUriNameCustomRingtoneFromId(app, 2).customRingtoneUri);

        Uri system = MediaStoreUtils.copyAudioFileToMediaStoreAndSetAsRingtone(app, source("b", "alarm"), "sys", "alarm",
                false, MediaStoreUtils.TYPE_SYSTEM_DEFAULT_ALARM, null);
        // RingtoneManager reads the alarm default through the user-prefixed authority that setUp
        // also registers.
        assertEquals(system, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

        // Without WRITE_SETTINGS nothing is copied.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // With the WRITE_SETTINGS app-op errored, the call gives null and the two earlier rows
        // remain the only ones.
        assertNull(MediaStoreUtils.copyAudioFileToMediaStoreAndSetAsRingtone(app, source("c", "ring"), null, "ring",
                false, MediaStoreUtils.TYPE_SYSTEM_DEFAULT_RINGTONE, null));
        assertEquals(2, media.rows.size());
    }

    /**
     * Writes one line per album: map key, cover file name, item keys, then photo/video counts.
     */
    private static String describe(Map<String, MediaStoreUtils.NbbMediaAlbum> albums) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, MediaStoreUtils.NbbMediaAlbum> e : albums.entrySet()) {
            MediaStoreUtils.NbbMediaAlbum a = e.getValue();
            sb.append(e.getKey()).append(' ').append(new File(a.coverItemFilePath).getName()).append(' ')
                    .append(a.photoVideoItems.keySet()).append(' ').append(a.photoCount).append('/').append(a.videoCount).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void albumQueriesByMapAndByTreeGiveTheSameAlbums() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Items get ids 1, 2 and 3 in save order: p1, p2, then the video in clips.
        MediaStoreUtils.saveImageToStorage(app, bitmap, "p1.jpg");
        MediaStoreUtils.saveImageToStorage(app, bitmap, "p2.jpg");
        MediaStoreUtils.saveVideoFileToMediaStore(app, source("v", "video"), "clips", "v3", false);

        String all = "374921 v3.mp4 [3, 2, 1] 2/1\n96858  [] 0/0\nclips v3.mp4 [3] 0/1\nPictures p2.jpg [2, 1] 2/0\n";
        // The map and tree queries must give identical text, album order included. In each
        // expected album the cover is its highest-id item, which here has the latest
        // date_modified.
        assertEquals(all, describe(MediaStoreUtils.queryPhotoVideoItemsFromMediaStore(app)));
        assertEquals(all, describe(MediaStoreUtils.queryPhotoVideoItemsFromMediaStoreByRBTree(app)));
        String photos = "374921 p2.jpg [2, 1] 2/0\n96858  [] 0/0\nPictures p2.jpg [2, 1] 2/0\n";
        assertEquals(photos, describe(MediaStoreUtils.queryPhotoItemsFromMediaStore(app)));
        assertEquals(photos, describe(MediaStoreUtils.queryPhotoItemsFromMediaStoreByRBTree(app)));
    }
}
