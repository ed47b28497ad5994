/*
 * Tests the resources browser through the shell. open signs in, picks the module from the drawer
 * and answers its storage permission request. The path bar and list of the fragment in the
 * container are then read, and waitForFolder waits for a path and an entry count together. Files
 * go to UtilMoodleResources.downloadDirectory(), checked through local(), while the download
 * dialog found by its tag reports progress; the server's store can hold downloads to freeze a
 * transfer midway. Each row's local-mark drawable is compared by identity to tell downloaded files
 * from the rest.
 */
package org.dratalia.mobile.moodle_resources;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.MoodleEndpoints;

/**
 * Moodle resources against the stand-in server: mgarcia's Programación II has Tema 1 → Material
 * del tema with two files (apuntes_tema1.pdf, ejercicios_tema1.docx) and a link; the storage
 * permission is granted when the screen asks for it.
 */
public class MoodleResourcesTest extends ShellTestBase {
    /**
     * Drawer ids passed to openFromDrawer.
     */
    private static final int MOODLERESOURCES = 4, HOME = 6;
    /**
     * Path bar text of the module folder, with its levels joined by " / ".
     */
    private static final String MODULE = "Cursos / Programación II / Tema 1. Recursividad / Material del tema";
    private static final String PDF = "apuntes_tema1.pdf", DOCX = "ejercicios_tema1.docx";
    private MainActivity main;

    /**
     * The device's mime types; and the FileProvider's roots, which it keeps process-wide, are
     * forgotten: each test has its own external storage folder.
     */
    @Before
    public void device() throws Exception {
        // Only pdf is mapped, which gives the type the viewed-file check expects.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // sCache is a private static field of FileProvider, so it is reached by reflection.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Signs in as mgarcia, opens Moodle resources from the drawer and grants storage. */
    private void open() throws Exception {
        main = login("mgarcia", "mgarcia123").get();
        openResources();
    }

    /** Opens the module from the drawer and grants the storage permission it asks for. */
    private void openResources() throws Exception {
        openFromDrawer(main, MOODLERESOURCES);
        // Robolectric records the permission request as a started activity with the
        // REQUEST_PERMISSIONS action.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        // The permission is granted before the result arrives, so a later permission check agrees
        // with the result.
        shadowOf(main).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The result carries the permission names and grant results the way the platform reports
        // them.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    private View view(int id) {
        return container(main).getView().findViewById(id);
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.moodle_resources_list);
    }

    private String path() {
        return ((TextView) view(R.id.moodle_resources_path)).getText().toString();
    }

    /** Waits for the folder of the given path, with that many entries. */
    private void waitForFolder(String path, int entries) throws Exception {
        // Both conditions must hold at once, so a stale list under a new path is not accepted.
        waitFor(() -> path.equals(path()) && list().getAdapter().getItemCount() == entries);
    }

    /** The row of the current folder showing the given name. */
    private View row(String name) {
        // Lets 500 ms of looper time pass so the list has bound its rows; only attached rows are
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.resource_row_filename)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private Drawable mark(String name) {
        // The drawable instance is compared by identity to tell a downloaded file from one that is
        // not.
        return ((ImageView) row(name).findViewById(R.id.local_mark)).getDrawable();
    }

    private void toModule() throws Exception {
        open();
        // Three levels down: course, section, module; the module holds two files and a link.
        waitForFolder("Cursos", 3);
        row("Programación II").performClick();
        row("Tema 1. Recursividad").performClick();
        row("Material del tema").performClick();
        waitForFolder(MODULE, 3);
    }

    private static File local(String name) {
        // Where a downloaded file of that name lives.
        return new File(UtilMoodleResources.downloadDirectory(), name);
    }

    private DialogFragment downloadDialog() {
        // Null once the dialog is dismissed.
        return (DialogFragment) container(main).getChildFragmentManager().findFragmentByTag("moodle_download");
    }

    private ProgressBar progress() {
        return downloadDialog().getDialog().findViewById(R.id.moodle_resources_dialog_progress);
    }

    /** Taps a file and waits for the view intent the app starts for it. */
    private Intent openFile(String name) throws Exception {
        // Consumes the started intent so the next check sees a fresh one.
        row(name).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void browseCourseSectionModule_pathBarAndBackGoUp_listGridToggleIsKept() throws Exception {
        open();
        waitForFolder("Cursos", 3);
        // At the root the up arrow is hidden, and the list starts as a grid.
        assertEquals(View.GONE, view(R.id.moodle_resources_up).getVisibility());
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);
        row("Programación II").performClick();
        waitForFolder("Cursos / Programación II", 2);
        assertEquals(View.VISIBLE, view(R.id.moodle_resources_up).getVisibility());
        row("Tema 1. Recursividad").performClick();
        row("Material del tema").performClick();
        waitForFolder(MODULE, 3);
        assertEquals("pdf", ((TextView) row(PDF).findViewById(R.id.row_moodle_resources_extension)).getText().toString());

        // Tapping the path bar goes up one level.
        view(R.id.moodle_resources_pathlayout).performClick();
        waitForFolder("Cursos / Programación II / Tema 1. Recursividad", 1);
        // Back also goes up one level at a time.
        main.onBackPressed();
        waitForFolder("Cursos / Programación II", 2);
        main.onBackPressed();
        waitForFolder("Cursos", 3);
        assertEquals(View.GONE, view(R.id.moodle_resources_up).getVisibility());

        // GridLayoutManager extends LinearLayoutManager, so the switch to a plain list needs both
        // checks.
        shadowOf(main).clickMenuItem(R.id.resources_opt_menu_toggle);
        waitFor(() -> list().getLayoutManager() instanceof LinearLayoutManager
                && !(list().getLayoutManager() instanceof GridLayoutManager));
        // Leaving for home and reopening the module, which asks for the permission again, keeps
        // the list layout.
        openFromDrawer(main, HOME);
        openResources();
        waitForFolder("Cursos", 3);
        assertFalse(list().getLayoutManager() instanceof GridLayoutManager);
        // List rows show a size field.
        assertTrue(row("Bases de Datos").findViewById(R.id.resource_row_size) != null);
    }

