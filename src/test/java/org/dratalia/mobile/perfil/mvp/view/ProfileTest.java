/*
 * Drives the profile screen against the stub server as mgarcia. Each test signs in, opens PERFIL
 * from the drawer and finds rows in the RecyclerView by block header and field label. Row lookups
 * walk adapter positions from 1, since position 0 holds the card with name, profiles and photo.
 * Header rows are plain TextViews, and field rows carry a detail_desc label and a detail_data box.
 * Edits go through type, which sets the text and then idles the main looper for half a second
 * before any assertion reads the result. The tests cover input types, error marks, the save item's
 * visibility, saving, a server rejection and a loading error.
 */
package org.dratalia.mobile.perfil.mvp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.InputType;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import org.dratalia.mobile.academicmobile.ShellTestBase;
import org.dratalia.mobile.academicmobile.main.activities.MainActivity;
import org.dratalia.mobile.perfil.R;

import stubserver.Answers;
import stubserver.PerfilEndpoints;

/**
 * Profile (PERFIL) from the launcher, as mgarcia. A tall screen keeps every row laid out.
 */
@Config(qualifiers = "h2000dp")
public class ProfileTest extends ShellTestBase {
    /**
     * The value handed to openFromDrawer for the profile entry.
     */
    private static final int PERFIL = 8;
    /**
     * Kept as a controller rather than just the activity, so a test can pause, stop, start and
     * resume the screen.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set by openProfile, so every row helper needs openProfile to have run first.
     */
    private RecyclerView list;

    private void openProfile() throws Exception {
        main = login("mgarcia", "mgarcia123");
        openFromDrawer(main.get(), PERFIL);
        list = (RecyclerView) container(main.get()).getView();
        // Waits until the list holds more than the card and the first row after it has a view
        // holder, so row lookups find bound views.
        waitFor(() -> list.getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(1) != null);
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(View row, int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    /** The row of the field with this name, after the block header with that name. */
    private View row(String block, String field) {
        // Reset on every header row, so it is true only while the last header seen equals block; a
        // matching label under another block is skipped.
        boolean inBlock = false;
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for a row with no laid-out holder; the
            // tall screen set on the class keeps every row laid out, so this does not fail.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (row instanceof TextView) {
                inBlock = block.equals(String.valueOf(((TextView) row).getText()));
            } else if (inBlock && field.equals(text(row, R.id.detail_desc))) {
                return row;
            }
        }
        // For example, row("Contacto", "DNI") ends here, since DNI sits under Identificación.
        throw new AssertionError("no field " + block + "/" + field);
    }

    private void type(String block, String field, String value) {
        ((EditText) row(block, field).findViewById(R.id.detail_data)).setText(value);
        settle();
    }

    private Toolbar toolbar() {
        return main.get().findViewById(R.id.toolbar);
    }

