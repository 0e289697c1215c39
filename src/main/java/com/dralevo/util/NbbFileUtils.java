package com.dralevo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NbbFileUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * The app-specific directory on shared storage, or the internal files directory when shared
     * storage is not available. The first call creates the directory.
     */
    public static File getAppSpecificTopDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * Returns the extension with its dot, for example ".mp3" for "song.mp3", "" when the name has
     * no dot, or null for a null name.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    /**
     * The file path behind a file Uri, or the DATA column of a content Uri. Null when there is
     * none or the query fails.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String[] projection = new String[]{MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static File getFile(Context context, Uri uri) {
        String path = getPath(context, uri);
        return path != null ? new File(path) : null;
    }

    public static boolean nbbCopyFile(Context context, File sourceFile, String destinationPath) {
        return nbbCopyFile(context, sourceFile, destinationPath, true);
    }

    /**
     * Copies sourceFile to destinationPath. When the destination exists and overwrite is false,
     * it is kept as it is and true is returned. False on any IOException.
     */
    public static boolean nbbCopyFile(Context context, File sourceFile, String destinationPath, boolean overwrite) {
        File destinationFile = new File(destinationPath);
        if (destinationFile.exists() && !overwrite) {
            return true;
        }
        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(destinationFile)) {
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean nbbCopyFileToUri(Context context, File sourceFile, Uri destinationUri) {
        return nbbCopyFileToUri(context, sourceFile, destinationUri, true);
    }

    /**
     * Copies sourceFile into the Uri through the ContentResolver, truncating what was there. When
     * overwrite is false and the Uri already holds data, it is kept as it is and true is returned.
     * False when the Uri can't be opened for writing or the copy fails.
     */
    public static boolean nbbCopyFileToUri(Context context, File sourceFile, Uri destinationUri, boolean overwrite) {
        ContentResolver resolver = context.getContentResolver();
        if (!overwrite) {
            try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(destinationUri, "r")) {
                if (pfd != null && pfd.getStatSize() > 0) {
                    return true;
                }
            } catch (IOException | SecurityException e) {
                // unreadable destination: fall through and try to write it
            }
        }
        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = resolver.openOutputStream(destinationUri, "wt")) {
            if (out == null) {
                return false;
            }
            copyStream(in, out);
            return true;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }
}
