/*
 * Context wrapper that gives its user a separate storage namespace. Database, file and cache
 * locations are moved into subDirectory under the base location. Shared-preferences names get a
 * "prefix:" in front. Two wrappers with different values therefore don't touch each other's data.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.io.File;

class NamespacedContextWrapper extends ContextWrapper {
    private final String prefix;
    private final String subDirectory;

    public NamespacedContextWrapper(Context baseContext, String prefix, String subDirectory) {
        super(baseContext);
        this.prefix = prefix;
        this.subDirectory = subDirectory;
    }

    @Override
    public File getDatabasePath(String name) {
        // For example, subDirectory "a" and name "x.db" give <databases>/a/x.db. mkdirs creates
        // the folder so that opening the database can succeed; its result is ignored.
        File dir = (new File(super.getDatabasePath(name).getParentFile(), this.subDirectory));
        dir.mkdirs();
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory requestedFactory) {
        // Both openOrCreateDatabase overloads go through getDatabasePath so the subdirectory
        // applies. The mode argument is not passed on.
        return SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name), requestedFactory);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory requestedFactory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name).getPath(), requestedFactory, errorHandler);
    }

    @Override
    public File getFilesDir() {
        // Unlike the database path, this and the other directory getters do not create the
        // subdirectory.
        return new File(super.getFilesDir(), this.subDirectory);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    public File getExternalFilesDir(String type) {
        // If the base returns null, File(null, child) becomes the relative path subDirectory.
        return new File(super.getExternalFilesDir(type), this.subDirectory);
    }

    @Override
    public File getCacheDir() {
        return new File(super.getCacheDir(), this.subDirectory);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    public File getExternalCacheDir() {
        return new File(super.getExternalCacheDir(), this.subDirectory);
    }

    @Override
    public SharedPreferences getSharedPreferences(String filename, int mode) {
        // For example, prefix "p" and filename "settings" open the preferences file "p:settings".
        return super.getSharedPreferences(this.prefix + ":" + filename, mode);
    }
}
