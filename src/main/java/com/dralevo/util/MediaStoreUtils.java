/*
 * Copies images, audio and video into shared storage and registers them with the Android
 * MediaStore. It also looks up and deletes existing entries, applies copied audio as a system or
 * contact ringtone, and reads photo, video and audio listings back, grouped into albums. Every
 * save and list method branches on Android 10 (API Q): from Q on it inserts a row with
 * RELATIVE_PATH and writes through the returned content Uri, while below Q it writes a real file
 * under a public directory and, for audio and video, registers its absolute path in the DATA
 * column. The save methods first call getExistingUriFromNameAndRelativePath or
 * getExistingUriFromPath to decide whether to reuse, delete or rename around an existing entry.
 * The album queries fill a LinkedHashMap whose first two keys are synthetic albums, the first of
 * which receives every item, followed by one NbbMediaAlbum per bucket name. The class holds no
 * mutable static state, so each call works only on its arguments and the content resolver.
 */
package com.dralevo.util;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.annotation.NonNull;

import com.dralevo.contactlog.contacts.NbbContactUtils;
import com.dralevo.data.RBTree;
import com.dralevo.log.NbbLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * All methods are static; the nested classes carry the results of the queries and album building.
 */
public class MediaStoreUtils {

    /**
     * Values for the type argument of copyAudioFileToMediaStoreAndSetAsRingtone; TYPE_COPY_ONLY,
     * like any value not tested there, stores the file without applying it anywhere.
     */
    public static final int TYPE_COPY_ONLY = 0;
    public static final int TYPE_SYSTEM_DEFAULT_RINGTONE = 1;
    public static final int TYPE_SYSTEM_DEFAULT_ALARM = 2;
    public static final int TYPE_SYSTEM_DEFAULT_NOTIFICATION = 3;
    public static final int TYPE_CONTACT_CUSTOM_RINGTONE = 4;

    /**
     * Writes the bitmap as a JPEG at quality 100 under the shared Pictures directory and returns
     * whether it was written. The display name is used unchanged as the item or file name; no
     * extension is added here.
     */
    public static boolean saveImageToStorage(Context context, Bitmap bmpImage, String displayNameOfTheAlbumItem)
    {
        String relativePathOfTheAlbum = Environment.DIRECTORY_PICTURES;
        Uri imagesCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // From Android 10 the item is created as a MediaStore row first, and the JPEG bytes are
        // streamed into the Uri that the insert returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayNameOfTheAlbumItem);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePathOfTheAlbum);
            ContentResolver resolver = context.getContentResolver();
            Uri imageFileUri = resolver.insert(imagesCollection, values);
            // A null Uri means the provider refused the insert, and the method reports false
            // without writing anything.
            if (imageFileUri != null)
            {
                try (OutputStream fos = resolver.openOutputStream(imageFileUri)) {
                    // The result is whatever compress reports; an IOException from opening or
                    // closing the stream is printed and turned into false.
                    return bmpImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        }
        else
        {
            // Below Android 10 the JPEG is written straight to a file in the public Pictures
            // directory; this branch inserts no MediaStore row itself.
            String dir_path = Environment.getExternalStoragePublicDirectory(relativePathOfTheAlbum).getAbsolutePath();
            File image = new File(dir_path, displayNameOfTheAlbumItem);
            try (OutputStream fOut = new FileOutputStream(image)){
                return bmpImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Copies an audio file into Music (or Music/<sub-album>/) and returns the Uri of the stored
     * item, or null when the insert or copy fails. From Android 10 it returns a content Uri; below
     * it returns a file Uri. overwriteExistedUri decides whether an existing entry with the same
     * name is replaced or reused.
     */
    public static Uri saveAudioToMediaStore(Context context,
                                             File sourceFile,
                                             String relativePathOnTop_SUBALBUM, /*pass null for no sub-album */
                                             String displayNameOfTheItem, /*Show as the item name in the album */
                                             boolean overwriteExistedUri) {


        // Normalises the sub-album so it is empty or ends with one slash: null gives "", and both
        // "Rec" and "Rec/" give "Rec/". This lets it be appended directly after the album
        // directory and a slash.
        if (relativePathOnTop_SUBALBUM == null)
            relativePathOnTop_SUBALBUM = "";
        else
            relativePathOnTop_SUBALBUM = relativePathOnTop_SUBALBUM.endsWith("/") ?  relativePathOnTop_SUBALBUM : relativePathOnTop_SUBALBUM + "/";

        // From Android 10 the primary external volume collection is named explicitly; older
        // releases use the legacy external audio Uri.
        Uri audioCollection = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) :
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String relativePathOfTheAlbum = Environment.DIRECTORY_MUSIC;

        File dstFile= null;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
            // For sub-album "Rec" this is DIRECTORY_MUSIC + "/Rec/", and with no sub-album it ends
            // in a single slash; the lookup helper matches it with or without that slash.
            String destination_PATH = relativePathOfTheAlbum + "/" + relativePathOnTop_SUBALBUM;
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, destination_PATH);
            ContentResolver resolver = context.getContentResolver();


            //query existed ones
            if (TextUtils.isEmpty(NbbFileUtils.getExtension(displayNameOfTheItem))) {
                // A name without an extension gets ".mp3", matching the audio/mpeg MIME type set
                // above, so the lookup and the insert below both use the full name.
                displayNameOfTheItem += ".mp3";
            }
            String extension = NbbFileUtils.getExtension(displayNameOfTheItem) == null ? "" : NbbFileUtils.getExtension(displayNameOfTheItem);
            // The base is the name minus its trailing extension characters, so base plus
            // extension rebuilds the name exactly when i is 0.
            int dotIndex = displayNameOfTheItem.length() - extension.length();
            String tempDisplayNameOfTheItemNoneExtension = displayNameOfTheItem.substring(0, dotIndex);

            String tempDisplayNameOfTheItem;
            Uri existedUri;
            int i = 0;
            // Tries candidate names in turn: with base B and extension E the candidates are B+E,
            // then B+" (1)"+E, B+" (2)"+E and so on. The loop ends with existedUri null on the
            // first free name, or non-null after a break that keeps an existing entry.
            do {
                tempDisplayNameOfTheItem = i == 0 ? tempDisplayNameOfTheItemNoneExtension : tempDisplayNameOfTheItemNoneExtension + " (" + i + ")";
                tempDisplayNameOfTheItem += extension;
                // Looks for a row with exactly this display name in the destination folder.
                existedUri = getExistingUriFromNameAndRelativePath(context, audioCollection, tempDisplayNameOfTheItem, destination_PATH);
                if (existedUri != null) {
                    File file  = NbbFileUtils.getFile(context, existedUri);
                    // NbbFileUtils.getFile resolves the row to a File; a null result or a non-file
                    // means the row has no real content behind it.
                    if (file != null && file.isFile()) {
                        //file existed
                        if (overwriteExistedUri) {
                            // With overwrite on, the existing row is deleted so that a fresh
                            // insert can take its name.
                            deleteAudioItemFromMediaStore(context, existedUri);
                        }
                        else {
                            NbbLog.i("Uri exiting and don't need to replace");
                            // Without overwrite, the loop stops with existedUri still pointing at
                            // the existing row, so no new row is inserted and the copy below
                            // targets that row.
                            break;
                        }
                    }
                    else {
                        // A row whose file is gone is removed whatever the overwrite flag is,
                        // since it would otherwise block the name.
                        deleteAudioItemFromMediaStore(context, existedUri);
                    }
                    // The same name is queried again because the delete can fail; if the row is
                    // still there, the loop moves on to the next numbered name instead of
                    // colliding with it.
                    existedUri = getExistingUriFromNameAndRelativePath(context, audioCollection, tempDisplayNameOfTheItem, destination_PATH);
                }
                // Incrementing here leaves tempDisplayNameOfTheItem unchanged, so when the loop
                // exits on a free name, that name is the one tested last.
                i++;
            }while (existedUri != null);

            // Only a free name is inserted as a new row, and DISPLAY_NAME is set only now because
            // the final name is known only after the loop.
            if (existedUri == null) {
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, tempDisplayNameOfTheItem);
                existedUri = resolver.insert(audioCollection, values);
            }

            if (existedUri != null) {
                // Copies the bytes into either the new row or the kept existing row, passing the
                // overwrite flag on. The Uri is returned only when the copy reports success;
                // otherwise execution falls through to the final null.
                if (NbbFileUtils.nbbCopyFileToUri(context, sourceFile, existedUri, overwriteExistedUri)) {
                    /*if it's correct*/
                    return existedUri;
                }
            }
        }
        else {
            // Below Android 10 the file is copied into the public Music directory, after the
            // sub-album folder is created, and is then registered by its absolute path.
            String dir_path = Environment.getExternalStoragePublicDirectory(relativePathOfTheAlbum).getAbsolutePath();
            File destDir = new File(dir_path, relativePathOnTop_SUBALBUM);
            destDir.mkdirs();
            dstFile = new File(destDir, displayNameOfTheItem);
            // This copy call takes no overwrite flag, and a MediaStore row is written only after
            // it succeeds.
            if (NbbFileUtils.nbbCopyFile(context, sourceFile, dstFile.getAbsolutePath()))
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, dstFile.getAbsolutePath());
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, displayNameOfTheItem);
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");