    @Test
    public void downloadFile_progressSavedAndViewed_cancelRemovesPartial_secondOpenReusesCopy() throws Exception {
        toModule();
        MoodleEndpoints.Store store = MoodleEndpoints.store(server.state());
        Drawable cloud = mark(PDF);
        // Holding downloads stops the transfer partway, so the dialog and the partial file can be
        // seen.
        store.holdDownloads();
        try {
            row(PDF).performClick();
            waitFor(() -> downloadDialog() != null && downloadDialog().getDialog() != null && progress().getProgress() > 0);
            String content = "Tema 1. Recursividad: caso base, caso recursivo y pila de llamadas.";
            // The bar's maximum is the file's length in UTF-8 bytes.
            assertEquals(content.getBytes(StandardCharsets.UTF_8).length, progress().getMax());
            assertTrue(progress().getProgress() < progress().getMax());
            // The partial file is already on disk while the download runs.
            assertTrue(local(PDF).exists());
            store.releaseDownloads();
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent viewed = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewed.getAction());
            // The file is handed out through the FileProvider as a content URI with read
            // permission, not as a file path.
            assertEquals(Uri.parse("content://com.sigma.mobile.target.uab.provider/moodle_resources_download/" + PDF),
                    viewed.getData());
            assertEquals("application/pdf", viewed.getType());
            assertTrue((viewed.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals(content, new String(Files.readAllBytes(local(PDF).toPath()), StandardCharsets.UTF_8));
            assertNull(downloadDialog());
            // The mark changes once the file is local.
            assertNotSame(cloud, mark(PDF));

            // The second open uses the local copy: same URI, no dialog and still a single FILE
            // request.
            assertEquals(viewed.getData(), openFile(PDF).getData());
            assertNull(downloadDialog());
            assertEquals(1, server.state().callCount(MoodleEndpoints.FILE));

            store.holdDownloads();
            row(DOCX).performClick();
            waitFor(() -> downloadDialog() != null && downloadDialog().getDialog() != null && progress().getProgress() > 0);
            assertTrue(local(DOCX).exists());
            ((AlertDialog) downloadDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The negative button cancels the download and closes the dialog.
            waitFor(() -> downloadDialog() == null);
            store.releaseDownloads();
            // Once released, the held transfer gets 500 ms to end. The partial file is removed,
            // and nothing is viewed or toasted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertFalse(local(DOCX).exists());
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals(0, ShadowToast.shownToastCount());
            assertSame(cloud, mark(DOCX));
        } finally {
            // Downloads are released again in any case, so a failed assertion does not leave them
            // held.
            store.releaseDownloads();
        }
    }

    @Test
    public void linkStartsTheViewIntentWithItsUrl() throws Exception {
        toModule();
        // A link row starts the view action carrying its URL, with no download.
        row("Visualizador de recursión").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://recursos.example.edu/prog2/recursion"), intent.getData());
    }

    @Test
    public void deleteOneDownloadedFile_thenAll_filesGoAndMarksFollow() throws Exception {
        toModule();
        Drawable cloud = mark(PDF);
        openFile(PDF);
        openFile(DOCX);
        assertTrue(local(PDF).exists() && local(DOCX).exists());
        assertNotSame(cloud, mark(PDF));
        // Long click is offered on downloaded files.
        assertTrue(row(PDF).isLongClickable());

        row(PDF).performLongClick();
        // The confirmation is a dialog fragment of the activity, not of the container.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("resources.delete") != null);
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("resources.delete");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !local(PDF).exists());
        assertEquals(main.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
        // The deleted file's mark goes back to the not-downloaded drawable, and long click is
        // turned off.
        assertSame(cloud, mark(PDF));
        assertFalse(row(PDF).isLongClickable());
        // The other downloaded file is untouched.
        assertTrue(local(DOCX).exists());
        assertNotSame(cloud, mark(DOCX));

        // Delete all removes the remaining files, and its toast signals the end.
        shadowOf(main).clickMenuItem(R.id.resources_opt_menu_delete_all);
        waitFor(() -> main.getString(R.string.moodle_res_deleteall_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(local(DOCX).exists());
        assertSame(cloud, mark(DOCX));
    }

    @Test
    public void serverErrorOffersRetry_andRetryLoads() throws Exception {
        MoodleEndpoints.store(server.state()).setUnavailable("Moodle no disponible");
        open();
        waitFor(() -> main.findViewById(android.support.design.R.id.snackbar_action) != null);
        // The snackbar shows the app's own list error rather than the server's message, and offers
        // a retry action.
        assertEquals(main.getString(R.string.moodle_res_list_error), ((TextView) main.findViewById(
                android.support.design.R.id.snackbar_text)).getText().toString());
        MoodleEndpoints.store(server.state()).setUnavailable(null);
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        waitForFolder("Cursos", 3);
    }

    @Test
    public void downloadRefusedForAnInvalidSession_savesNothing() throws Exception {
        toModule();
        // Every token of that user is revoked, so the file request is refused.
        for (String token : server.state().tokensOf("10001")) {
            server.state().revokeToken(token);
        }
        row(PDF).performClick();
        waitFor(() -> main.getString(R.string.error_download).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        // The request reached the server once, and nothing was written, shown or opened.
        assertEquals(1, server.state().callCount(MoodleEndpoints.FILE));
        assertFalse(local(PDF).exists());
        assertNull(downloadDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