    private static boolean shows(View view, String text) {
        // A TextView with the text counts only if isShown is true, which needs it and all its
        // ancestors visible; a hidden match returns false without looking further.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view.isShown();
        }
        // The loop body runs only for a ViewGroup, and the instanceof test on each pass guards the
        // casts.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private MenuItem save() {
        // findItem gives null when the menu has no profile_save item, so callers would then fail
        // on isVisible.
        return toolbar().getMenu().findItem(R.id.profile_save);
    }

    private static String serverValue(String id) {
        // Reads the value straight from the stub server's profile of user 10001, the id under
        // which the tests also list mgarcia's tokens.
        return PerfilEndpoints.profiles(server.state()).field("10001", id).getValor();
    }

    @Test
    public void openProfile_cardWithNameProfilesAndPhoto_thenBlocksByWeight() throws Exception {
        openProfile();
        // Position 0 is the card, not a block row.
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("María García López", text(card, R.id.profile_fullname));
        assertEquals("Estudiante - Grado en Ingeniería Informática, "
                + "Personal Docente e Investigador - Dpto. de Informática", text(card, R.id.profile_profiles));
        ImageView photo = card.findViewById(R.id.profile_photo);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);

        List<String> headers = new ArrayList<>();
        // Collects header texts in list order, so the assertion checks both which blocks show and
        // their order.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (row instanceof TextView) {
                headers.add(String.valueOf(((TextView) row).getText()));
            }
        }
        assertEquals(Arrays.asList("Identificación", "Contacto", "Dirección habitual", "Dirección de correspondencia"), headers);
        View mail = row("Contacto", "Correo personal");
        assertEquals("maria.garcia@example.com", text(mail, R.id.detail_data));
        assertTrue(mail.findViewById(R.id.detail_data).isEnabled());
        assertNotNull(((ImageView) mail.findViewById(R.id.optional_icon)).getDrawable());
        // An editable field is enabled and has an optional icon, while DNI is disabled and its
        // editable marker is INVISIBLE rather than GONE.
        assertFalse(row("Identificación", "DNI").findViewById(R.id.detail_data).isEnabled());
        assertEquals(View.INVISIBLE, row("Identificación", "DNI").findViewById(R.id.editable).getVisibility());
    }

    @Test
    public void fields_editBoxesTakeTheInputOfTheirType() throws Exception {
        openProfile();
        String[][] fields = {{"Identificación", "Fecha de nacimiento"}, {"Contacto", "Correo personal"},
                {"Dirección habitual", "Dirección"}, {"Identificación", "Nombre"}};
        // Each expected type is an input class combined with a variation or flag; the field label
        // goes in the assertion message, so a mismatch names the field.
        int[] types = {InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS};
        for (int i = 0; i < fields.length; i++) {
            EditText data = row(fields[i][0], fields[i][1]).findViewById(R.id.detail_data);
            assertEquals(fields[i][1], types[i], data.getInputType());
        }
    }

    @Test
    public void editField_valueItsTypeDoesNotAllowIsMarkedAndHidesSave_goodValueShowsSave() throws Exception {
        openProfile();
        // Each entry is block, label, a value the field's type rejects, then a value it accepts,
        // which clears the error before the next entry.
        String[][] edits = {{"Contacto", "Teléfono móvil", "llámame", "612345678"},
                {"Contacto", "Correo personal", "maria@", "maria.garcia@example.com"},
                {"Dirección habitual", "Código postal", "28O13", "28013"}};
        for (String[] edit : edits) {
            type(edit[0], edit[1], edit[2]);
            // While a field holds a rejected value, its errorMark is VISIBLE and the save item is
            // hidden.
            assertEquals(edit[1], View.VISIBLE, row(edit[0], edit[1]).findViewById(R.id.errorMark).getVisibility());
            assertFalse(edit[1], save().isVisible());
            type(edit[0], edit[1], edit[3]);
        }
        // Spaces pass in a phone number: "600 111 222" clears the mark and shows save.
        type("Contacto", "Teléfono móvil", "600 111 222");
        assertEquals(View.INVISIBLE, row("Contacto", "Teléfono móvil").findViewById(R.id.errorMark).getVisibility());
        assertTrue(save().isVisible());
        // Back to the value the server has: nothing left to save.
        type("Contacto", "Teléfono móvil", "612345678");
        // Save shows only while a value differs from the server's, so typing 612345678 back hides
        // it.
        assertFalse(save().isVisible());
    }

    @Test
    public void save_serverKeepsValue_messageShownAndReloadedProfileHasIt() throws Exception {
        openProfile();
        type("Contacto", "Teléfono móvil", "600111222");
        // performIdentifierAction runs the save as a tap on the menu item would.
        toolbar().getMenu().performIdentifierAction(R.id.profile_save, 0);
        waitFor(() -> shows(list.getRootView(), main.get().getString(R.string.profile_updated)));
        assertEquals("600111222", serverValue("telefonoMovil"));
        // The profile is asked again; once it is bound, nothing is left to save.
        waitFor(() -> !save().isVisible());
        // Two RETRIEVE calls: one when the screen opened and one after the save.
        assertEquals(2, server.state().callCount(PerfilEndpoints.RETRIEVE));
        assertEquals("600111222", text(row("Contacto", "Teléfono móvil"), R.id.detail_data));
    }

    @Test
    public void save_answeredWhileTheScreenIsAway_profileIsAskedAgainAndNextSaveGoes() throws Exception {
        openProfile();
        type("Contacto", "Teléfono móvil", "600111222");
        toolbar().getMenu().performIdentifierAction(R.id.profile_save, 0);
        // The answer can only come once the looper runs: the screen is away by then.
        main.pause().stop();
        // The reload after the save still reaches the server while the activity is stopped, as the
        // second RETRIEVE call shows.
        waitFor(() -> server.state().callCount(PerfilEndpoints.RETRIEVE) == 2);
        main.start().resume();
        // Once resumed, the reloaded profile is bound and nothing is left to save.
        waitFor(() -> !save().isVisible() && list.findViewHolderForAdapterPosition(1) != null);

        type("Contacto", "Teléfono móvil", "600333444");
        toolbar().getMenu().performIdentifierAction(R.id.profile_save, 0);
        // The second save reaching the server shows that a save answered while the screen was away
        // does not block the next one.
        waitFor(() -> "600333444".equals(serverValue("telefonoMovil")));
    }

    @Test
    public void save_rejectedByServer_showsRejectErrorWithTheFieldNames() throws Exception {
        openProfile();
        // Too short for the server, a phone number for the app.
        type("Contacto", "Teléfono", "123");
        assertTrue(save().isVisible());
        toolbar().getMenu().performIdentifierAction(R.id.profile_save, 0);
        // The dialog text is the reject_error string followed directly by the field label, with no
        // separator.
        String expected = main.get().getString(R.string.reject_error) + "Teléfono";
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), expected));
        // The server keeps its old value, 912345678.
        assertEquals("912345678", serverValue("telefono"));
    }

    @Test
    public void serverErrorOnLoading_showsItsMessage() throws Exception {
        main = login("mgarcia", "mgarcia123");
        // Revoking every token of user 10001 after sign-in makes the profile request fail with the
        // invalid-token message.
        for (String token : server.state().tokensOf("10001")) {
            server.state().revokeToken(token);
        }
        openFromDrawer(main.get(), PERFIL);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Answers.MSG_INVALID_TOKEN));
    }
}