                //query existed ones
                ContentResolver resolver = context.getContentResolver();
                // Any row already registered for the same absolute path is deleted first, so the
                // insert below leaves a single row for the file.
                Uri existedUri = getExistingUriFromPath(context, audioCollection, dstFile.getAbsolutePath());
                if (existedUri != null) {
                    resolver.delete(existedUri, null, null);
                }

                resolver.insert(audioCollection, values);
                // Returns a file Uri for the copied file rather than the Uri of the inserted row,
                // so callers get a different kind of Uri than on Android 10 and later.
                return Uri.fromFile(dstFile);
            }
            return null;
        }
        // Reached on Android 10 and later when the insert returns null or the copy fails.
        return null;
    }

    /**
     * Copies a video file into Movies (or Movies/<sub-album>/) and returns the stored item's Uri,
     * or null on failure. Unlike the audio version, an existing entry with the same name is never
     * deleted on Android 10 and later. Without overwrite that entry is returned as it is; with
     * overwrite the copy goes into a new entry under the first free numbered name.
     */
    public static Uri saveVideoFileToMediaStore(Context context,
                                                 File sourceFile,
                                                 String relativePathOnTop_SUBALBUM, /*pass null for no sub-album */
                                                 String displayNameOfTheItem,
                                                 boolean overwriteExistedUri) {

        if (relativePathOnTop_SUBALBUM == null)
            relativePathOnTop_SUBALBUM = "";
        else
            relativePathOnTop_SUBALBUM = relativePathOnTop_SUBALBUM.endsWith("/") ?  relativePathOnTop_SUBALBUM : relativePathOnTop_SUBALBUM + "/";

        Uri videoCollection = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) :
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String relativePathOfTheAlbum = Environment.DIRECTORY_MOVIES;

        File dstFile= null;
        String extension;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            ContentValues values = new ContentValues();
            // TITLE and DISPLAY_NAME start as the caller's name. DISPLAY_NAME is replaced after
            // the free-name search, while TITLE keeps the original name, without the default
            // extension added below.
            values.put(MediaStore.Video.Media.TITLE, displayNameOfTheItem);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, displayNameOfTheItem);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            String destination_PATH = relativePathOfTheAlbum + "/" + relativePathOnTop_SUBALBUM;
            values.put(MediaStore.Video.Media.RELATIVE_PATH, destination_PATH);
            ContentResolver resolver = context.getContentResolver();

            //query existed ones
            if (TextUtils.isEmpty(NbbFileUtils.getExtension(displayNameOfTheItem))) {
                // A name without an extension gets ".mp4", matching the video/mp4 MIME type.
                displayNameOfTheItem += ".mp4";
            }
            Uri existedUri = getExistingUriFromNameAndRelativePath(context, videoCollection, displayNameOfTheItem, destination_PATH);
            if (existedUri != null) {
                // Without overwrite, an existing entry is returned at once, before any copy, so
                // its content stays as it was.
                if (!overwriteExistedUri) {
                    return existedUri;
                }
            }


            //find a display name that isn't taken yet
            String tempDisplayNameOfTheItem = displayNameOfTheItem;
            // Numbering starts at 1 because the plain name is already known to be taken whenever
            // this loop runs. If no entry exists, the body never runs and the plain name is used.
            int i = 1;
            while (existedUri != null) {
                extension =NbbFileUtils.getExtension(displayNameOfTheItem) == null ? "" : NbbFileUtils.getExtension(displayNameOfTheItem);
                int dotIndex = displayNameOfTheItem.length() - extension.length();
                // Builds base + " (i)" + extension, the same scheme as the audio loop, and stops
                // at the first name with no row in the destination folder.
                tempDisplayNameOfTheItem = displayNameOfTheItem.substring(0, dotIndex) + " (" + i + ")" + extension;
                existedUri = getExistingUriFromNameAndRelativePath(context, videoCollection, tempDisplayNameOfTheItem, destination_PATH);
                i++;
            }


            //rename the file
            values.put(MediaStore.Video.Media.DISPLAY_NAME, tempDisplayNameOfTheItem);

            // A fresh row is always inserted here, under the plain or numbered name chosen above.
            existedUri = resolver.insert(videoCollection, values);
            if (existedUri != null) {
                // This copy call takes no overwrite flag; its target row was just inserted.
                if (NbbFileUtils.nbbCopyFileToUri(context, sourceFile, existedUri)) {
                    return existedUri;
                }
            }
        }
        else {
            // Below Android 10 the file is copied into public Movies, after the sub-album folder
            // is created.
            String dir_path = Environment.getExternalStoragePublicDirectory(relativePathOfTheAlbum).getAbsolutePath();
            File destDir = new File(dir_path, relativePathOnTop_SUBALBUM);
            destDir.mkdirs();
            dstFile = new File(destDir, displayNameOfTheItem);
            // Unlike the audio branch, this copy passes overwriteExistedUri on to the copy helper.
            if (NbbFileUtils.nbbCopyFile(context, sourceFile, dstFile.getAbsolutePath(), overwriteExistedUri))
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.TITLE, displayNameOfTheItem);
                values.put(MediaStore.Video.Media.DATA, dstFile.getAbsolutePath());
                values.put(MediaStore.Video.Media.DISPLAY_NAME, displayNameOfTheItem);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

                //query existed ones
                ContentResolver resolver = context.getContentResolver();
                Uri existedUri = getExistingUriFromPath(context, videoCollection, dstFile.getAbsolutePath());

                // An existing row for the same path is deleted and replaced when overwriting, or
                // returned unchanged otherwise.
                if (existedUri != null) {
                    if (overwriteExistedUri) {
                        resolver.delete(existedUri, null, null);
                    }
                    else {
                        return existedUri;
                    }
                }
                // Returns the inserted row's content Uri, or null if the insert fails; unlike the
                // audio branch, this one returns a content Uri.
                return resolver.insert(videoCollection, values);
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the content Uri of the first row in the collection whose display name equals
     * displayName and whose RELATIVE_PATH equals relativePath, with or without a trailing slash.
     * It returns null when no row matches or the query throws. The save methods use it both to
     * detect a name clash and to re-check after a delete.
     */
    public static Uri getExistingUriFromNameAndRelativePath(Context context, Uri collection, String displayName, String relativePath) {
        Cursor cursor = null;

        // Only one trailing slash is removed: "Music/Rec/" becomes "Music/Rec".
        if (relativePath.endsWith("/")) {
            relativePath = relativePath.substring(0, relativePath.length() - 1);
        }

        // Matching both "Music/Rec" and "Music/Rec/" makes the lookup work whichever form the
        // stored RELATIVE_PATH has.
        String relativePath2 = relativePath + "/";
        // The Audio column names are MediaColumns constants shared by every media collection,
        // which is why the video save can use this method too.
        String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.RELATIVE_PATH,
                MediaStore.Audio.Media.DISPLAY_NAME
        };

        // 定义搜索条件
        String selection =
                "(" + MediaStore.Audio.Media.RELATIVE_PATH + "=? OR " + MediaStore.Audio.Media.RELATIVE_PATH + "=?)" +
                        " AND " +
                        MediaStore.Audio.Media.DISPLAY_NAME + "=?";
        // The argument order matches the three ? placeholders: the two path forms, then the name.
        String[] selectionArgs = new String[] { relativePath, relativePath2, displayName };

        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(collection, projection, selection, selectionArgs, null);

            // Only the first matching row is used; any further rows with the same name and path
            // are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                long id = cursor.getLong(idColumn);
                return ContentUris.withAppendedId(collection, id);
            }
        } catch (Exception e) {
            // Any failure, including a missing _ID column, is printed, and the method falls
            // through to null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns the content Uri of the first row whose DATA column equals filePath exactly, or null.
     * Only the pre-Android-10 branches use it, since rows are registered by absolute path there.
     */
    public static Uri getExistingUriFromPath(Context context, Uri collection, String filePath) {
        Cursor cursor = null;

        // 构建查询字段
        String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA
        };

        // 定义搜索条件
        String selection = MediaStore.Audio.Media.DATA + "=?";
        // The path is compared as a literal string, so a different spelling of the same file does
        // not match.
        String[] selectionArgs = new String[] { filePath };

        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(collection, projection, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                long id = cursor.getLong(idColumn);
                return ContentUris.withAppendedId(collection, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Convenience overload that wraps the path in a File.
     */
    public static long getDurationInMilliSecs(String filePath) {
        File mediaFile = new File(filePath);
        return getDurationInMilliSecs(mediaFile);
    }

    /**
     * Returns the duration in milliseconds reported by the metadata retriever, or -1 when it
     * cannot be read. Callers use -1 to drop items whose duration is unreadable.
     */
    public static long getDurationInMilliSecs(File mediaFile) {
        // File.length() is 0 for an empty or missing file, so both return -1 without opening a
        // retriever.
        if (mediaFile.length() <= 0) {
            return -1L;
        }
        try {
            try (NbbMediaMetadataRetriever mmr = new NbbMediaMetadataRetriever()) {
                mmr.setDataSource(mediaFile.getAbsolutePath());
                // extractMetadata returns null when the key is absent. Long.parseLong then throws
                // NumberFormatException, a subclass of IllegalArgumentException, which the first
                // catch turns into -1.
                long duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                return duration;
            }
        }
        catch (IllegalArgumentException e) {
            // setDataSource also throws IllegalArgumentException for a path it cannot use.
            e.printStackTrace();
            return -1L;
        }
        catch (RuntimeException e) {
            // Any other runtime failure from the retriever also returns -1, without printing.
            return -1L;
        }
    }

    /**
     * Lists the audio files in Music (or Music/<sub-album>/), newest first, as NbbAudioItems with
     * their durations. From Android 10 it reads MediaStore rows; below that it scans the folder
     * directly. Errors give an empty or partial list, never null.
     */
    public static LinkedList<NbbAudioItem> listAudioItemsFromMediaStore(Context context, String relativePathOnTop_SUBALBUM) {

        LinkedList<NbbAudioItem> audioItemList = new LinkedList<>();
        if (relativePathOnTop_SUBALBUM == null)
            relativePathOnTop_SUBALBUM = "";
        else
            relativePathOnTop_SUBALBUM = relativePathOnTop_SUBALBUM.endsWith("/") ?  relativePathOnTop_SUBALBUM : relativePathOnTop_SUBALBUM + "/";

        Uri audioCollection = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) :
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String relativePathOfTheAlbum = Environment.DIRECTORY_MUSIC;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // This is the same path string that saveAudioToMediaStore writes to RELATIVE_PATH, for
            // example "Music/Rec/".
            String destination_PATH = relativePathOfTheAlbum + "/" + relativePathOnTop_SUBALBUM;
            String[] projection = new String[] {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,          // 显示名称
                    MediaStore.Audio.Media.RELATIVE_PATH,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DATE_MODIFIED,         // 修改时间
                    MediaStore.Audio.Media.DURATION                // 时长
            };

            // 定义搜索条件
            String selection = MediaStore.Audio.Media.RELATIVE_PATH + " like ?";
            // The pattern contains no % wildcard, so only rows in that folder match, not rows in
            // its subfolders.
            String[] selectionArgs = new String[] { destination_PATH };

            // 按修改时间降序排序
            String sortOrder = MediaStore.Audio.Media.DATE_MODIFIED + " DESC";
            try {
                ContentResolver resolver = context.getContentResolver();
                try (Cursor cursor = resolver.query(audioCollection, projection, selection, selectionArgs, sortOrder)) {

                    // A null cursor gives an empty list.
                    if (cursor == null) {
                        return audioItemList;
                    }

                    // 获取列索引
                    int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    int nameColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                    int pathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

                    // 遍历查询结果
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(idColumn);
                        String path = cursor.getString(pathColumn);
                        File file = new File(path);
                        // Rows whose DATA path no longer exists on disk are skipped, so files
                        // deleted behind the index don't appear.
                        if (!file.exists()) {
                            continue;
                        }
                        String displayName = cursor.getString(nameColumn);
                        // The duration comes straight from the MediaStore column. The item Uri is
                        // built from the legacy external audio Uri plus the row id, not from
                        // audioCollection.
                        long duration = cursor.getLong(durationColumn);

                        // 构建媒体项的 URI
                        Uri contentUri = ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                id
                        );

                        // 添加到媒体列表
                        audioItemList.add(new NbbAudioItem(
                                contentUri,
                                displayName,
                                duration
                        ));
                    }
                }
            } catch (Exception e) {
                // Any exception is logged, and the items gathered so far are returned.
                NbbLog.i(e.toString());
            }

            return audioItemList;
        }
        else {
            // Below Android 10 the folder is listed directly; a missing or unreadable folder gives
            // a null array and an empty result.
            String dir_path = Environment.getExternalStoragePublicDirectory(relativePathOfTheAlbum).getAbsolutePath();
            File destDir = new File(dir_path, relativePathOnTop_SUBALBUM);
            File[] files = destDir.listFiles();
            if (files == null) {
                return audioItemList;
            }
            // Sorts the files newest first by last-modified time.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    long time1= o1.lastModified();
                    long time2 = o2.lastModified();
                    // The arguments are swapped (time2, time1) to make the order descending: for
                    // times 200 and 100 the result is negative, so the file with time 200 comes
                    // first.
                    return Long.compare(time2, time1);
                }
            });

            for (File file : files) {
                if (!file.isDirectory()) {
                    Uri fileUri = Uri.fromFile(file);
                    long duration = getDurationInMilliSecs(file);
                    // Files for which getDurationInMilliSecs returns -1, including empty files,
                    // are left out.
                    if (duration != -1L) {
                        NbbAudioItem audioItem = new NbbAudioItem(fileUri, file.getName(), duration);
                        audioItemList.add(audioItem);
                    }
                }
            }
        }
        return audioItemList;
    }

    /**
     * Deletes one audio item and reports success. From Android 10 it checks that the id taken from
     * the Uri's last segment exists in the external audio collection and deletes that row. Below
     * Android 10 it deletes only the file at the path resolved from the Uri.
     */
    private static boolean deleteAudioItemFromMediaStore(Context context, Uri media_store_item_uri)
    {
        Uri audioCollection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Cursor cursor = null;
            String selection = MediaStore.Audio.Media._ID + "=?";
            // 构建查询字段
            String[] projection = new String[] {
                    MediaStore.Audio.Media._ID
            };

            // The last path segment is taken as the row id, so the Uri has to end in a numeric id,
            // as the content Uris from this class do.
            String[] selectionArgs = new String[] { media_store_item_uri.getLastPathSegment() };

            try {
                ContentResolver resolver = context.getContentResolver();
                cursor = resolver.query(audioCollection, projection, selection, selectionArgs, null);

                if (cursor != null && cursor.moveToFirst()) {
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    long id = cursor.getLong(idColumn);
                    Uri uri = ContentUris.withAppendedId(audioCollection, id);
                    resolver.delete(uri, null, null);
                    // true means a matching row was found and the delete raised nothing; the count
                    // of deleted rows is not checked.
                    return true;
                }
            } catch (Exception e) {
                // An exception from the query or the delete is printed and gives false, which the
                // permission-request method below treats as an item still to be deleted.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return false;
        }
        else {
            // NbbFileUtils.getPath resolves the Uri to a filesystem path; a null path counts as
            // failure.
            final String filePath = NbbFileUtils.getPath(context, media_store_item_uri);
            if (filePath != null) {
                File dstFile = new File(filePath);
                return dstFile.delete();
            }
           return false;
        }
    }

    /**
     * Tries to delete each Uri directly and, on Android 11 and later, asks the user through the
     * system delete dialog for the ones that failed. The dialog's outcome arrives in the
     * launcher's callback, not here. Below Android 11, items that failed are left as they are.
     */
    public static void deleteAudioItemFromMediaStoreAndAskForPermissionWhenCannotDelete(Context context, List<Uri> listOfUriToBeDelete,
                                                   ActivityResultLauncher<IntentSenderRequest> activityResultLauncher_DeleteRequest)
    {
        // Collects the Uris that deleteAudioItemFromMediaStore could not remove.
        List<Uri> fileUriCantDelete = new LinkedList<>();
        for (Uri uri : listOfUriToBeDelete) {
            if (!deleteAudioItemFromMediaStore(context, uri)) {
                fileUriCantDelete.add(uri);
            }
        }

        //Ask for permission to delete the items that couldn't be deleted directly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // No request is made when every item was deleted or when no launcher was given.
            if (fileUriCantDelete.size() > 0) {
                if (activityResultLauncher_DeleteRequest != null) {
                    // createDeleteRequest needs Android 11 (API R), hence the version check; it
                    // bundles all failed Uris into one consent request.
                    PendingIntent pendingIntent =
                            MediaStore.createDeleteRequest(context.getContentResolver(), fileUriCantDelete);

                    // On Android 11+, send the pending intent to the remote activity to launch
                    IntentSender intentSender = pendingIntent.getIntentSender();
                    // Launching the IntentSender shows the system consent dialog; the launcher has
                    // to be registered by the calling activity or fragment beforehand.
                    activityResultLauncher_DeleteRequest.launch(
                            new IntentSenderRequest.Builder(intentSender).setFillInIntent(null).setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION, 0).build()
                    );
                }
            }
        }
    }

    /**
     * Copies an audio file into Ringtones (or Ringtones/<sub-album>/), marks it as a ringtone,
     * alarm and notification sound, and then applies it according to type. It can become one of
     * the three system defaults, the custom ringtone of each given contact, or nothing for
     * TYPE_COPY_ONLY. Returns the stored item's Uri, or null when the settings grant is missing or
     * the insert or copy fails.
     */
    public static Uri copyAudioFileToMediaStoreAndSetAsRingtone(Context context,
                                                                 File sourceFile,
                                                                 String relativePathOnTop_SUBALBUM, /*pass null for no sub-album */
                                                                 String displayNameOfTheItem, /*Show as the item name in the album */
                                                                 boolean overwriteExistedUri,
                                                                 int type, /*Ringtone type*/
                                                                 long[] contactIds)
    {
        // System default tones can be changed only with the WRITE_SETTINGS grant; the check uses
        // the application context.
        boolean canWriteSettings = Settings.System.canWrite(context.getApplicationContext());

        // The three system-default types return null before anything is copied when that grant is
        // missing; the copy-only and contact types go ahead without it.
        if (type == TYPE_SYSTEM_DEFAULT_RINGTONE ||
        type == TYPE_SYSTEM_DEFAULT_ALARM ||
        type == TYPE_SYSTEM_DEFAULT_NOTIFICATION) {
            if (!canWriteSettings) {
                return null;
            }
        }
        if (relativePathOnTop_SUBALBUM == null)
            relativePathOnTop_SUBALBUM = "";
        else
            relativePathOnTop_SUBALBUM = relativePathOnTop_SUBALBUM.endsWith("/") ?  relativePathOnTop_SUBALBUM : relativePathOnTop_SUBALBUM + "/";

        Uri audioCollection = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) :
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Ringtones is the public directory that holds the copied tone.
        String relativePathOfTheAlbum = Environment.DIRECTORY_RINGTONES;

        File dstFile= null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, displayNameOfTheItem);
            // IS_RINGTONE, IS_ALARM and IS_NOTIFICATION are all set and IS_MUSIC is cleared
            // whatever the type, so one copy is tagged for every tone kind.
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_PODCAST, false);
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, displayNameOfTheItem);
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
            String destination_PATH = relativePathOfTheAlbum + "/" + relativePathOnTop_SUBALBUM;
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, destination_PATH);
            ContentResolver resolver = context.getContentResolver();



            //query existed ones
            if (TextUtils.isEmpty(NbbFileUtils.getExtension(displayNameOfTheItem))) {
                // Uses the same default extension and numbered-name search as
                // saveAudioToMediaStore, while TITLE above keeps the caller's name.
                displayNameOfTheItem += ".mp3";
            }
            String extension = NbbFileUtils.getExtension(displayNameOfTheItem) == null ? "" : NbbFileUtils.getExtension(displayNameOfTheItem);
            int dotIndex = displayNameOfTheItem.length() - extension.length();
            String tempDisplayNameOfTheItemNoneExtension = displayNameOfTheItem.substring(0, dotIndex);

            String tempDisplayNameOfTheItem;
            Uri existedUri;
            int i = 0;
            // In this free-name loop, an entry with the same name is deleted and its name reused
            // when overwriting or when its file is gone, and kept otherwise. A numbered name is
            // tried only if a deleted entry is still found.
            do {
                tempDisplayNameOfTheItem = i == 0 ? tempDisplayNameOfTheItemNoneExtension : tempDisplayNameOfTheItemNoneExtension + " (" + i + ")";
                tempDisplayNameOfTheItem += extension;
                existedUri = getExistingUriFromNameAndRelativePath(context, audioCollection, tempDisplayNameOfTheItem, destination_PATH);
                if (existedUri != null) {
                    File file  = NbbFileUtils.getFile(context, existedUri);
                    if (file != null && file.isFile()) {
                        //file existed
                        if (overwriteExistedUri) {
                            deleteAudioItemFromMediaStore(context, existedUri);
                        }
                        else {
                            NbbLog.i("Uri exiting and don't need to replace");
                            break;
                        }
                    }
                    else {
                        deleteAudioItemFromMediaStore(context, existedUri);
                    }
                    existedUri = getExistingUriFromNameAndRelativePath(context, audioCollection, tempDisplayNameOfTheItem, destination_PATH);
                }
                i++;
            }while (existedUri != null);

            if (existedUri == null) {
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, tempDisplayNameOfTheItem);
                existedUri = resolver.insert(audioCollection, values);
            }

            if (existedUri != null) {
                // The tone is applied only after the copy succeeds, so a failed copy leaves the
                // system and contact settings unchanged.
                if (NbbFileUtils.nbbCopyFileToUri(context, sourceFile, existedUri, overwriteExistedUri)) {
                    /*if it's correct*/
                    if (type == TYPE_SYSTEM_DEFAULT_RINGTONE) {
                        //set selected ringtone as system default ringtone
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                                existedUri);
                    }
                    else if (type == TYPE_SYSTEM_DEFAULT_ALARM) {
                        //set selected ringtone as system default alarm tone
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM,
                                existedUri);
                    }
                    else if (type == TYPE_SYSTEM_DEFAULT_NOTIFICATION) {
                        //set selected ringtone as system default notification tone
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION,
                                existedUri);
                    }
                    else if (type == TYPE_CONTACT_CUSTOM_RINGTONE && contactIds != null) {
                        //set contact custom ringtone
                        for (long cId : contactIds) {
                            // Each contact id is updated in array order. A null contactIds skips
                            // this step.
                            NbbContactUtils.updateCustomRingtoneByContactId(context, cId, existedUri);
                        }
                    }
                    // Returned for every type once the copy succeeds, including TYPE_COPY_ONLY and
                    // a contact type with null contactIds.
                    return existedUri;
                }
            }
        }
        else {
            // Below Android 10 the file is copied into the public Ringtones folder and registered
            // by path; this branch adds no default extension to the display name.
            String dir_path = Environment.getExternalStoragePublicDirectory(relativePathOfTheAlbum).getAbsolutePath();
            File destDir = new File(dir_path, relativePathOnTop_SUBALBUM);
            destDir.mkdirs();
            dstFile = new File(destDir, displayNameOfTheItem);
            // The copy passes overwriteExistedUri on, and the row handling below depends on the
            // same flag.
            if (NbbFileUtils.nbbCopyFile(context, sourceFile, dstFile.getAbsolutePath(), overwriteExistedUri))
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.TITLE, displayNameOfTheItem);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_PODCAST, false);
                values.put(MediaStore.Audio.Media.DATA, dstFile.getAbsolutePath());
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, displayNameOfTheItem);
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");

                //query existed ones
                ContentResolver resolver = context.getContentResolver();
                // needToInsert becomes true when no row exists for the path, or when one existed
                // and was deleted for overwriting. Otherwise the existing row's Uri is kept and
                // used for the tone.
                boolean needToInsert = false;
                Uri newInsertedUri = getExistingUriFromPath(context, audioCollection, dstFile.getAbsolutePath());
                if (newInsertedUri != null) {
                    if (overwriteExistedUri) {
                        resolver.delete(newInsertedUri, null, null);
                        needToInsert = true;
                    }
                }
                else {
                    needToInsert = true;
                }

                if (needToInsert) {
                    newInsertedUri = resolver.insert(audioCollection, values);
                }
                else {
                    // With an existing row and no overwrite, the old row is reused, so its stored
                    // flags and names stay as they were.
                    NbbLog.i("Uri exiting and replace is false");
                }

                // A null Uri here means the insert failed, and the method returns null without
                // setting any tone.
                if (newInsertedUri != null) {
                    if (type == TYPE_SYSTEM_DEFAULT_RINGTONE) {
                        //set selected ringtone as system default ringtone
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                                newInsertedUri);
                    }
                    else if (type == TYPE_SYSTEM_DEFAULT_ALARM) {
                        //set selected ringtone as system default alarm tone
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM,
                                newInsertedUri);
                    }
                    else if (type == TYPE_SYSTEM_DEFAULT_NOTIFICATION) {
                        //set selected ringtone as system default notification tone
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION,
                                newInsertedUri);
                    }
                    else if (type == TYPE_CONTACT_CUSTOM_RINGTONE && contactIds != null) {
                        //set contact custom ringtone
                        for (long cId : contactIds) {
                            NbbContactUtils.updateCustomRingtoneByContactId(context, cId, newInsertedUri);
                        }
                    }
                    // Unlike the audio-only save, this branch returns the row's content Uri, which
                    // is also what RingtoneManager and the contact update receive.
                    return newInsertedUri;
                }
                return null;
            }
        }
        // Reached on Android 10 and later when the insert returns null or the copy fails.
        return null;
    }

    /**
     * Keys, and album names, of the two synthetic albums that every album query creates ahead of
     * the real buckets.
     */
    public static final String RECENT_ALBUM_ALBUM_DISPLAY_NAME = "374921";
    public static final String OTHER_ALBUM_PROVIDER_DISPLAY_NAME = "96858";
    /**
     * Videos only, with no item limit.
     */
    public static LinkedHashMap<String, NbbMediaAlbum> queryVideoItemsFromMediaStore(Context context) {
        return queryPhotoVideoItemsFromMediaStore(context, NBB_MEDIA_PICKER_MODE_ONLY_VIDEO, -1);
    }
    /**
     * Photos only, with no item limit.
     */
    public static LinkedHashMap<String, NbbMediaAlbum> queryPhotoItemsFromMediaStore(Context context) {
        return queryPhotoVideoItemsFromMediaStore(context, NBB_MEDIA_PICKER_MODE_ONLY_PHOTO, -1);
    }
    /**
     * Filter modes for queryPhotoVideoItemsFromMediaStore; MIX, like any value other than the
     * first two, keeps both kinds.
     */
    public static final int NBB_MEDIA_PICKER_MODE_ONLY_PHOTO = 1;
    public static final int NBB_MEDIA_PICKER_MODE_ONLY_VIDEO = 2;
    public static final int NBB_MEDIA_PICKER_MODE_MIX_PHOTO_VIDEO = 3;
    /**
     * Photos and videos together, with no item limit.
     */
    public static LinkedHashMap<String, NbbMediaAlbum> queryPhotoVideoItemsFromMediaStore(Context context) {
        return queryPhotoVideoItemsFromMediaStore(context, NBB_MEDIA_PICKER_MODE_MIX_PHOTO_VIDEO, -1);
    }
    /**
     * Reads images and videos from the Files collection in one query, newest first, and groups
     * them by bucket name into NbbMediaAlbums, adding each item to the recent album as well. mode
     * selects photos, videos or both, and count limits the items taken, with -1 meaning no limit.
     * Items go straight into each album's photoVideoItems map in query order, without using the
     * tree.
     */
    public static LinkedHashMap<String, NbbMediaAlbum> queryPhotoVideoItemsFromMediaStore(Context context, int mode, int count) {

        // LinkedHashMap keeps insertion order, so the two synthetic albums come first and real
        // albums follow in the order of their newest item.
        LinkedHashMap<String, NbbMediaAlbum> albumList = new LinkedHashMap<>();
        NbbMediaAlbum ALBUM_ITEM_PROVIDER_RECENT = new NbbMediaAlbum(RECENT_ALBUM_ALBUM_DISPLAY_NAME, "");
        NbbMediaAlbum ALBUM_ITEM_PROVIDER_OTHER = new NbbMediaAlbum(OTHER_ALBUM_PROVIDER_DISPLAY_NAME, "");
        albumList.put(RECENT_ALBUM_ALBUM_DISPLAY_NAME, ALBUM_ITEM_PROVIDER_RECENT);
        albumList.put(OTHER_ALBUM_PROVIDER_DISPLAY_NAME, ALBUM_ITEM_PROVIDER_OTHER);

        // 定义要查询的列
        Uri collection;
        String[] projection;
        // From Android 10 the primary external volume is named explicitly and DURATION is also
        // requested; MediaColumns gains that column only in Android 10, so older releases leave it
        // out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            projection = new String[]{
                    MediaStore.Files.FileColumns._ID,               // 文件ID
                    MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,// 相册名称
                    MediaStore.Files.FileColumns.DATA,               // 文件路径
                    MediaStore.Files.FileColumns.MEDIA_TYPE,        // 媒体类型（图片或视频）
                    MediaStore.Files.FileColumns.DATE_MODIFIED ,         // 修改时间
                    MediaStore.Images.Media.DURATION,
            };
        }
        else {
            collection = MediaStore.Files.getContentUri("external");
            projection = new String[]{
                    MediaStore.Files.FileColumns._ID,               // 文件ID
                    MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,// 相册名称
                    MediaStore.MediaColumns.DATA,               // 文件路径
                    MediaStore.Files.FileColumns.MEDIA_TYPE,        // 媒体类型（图片或视频）
                    MediaStore.MediaColumns.DATE_MODIFIED         // 修改时间
            };
        }


        // 设置查询条件，只查询图片和视频
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                " OR " +
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;


        // 按修改时间降序排序（最新的在前）
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";

        // 查询媒体库
        ContentResolver contentResolver = context.getContentResolver();
        // MEDIA_TYPE is compared with numeric constants written into the selection, so no
        // selection arguments are passed.
        try (Cursor cursor = contentResolver.query(
                collection,
                projection,
                selection,
                null,
                sortOrder
        )) {
            // A null cursor returns just the two empty synthetic albums.
            if (cursor == null) {
                return albumList;
            }
            // 获取列索引
            int idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int albumColumn;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                albumColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
            }
            else {
                albumColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
            }
            int pathColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int typeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
            int modifiedColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
            int durationColumn;
            // -1 marks the duration column as absent before Android 10; the version check below
            // means it is never read then.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                durationColumn = cursor.getColumnIndex(MediaStore.Images.Media.DURATION);
            }
            else {
                durationColumn = -1;
            }
            // i counts only items that passed the mode filter and were added.
            int i = 0;

            // 遍历查询结果
            while (cursor.moveToNext()) {
                // Reading stops once i exceeds count; with count -1 the check never applies.
                if (count != -1 && i > count) {
                    break;
                }
                long id = cursor.getLong(idColumn);

                //album name
                String albumName = cursor.getString(albumColumn);
                // A null bucket name is mapped to "0" so that neither the map key nor the album
                // name is ever null.
                if (albumName == null) {
                    //somehow the queried album name would be null, give a number back to the function
                    //in order to avoid crash by add item to the album which name is null
                    albumName = "0";
                }

                //save file path as the cover image of the custom album
                String path = cursor.getString(pathColumn);
                // A null path becomes an empty string so that it can still serve as an album cover
                // path.
                if (path == null) {
                    //somehow the queried file path would be null
                    path = "";
                }

                //photo or video
                int mediaType = cursor.getInt(typeColumn);
                // Any type other than image counts as not a photo, which, given the selection,
                // means a video.
                boolean isPhoto = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;

                //decide to save or don't save items based on the parameter , mode
                if (mode == NBB_MEDIA_PICKER_MODE_ONLY_PHOTO && !isPhoto) {
                    // Items dropped by the mode filter are not counted in i.
                    continue;
                }
                if (mode == NBB_MEDIA_PICKER_MODE_ONLY_VIDEO && isPhoto) {
                    continue;
                }


                long modifiedDate = cursor.getLong(modifiedColumn);
                // Photos get duration 0. Videos read the DURATION column on Android 10 and later,
                // and get -1 before that since no column was queried.
                long duration = 0;
                if (!isPhoto) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        duration = cursor.getLong(durationColumn);
                    } else {
                        duration = -1;
                    }
                }

                // 创建媒体项对象
                PhotoVideoItem item = new PhotoVideoItem(
                        id,
                        albumName,
                        path,
                        modifiedDate,
                        duration,
                        isPhoto
                );

                //creat a media album for this album at the first time
                if (!albumList.containsKey(albumName)) {
                    // A new album takes the current item's path as its cover; rows come newest
                    // first, so the cover is that bucket's newest item.
                    albumList.put(albumName, new NbbMediaAlbum(
                            albumName,
                            path));
                }
                //add this item to the album
                albumList.get(albumName).insertPhotoVideoItem(item);
                //add this item to the album: recents
                ALBUM_ITEM_PROVIDER_RECENT.insertPhotoVideoItem(item);

                // The recent album's cover is set once, from the first item it receives, which is
                // the newest item overall.
                if (ALBUM_ITEM_PROVIDER_RECENT.photoVideoItems.size() == 1) {
                    ALBUM_ITEM_PROVIDER_RECENT.coverItemFilePath = item.filePath;
                }

                //count the added items against the limit
                i++;
            }
        }

        // Returns all albums, including the two synthetic ones even when they are empty.
        return albumList;
    }

    /**
     * Videos only, using the tree-sorted variant.
     */
    public static LinkedHashMap<String, NbbMediaAlbum> queryVideoItemsFromMediaStoreByRBTree(Context context) {
        return queryPhotoVideoItemsFromMediaStoreByRBTree(context, false, null);
    }
    /**
     * Photos only, using the tree-sorted variant.
     */
    public static LinkedHashMap<String, NbbMediaAlbum> queryPhotoItemsFromMediaStoreByRBTree(Context context) {
        return queryPhotoVideoItemsFromMediaStoreByRBTree(context, true, null);
    }
    public static LinkedHashMap<String, NbbMediaAlbum> queryPhotoVideoItemsFromMediaStoreByRBTree(Context context) {
        // Two passes fill one map: videos first, then photos into the same albums. Real albums
        // therefore appear in the order of their newest video, ahead of albums that hold only
        // photos. The recent album's cover comes from the newest video whenever any video exists.
        LinkedHashMap<String, NbbMediaAlbum> albumList = queryPhotoVideoItemsFromMediaStoreByRBTree(context, false, null);
        // Each pass ends by rebuilding every album's item list from its tree, so after this second
        // pass the lists hold both kinds.
        return queryPhotoVideoItemsFromMediaStoreByRBTree(context, true, albumList);
    }
    /**
     * Queries the Images or Video collection chosen by isPhoto, skips rows whose file is missing,
     * and inserts each item through the RBTrees of its bucket's album and of the recent album. At
     * the end, every album's photoVideoItems map is rebuilt from its tree. Passing an existing map
     * adds to it, which is how the combined query merges its two passes; passing null creates a
     * fresh map with the two synthetic albums.
     */
    public static LinkedHashMap<String, NbbMediaAlbum> queryPhotoVideoItemsFromMediaStoreByRBTree(Context context, boolean isPhoto, LinkedHashMap<String, NbbMediaAlbum> albumList) {
        LinkedHashMap<String, NbbMediaAlbum> _albumList;
        if (albumList == null) {
            _albumList = new LinkedHashMap<>();
            NbbMediaAlbum ALBUM_ITEM_PROVIDER_RECENT = new NbbMediaAlbum(RECENT_ALBUM_ALBUM_DISPLAY_NAME, "");
            NbbMediaAlbum ALBUM_ITEM_PROVIDER_OTHER = new NbbMediaAlbum(OTHER_ALBUM_PROVIDER_DISPLAY_NAME, "");
            _albumList.put(RECENT_ALBUM_ALBUM_DISPLAY_NAME, ALBUM_ITEM_PROVIDER_RECENT);
            _albumList.put(OTHER_ALBUM_PROVIDER_DISPLAY_NAME, ALBUM_ITEM_PROVIDER_OTHER);
        }
        else {
            _albumList = albumList;
        }


        // 定义要查询的列
        Uri collection;
        String[] projection;
        // DURATION is requested only from Android 10 on, where MediaColumns has it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = isPhoto ?
                    MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) :
                    MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            projection = new String[]{
                    MediaStore.MediaColumns._ID,//id
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,//album name
                    MediaStore.MediaColumns.DATA,// file path
                    MediaStore.MediaColumns.DATE_MODIFIED ,// date modified
                    MediaStore.Video.Media.DURATION,
            };
        }
        else {
            collection = isPhoto ?
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI :
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = new String[]{
                    MediaStore.MediaColumns._ID, //id
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,//album name
                    MediaStore.MediaColumns.DATA,// file path
                    MediaStore.MediaColumns.DATE_MODIFIED         // 修改时间
            };
        }

        // 按修改时间降序排序（最新的在前）
        String sortOrder =  MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";

        // 查询媒体库
        ContentResolver contentResolver = context.getContentResolver();
        // No selection is needed: the collection itself limits the rows to one media kind.
        try (Cursor cursor = contentResolver.query(
                collection,
                projection,
                null,
                null,
                sortOrder
        )) {
            // A null cursor returns the map unchanged, including any empty albums.
            if (cursor == null) {
                return _albumList;
            }
            // 获取列索引
            int idColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            int albumColumn;
            // The Video bucket-name column has the same name in the Images collection, so one
            // index lookup serves both kinds.
            albumColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int pathColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int modifiedColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
            int durationColumn;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                durationColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            }
            else {
                durationColumn = -1;
            }

            // 遍历查询结果
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);

                //album name
                String albumName = cursor.getString(albumColumn);
                // Null bucket names become "0", as in the non-tree query.
                if (albumName == null) {
                    //somehow the queried album name would be null, give a number back to the function
                    //in order to avoid crash by add item to the album which name is null
                    albumName = "0";
                }

                //save file path as the cover image of the custom album
                String path = cursor.getString(pathColumn);
                if (path == null) {
                    //somehow the queried file path would be null, we can't create a file object to check if the file exists
                    path = "";
                }

                // Rows whose file is missing are skipped. A null path was turned into "", and new
                // File("").exists() is false, so those rows are skipped too.
                if (!new File(path).exists()) {
                    continue;
                }

                long modifiedDate = cursor.getLong(modifiedColumn);
                long duration = 0;
                if (!isPhoto) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        duration = cursor.getLong(durationColumn);
                    } else {
                        // Before Android 10 a video's duration is read from the file itself, which
                        // opens each file; videos returning -1 are dropped.
                        duration = getDurationInMilliSecs(path);
                        if (duration == -1) {
                            continue;
                        }
                    }
                }

                // 创建媒体项对象
                PhotoVideoItem item = new PhotoVideoItem(
                        id,
                        albumName,
                        path,
                        modifiedDate,
                        duration,
                        isPhoto
                );

                //creat a media album for this album at the first time
                if (!_albumList.containsKey(albumName)) {
                    // A new album's cover is the path of the first item seen for it, which is the
                    // newest because rows are sorted by DATE_MODIFIED descending. In the combined
                    // query, an album first met in the video pass keeps a video cover.
                    NbbMediaAlbum album = new NbbMediaAlbum(
                            albumName,
                            path);
                    album.insertPhotoVideoItemUsingRBTree(item);
                    _albumList.put(albumName, album);
                }
                else {
                    //add this item to the album
                    NbbMediaAlbum album = _albumList.get(albumName);
                    if (album != null) {
                        album.insertPhotoVideoItemUsingRBTree(item);
                    }
                }

                //add this item to the album: recents
                NbbMediaAlbum album_RECENT = _albumList.get(RECENT_ALBUM_ALBUM_DISPLAY_NAME);
                if (album_RECENT != null) {
                    album_RECENT.insertPhotoVideoItemUsingRBTree(item);
                    // The recent album's cover is set when its tree first holds one item; the
                    // outer class may read the private tree of its nested class.
                    if (album_RECENT._photoVideosRBTree.size() == 1) {
                        album_RECENT.coverItemFilePath = item.filePath;
                    }
                }
            }

            // Each album's item map is rebuilt from its tree once all rows have been read, in the
            // tree's iteration order.
            for (NbbMediaAlbum album : _albumList.values()) {
                album.convertRBTreeToItemList();
            }
        }

        return _albumList;
    }

    /**
     * 媒体项实体类
     */
    public static class PhotoVideoItem implements Comparable<PhotoVideoItem>, Parcelable {
        /**
         * Fields of one image or video row: MediaStore id, bucket name, file path, DATE_MODIFIED
         * value, kind, and duration. The duration is 0 for photos, -1 when unknown, and otherwise
         * the value from MediaStore or the retriever.
         */
        public long id;
        public String albumName;
        public String filePath;
        public long dateModified;
        public boolean isPhoto = true;
        public long duration;

        /**
         * Reads the fields in exactly the order writeToParcel writes them, so the two have to
         * change together.
         */
        protected PhotoVideoItem(Parcel in) {
            id = in.readLong();
            albumName = in.readString();
            filePath = in.readString();
            dateModified = in.readLong();
            isPhoto = in.readByte() != 0;
            duration = in.readLong();
        }

        public PhotoVideoItem(long id,
                              String albumName,
                              String filePath,
                              long dateModified,
                              long duration,
                              boolean isPhoto) {
            this.id = id;
            this.albumName = albumName;
            this.filePath = filePath;
            this.dateModified = dateModified;
            this.duration = duration;
            this.isPhoto = isPhoto;
        }

        /**
         * Orders items newest first by dateModified, then by the larger id first when dates are
         * equal. For example, dates 200 and 100 put the 200 item first, and two items at date 100
         * with ids 7 and 5 put id 7 first. The result is 0 only when both date and id are equal.
         */
        @Override
        public int compareTo(PhotoVideoItem o) {
            if (this.dateModified == o.dateModified) {
                return Long.compare(o.id, this.id);
            }
            return Long.compare(o.dateModified, this.dateModified);
        }

        /**
         * No file descriptors are written, so the content flags are 0.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The boolean is written as one byte, 1 or 0, because it is read back with readByte.
         */
        @Override
        public void writeToParcel(@NonNull Parcel parcel, int flags) {
            parcel.writeLong(id);
            parcel.writeString(albumName);
            parcel.writeString(filePath);
            parcel.writeLong(dateModified);
            parcel.writeByte(isPhoto ? (byte) 1 : (byte) 0);
            parcel.writeLong(duration);
        }

        /**
         * Refills an existing object from a parcel, in the same field order as writeToParcel.
         */
        public void readFromParcel(Parcel parcel) {
            id = parcel.readLong();
            albumName = parcel.readString();
            filePath = parcel.readString();
            dateModified = parcel.readLong();
            isPhoto = parcel.readByte() != 0;
            duration = parcel.readLong();
        }

        /**
         * Creator that Parcel uses to rebuild items through the parcel constructor.
         */
        public static final Parcelable.Creator<PhotoVideoItem> CREATOR = new Parcelable.Creator<PhotoVideoItem>() {
            @Override
            public PhotoVideoItem createFromParcel(Parcel source) {
                return new PhotoVideoItem(source);
            }

            @Override
            public PhotoVideoItem[] newArray(int size) {
                return new PhotoVideoItem[size];
            }
        };
    }

    /**
     * An album holds a name, a cover path, items keyed by MediaStore id in insertion order, and
     * photo and video counts. Items arrive either straight into photoVideoItems or into the
     * private tree, which convertRBTreeToItemList later turns into photoVideoItems.
     */
    public static class NbbMediaAlbum {
        public String name;
        public String coverItemFilePath;
        /**
         * Keyed by id, so putting an item whose id is already present replaces that entry in
         * place.
         */
        public LinkedHashMap<Long, PhotoVideoItem> photoVideoItems = new LinkedHashMap<>();
        public int photoCount = 0;
        public int videoCount = 0;
        /**
         * Ordered by PhotoVideoItem.compareTo, and filled only by insertPhotoVideoItemUsingRBTree.
         */
        private final RBTree<PhotoVideoItem> _photoVideosRBTree = new RBTree<>();

        public NbbMediaAlbum(String name, String coverFilePath) {
            this.name = name;
            this.coverItemFilePath =  coverFilePath;
        }


        /**
         * Adds the item to the map in call order and increases the photo or video count.
         */
        public void insertPhotoVideoItem(PhotoVideoItem item) {
            photoVideoItems.put(item.id, item);
            if (item.isPhoto)
                photoCount++;
            else videoCount++;
        }

        /**
         * The counts increase only when the tree's insert reports true; photoVideoItems stays
         * untouched until convertRBTreeToItemList runs.
         */
        public void insertPhotoVideoItemUsingRBTree(PhotoVideoItem item) {
            if (_photoVideosRBTree.insert(item)) {
                if (item.isPhoto)
                    photoCount++;
                else videoCount++;
            }
        }

        /**
         * Replaces photoVideoItems with a new map built in the tree's iteration order. The tree is
         * kept, so more inserts followed by another conversion give a list containing every item
         * so far. The counts are not changed.
         */
        public void convertRBTreeToItemList() {
            LinkedHashMap<Long, PhotoVideoItem> newItemList = new LinkedHashMap<>();
            Iterator<PhotoVideoItem> iterator = _photoVideosRBTree.iterator();
            while (iterator.hasNext()) {
                PhotoVideoItem item = iterator.next();
                newItemList.put(item.id, item);
            }
            photoVideoItems = newItemList;
        }
    }

    /**
     * One entry from listAudioItemsFromMediaStore: a content Uri from Android 10 on or a file Uri
     * before, the display or file name, and the duration in milliseconds.
     */
    public static class NbbAudioItem {
        public String itemName;
        public Uri uri;
        public long durationInMilliSecs;

        public NbbAudioItem(Uri uri, String name, long duration) {
            this.uri = uri;
            this.itemName = name;
            this.durationInMilliSecs = duration;
        }
    }


}
