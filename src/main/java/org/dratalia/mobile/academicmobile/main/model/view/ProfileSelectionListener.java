/*
 * Gates spinner selection events behind a lock flag, and hands each accepted selection to
 * ProfileCallback as the Perfil taken from the selected PerfilSpinner. Callers can create it
 * locked through getLockedListener and call unlock once selections should reach the callback.
 * lock, unlock and onItemSelected all synchronize on the listener, so a flag change cannot
 * interleave with a check.
 */
package org.dratalia.mobile.academicmobile.main.model.view;

import android.view.View;
import android.widget.AdapterView;

import org.dratalia.mobile.sigmacore.model.ident.Perfil;

// Forwards profile selections to the callback unless the listener is locked
public class ProfileSelectionListener implements AdapterView.OnItemSelectedListener {
    private final ProfileCallback mCallback;
    private boolean locked;

    public ProfileSelectionListener(ProfileCallback callback, boolean initialLock) {
        locked = initialLock;
        this.mCallback = callback;
    }

    public static ProfileSelectionListener getLockedListener(ProfileCallback callback) {
        return new ProfileSelectionListener(callback, true);
    }

    public synchronized void lock() {
        locked = true;
    }

    public synchronized void unlock() {
        locked = false;
    }

    @Override
    public synchronized void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner's adapter must hold PerfilSpinner items, or this cast throws
        // ClassCastException.
        if (!locked)
            mCallback.profileChanged(((PerfilSpinner)parent.getSelectedItem()).getPerfil());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    public interface ProfileCallback {
        void profileChanged(Perfil perfil);
    }
}
