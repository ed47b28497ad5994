package org.dratalia.mobile.pizarra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.dratalia.mobile.ServerTestBase;
import org.dratalia.mobile.module_integration.ModuleLoader;
import org.dratalia.mobile.module_integration.StandAloneActivity;
import org.dratalia.mobile.sigmacore.sql.UserHelper;
import org.dratalia.mobile.sigmacore.tools.PreferencesWrapper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The message boards, driven through their screens against the stand-in server. */
public class PizarraTest extends ServerTestBase {

    private AppCompatActivity activity;

    // ---- Jobs ----

    @Test
    public void groupsBoardsConversationsAndMessagesShowTheirBadgesAndSubtitles() throws Exception {
        open("mgarcia", "mgarcia123");
        assertEquals("1", badge(row("Grado en Ingeniería Informática - 3º")));
        assertEquals("Pizarras", subtitle());

        click(row("Grado en Ingeniería Informática - 3º"));
        until(() -> rowOrNull("Bases de datos") != null);
        assertEquals("Grado en Ingeniería Informática - 3º", subtitle());
        assertEquals("1", badge(row("Bases de datos")));
        assertEquals(View.INVISIBLE, row("Redes de computadores").findViewById(R.id.pendiente).getVisibility());

        click(row("Bases de datos"));
        until(() -> rowOrNull("El examen parcial será el 14 de marzo a las 9:00.") != null);
        assertEquals("Bases de datos", subtitle());
        View exam = row("El examen parcial será el 14 de marzo a las 9:00.");
        assertEquals(View.VISIBLE, exam.findViewById(R.id.pendiente).getVisibility());
        assertEquals("Antonio Pérez Gil (profesor)", text(exam, R.id.conversacion_remitente));
        assertEquals(View.INVISIBLE, row("¿Alguien tiene los apuntes del tema 2?").findViewById(R.id.pendiente).getVisibility());

        click(exam);
        until(() -> rowOrNull("Sí, hasta el tema 4 incluido.") != null);
        assertEquals("Antonio Pérez Gil", subtitle());
        assertTrue(rowOrNull("¿Entra el tema 4?") != null);
    }

    // ---- Helpers ----

    /** Signs in and opens the module. */
    private void open(String user, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (org.dratalia.mobile.sigmacore.integration.BuildHelper.get() == null) {
            org.dratalia.mobile.sigmacore.integration.BuildHelper.setup(false, "app", "debug", "", 1, "1");
        }
        stubserver.User u = server.state().userByUsuario(user);
        String json = server.state().gson().toJson(
                stubserver.LoginEndpoints.identification(u, server.state().issueToken(u)));
        UserHelper.processLogin(context, ModuleLoader.getInstance(), new com.google.gson.Gson()
                .fromJson(json, org.dratalia.mobile.sigmacore.model.server.Identification.class));
        org.dratalia.mobile.sigmacore.integration.ConnectionConfig.getInstance().updateToken(UserHelper.getUser(context).getToken());
        org.dratalia.mobile.sigmacore.integration.ConnectionConfig.getInstance().updateUserID(UserHelper.getUser(context).getUserid());
        new PreferencesWrapper(context).setLastProfile(UserHelper.getCurrentProfileKeys(context).get(0));
        Intent intent = new Intent(context, StandAloneActivity.class)
                .putExtra(context.getString(R.string.sigma_mi_module), "PIZARRA");
        activity = Robolectric.buildActivity(StandAloneActivity.class, intent).setup().get();
        until(() -> list() != null && list().getChildCount() > 0);
    }

    private void until(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.sigma_core_module_container);
    }

    private RecyclerView list() {
        Fragment f = current();
        if (f == null || f.getView() == null) {
            return null;
        }
        View v = f.getView().findViewById(R.id.pizarra_listview);
        return (RecyclerView) (v != null ? v : f.getView().findViewById(R.id.mensajes_list));
    }

    /** The shown row holding a text view with exactly this text, or null. */
    private View rowOrNull(String text) {
        RecyclerView list = list();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (hasText(row, text)) {
                return row;
            }
        }
        return null;
    }

    private View row(String text) throws Exception {
        until(() -> rowOrNull(text) != null);
        return rowOrNull(text);
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView) {
            return text.equals(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String badge(View row) {
        TextView badge = row.findViewById(R.id.pendiente);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private String subtitle() {
        CharSequence s = activity.getSupportActionBar().getSubtitle();
        return s == null ? null : s.toString();
    }

    private void click(View row) throws Exception {
        row.performClick();
        until(() -> true);
    }
}
