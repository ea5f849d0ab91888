/*
 * Tests backup and restore on Robolectric's emulated external storage, which setUp marks as
 * mounted; backups are expected in a fixed folder there. The first test takes a backup, deletes
 * the plant, picks the backup on the restore tab and confirms the restore. It then checks the
 * databases staged under files/recovery, and that the next MainActivity start applies those files
 * and removes the folder. Three further tests cover sharing and deleting a backup through the file
 * provider, a backup whose copy cannot be written, and a truncated zip that must not be staged.
 */
package com.quatefen.piko.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.quatefen.piko.Singletons;
import com.quatefen.piko.app.R;
import com.quatefen.piko.models.Anlage;
import com.quatefen.piko.tables.ConfigurationDatabaseHelper;
import com.quatefen.piko.tables.LogDatenDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreActivityTest {

    /**
     * The context and the backup folder are set again in setUp, because each test runs in a new
     * application.
     */
    private Context ctx;
    private File backupDir;

    @Before
    public void setUp() throws Exception {
        // The reset comes first, so the singletons do not hold databases opened by the previous
        // test's application.
        Singletons.reset();
        ctx = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted, so the activity can write its backups there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        backupDir = new File(Environment.getExternalStorageDirectory(), "Quatefen Piko App");
    }

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void backupThenRestoreBringsThePlantBackAtNextStart() {
        Anlage anlage = new Anlage();
        anlage.setName("Dach Süd");
        ConfigurationDatabaseHelper config = ConfigurationDatabaseHelper.getInstance(ctx);
        anlage.setPrimaryKey((int) config.store(anlage));
        // getCount opens the log database so that its file exists for the backup to copy. The
        // restore check below expects logdaten.db.
        LogDatenDatabaseHelper.getInstance(ctx).getCount();

        BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        activity.findViewById(R.id.backup_buttonadd).performClick();
        // The filter counts only files matching the backup prefix and the .zip suffix. Exactly one
        // must appear after a single click.
        String[] zips = backupDir.list((dir, name) -> name.startsWith("QuatefenBackup_") && name.endsWith(".zip"));
        assertEquals(1, zips.length);

        // Deleting the plant means the restored count of 1 can only come from the backup.
        config.delete(anlage);
        assertEquals(0, config.getAnlageCount());

        // restore tab: pick the backup from the list
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Position 0 is the one backup. Clicking it must start RestoreFormActivity with the zip's
        // full path as the selectedBackup extra.
        list.performItemClick(null, 0, 0);
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(new File(backupDir, zips[0]).getPath(), form.getStringExtra("selectedBackup"));

        RestoreFormActivity restore = Robolectric.buildActivity(RestoreFormActivity.class, form).setup().get();
        restore.findViewById(R.id.restore_backup).performClick();
        confirmLatestDialog();
        assertTrue(restore.isFinishing());

        // The restore does not replace the live databases. It stages copies in files/recovery, and
        // the staged config.db, opened read-only, must hold the one plant.
        File recovery = new File(ctx.getFilesDir(), "recovery");
        assertTrue(new File(recovery, "logdaten.db").isFile());
        SQLiteDatabase restored = SQLiteDatabase.openDatabase(new File(recovery, "config.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = restored.rawQuery("SELECT COUNT(*) FROM Anlage", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        restored.close();

        // the next start applies the pending restore
        Robolectric.buildActivity(MainActivity.class).setup();
        // getInstance now reads the database swapped in at start, and the recovery folder is gone
        // once it has been applied.
        assertEquals("Dach Süd", ConfigurationDatabaseHelper.getInstance(ctx).getAllAnlagen().get(0).getName());
        assertFalse(recovery.exists());
    }

    @Test
    public void shareGivesContentUriTheProviderOpensAndDeleteRemovesTheFile() throws Exception {
        // This test needs only a file at a backup-style path, so the zip holds four raw bytes
        // instead of a real archive.
        backupDir.mkdirs();
        File zip = new File(backupDir, "QuatefenBackup_2020_01_02_03_04_05.zip");
        byte[] content = {1, 2, 3, 4};
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(content);
        }
        Intent form = new Intent(ctx, RestoreFormActivity.class).putExtra("selectedBackup", zip.getPath());
        RestoreFormActivity activity = Robolectric.buildActivity(RestoreFormActivity.class, form).setup().get();

        activity.findViewById(R.id.share_backup).performClick();
        // Sharing goes through a chooser, and the chooser's EXTRA_INTENT carries the stream URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.quatefen.piko.fileprovider", uri.getAuthority());
        // Reading through the content resolver shows that the provider serves the same file. The
        // 16-byte buffer takes all 4 bytes in one read, and n trims the copy to the bytes actually
        // read.
        byte[] read = new byte[16];
        int n;
        try (ParcelFileDescriptor pfd = ctx.getContentResolver().openFileDescriptor(uri, "r")) {
            n = new FileInputStream(pfd.getFileDescriptor()).read(read);
        }
        assertTrue(Arrays.equals(content, Arrays.copyOf(read, n)));

        // Delete also needs confirmation. After it the file is gone and the form closes.
        activity.findViewById(R.id.delete_backup).performClick();
        confirmLatestDialog();
        assertFalse(zip.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedCopyWritesNoBackupAndSaysSo() {
        // Opening the configuration database makes config.db exist, so the backup gets as far as
        // the copy step.
        ConfigurationDatabaseHelper.getInstance(ctx).getAnlageCount();
        // a folder where the copy of config.db goes cannot be written as a file
        new File(backupDir, "tmp/config.db/keep").mkdirs();

        BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        activity.findViewById(R.id.backup_buttonadd).performClick();

        // After the failure no zip is left in the folder, and the toast text begins with Backup
        // failed.
        assertEquals(0, backupDir.list((dir, name) -> name.endsWith(".zip")).length);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Backup failed"));
    }

    @Test
    public void truncatedBackupIsNotLeftForTheNextStart() throws Exception {
        backupDir.mkdirs();
        File zip = new File(backupDir, "QuatefenBackup_2020_01_02_03_04_05.zip");
        // A real zip with one config.db entry holding 8192 bytes from a fixed seed. Random data
        // barely compresses, so halving the file cuts into the entry data and removes the
        // archive's end.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config.db"));
            byte[] data = new byte[8192];
            new Random(1).nextBytes(data);
            out.write(data);
        }
        try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
            file.setLength(file.length() / 2);
        }
        Intent form = new Intent(ctx, RestoreFormActivity.class).putExtra("selectedBackup", zip.getPath());
        RestoreFormActivity restore = Robolectric.buildActivity(RestoreFormActivity.class, form).setup().get();

        restore.findViewById(R.id.restore_backup).performClick();
        confirmLatestDialog();

        // The form stays open and no recovery/config.db is staged, so the next start finds nothing
        // half-written to apply.
        assertFalse(restore.isFinishing());
        assertFalse(new File(ctx.getFilesDir(), "recovery/config.db").exists());
    }

    /**
     * Fails if no dialog was shown. Otherwise it clicks the latest dialog's positive button and
     * idles the main looper, so the work of its click listener finishes before the caller asserts.
     */
    private void confirmLatestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
