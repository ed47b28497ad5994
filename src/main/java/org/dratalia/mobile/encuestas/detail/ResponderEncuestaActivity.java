/*
 * Runs the screen for answering an encuesta: a ViewPager of preguntas, a progress bar, fading
 * previous/next arrows, a menu and dialogs. The controller is kept in the controller field and
 * shared by every callback, and the pager adapter is built from it. Page changes move the progress
 * bar and arrows, while the menu, the back key and the bottom sheet all move the pager through
 * pagerToPosition. The controller answers through the ResponderEncuestaView methods, which show
 * the busy dialog, an error toast or a warning about unanswered required preguntas, or close the
 * activity with RESULT_OK.
 */
package org.dratalia.mobile.encuestas.detail;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import org.dratalia.mobile.encuestas.R;
import org.dratalia.mobile.encuestas.customviews.DepthPageTransformer;
import org.dratalia.mobile.encuestas.model.EncuestaCabecera;
import org.dratalia.mobile.encuestas.model.Pregunta;
import org.dratalia.mobile.sigmacore.locale.UtilLocale;
import org.dratalia.mobile.sigmacore.viewcontroller.ControllerManager;

/**
 * Activity for responder a encuesta. It gets the
 * {@link EncuestaDetalleViewController} from {@link ControllerManager} using
 * {@link ResponderEncuestaActivity#controllerInfo}, and initializes it with the
 * {@link EncuestaCabecera} passed in the intent.<br>
 * {@link ResponderEncuestaActivity#onPause()} and {@link ResponderEncuestaActivity#onResume()}
 * unbind and rebind the instance.
 */
public class ResponderEncuestaActivity
        extends UtilLocale.ContextLocaleActivity
        implements
        PreguntaFragment.PreguntaDataManager,
        ResponderEncuestaView,
        ViewPager.OnPageChangeListener,
        ListPreguntasAdapter.Callback {

    /**
     * Coefficient to calculate progress for {@link ResponderEncuestaActivity#progress}
     */
    public static final int PROGRESS_FACTOR = 100;
    /**
     * Intent extra holding the Serializable EncuestaCabecera that this activity opens.
     */
    public static final String INTENT_KEY_CABECERA = "encuestas.detail.cabecera";

    private EncuestasPagerAdapter adapter;
    private ViewPager pager;
    private ContentLoadingProgressBar progress;
    private EncuestaCabecera cabecera;
    private View previous;
    private View next;
    private Animation fadeOut;
    private TimeInterpolator interpolator;
    /**
     * Dialog shown when required preguntas are left unanswered
     */
    private AlertDialog dialog;
    private EncuestaDetalleViewController controller;
    private EncuestaDetailControllerInfo controllerInfo;
    /**
     * Message base dialog for loading stuff, it is triggered per {@link ResponderEncuestaActivity#setBusy(boolean)}
     */
    private DialogFragment loadingAlert;
    private AlertDialog confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_encuesta);
        final Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }
        // If the extra is missing, cabecera is null, and onResume then falls back to the default
        // title.
        cabecera = (EncuestaCabecera) getIntent().getSerializableExtra(INTENT_KEY_CABECERA);
        controllerInfo = new EncuestaDetailControllerInfo();
        controller = ControllerManager.getInstance(this)
                .getController(controllerInfo, EncuestaDetalleViewController.class);
        controller.init(cabecera);

        adapter = new EncuestasPagerAdapter(getSupportFragmentManager(), controller);
        interpolator = new DecelerateInterpolator();
        pager = findViewById(R.id.pager);
        progress = findViewById(R.id.encuestas_responder_progreso);
        // Max is pageCount * 100, matching the progress at the last pregunta, so that page fills
        // the bar; for 4 preguntas max is 400 and pregunta 3 gives 400.
        progress.setMax(calculateProgress(controller.getPageCount() - 1));
        // The bar starts at the first pregunta, which gives 100.
        progress.setProgress(calculateProgress(0));
        progress.setInterpolator(this, android.R.interpolator.accelerate_decelerate);

        pager.addOnPageChangeListener(this);
        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.setAdapter(adapter);
        previous = findViewById(R.id.encuestas_prev);
        next = findViewById(R.id.encuestas_next);
        // The previous arrow starts hidden on page 0, and both arrows fade out after 200 ms and
        // turn GONE when the fade ends.
        previous.setVisibility(View.GONE);
        fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOut.setStartOffset(200);
        fadeOut.setRepeatCount(0);
        previous.startAnimation(fadeOut);
        next.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                next.setVisibility(View.GONE);
                previous.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The sheet is added under the tag "bottom", so it survives rotation and onResume and
     * pagerToPosition can find it again.
     */
    private void showNavigationDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog();
        bindDialog(dialog);
        dialog.show(getSupportFragmentManager(), "bottom");
    }

    /**
     * If {@link DialogFragment} exists after rotation, the data and callback must be re established
     *
     * @param dialog the new instance or the one persisted for rotation
     */
    private void bindDialog(BottomSheetDialog dialog) {
        // Passes the current page so the sheet can mark where the user is.
        dialog.setData(controller.getPreguntasList(), pager.getCurrentItem());
        dialog.setCallback(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.encuestas_responder_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close icon asks the same exit question as the back key.
        if (item.getItemId() == android.R.id.home) {
            showExit();
        } else if (item.getItemId() == R.id.encuestas_menu_responder_navegar) {
            showNavigationDialog();
        } else if (item.getItemId() == R.id.encuestas_menu_responder_finalizar) {
            toFinish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the controller again before binding this view, and this instance replaces the
        // field that every other method uses.
        controller = ControllerManager.getInstance(this)
                .getController(new EncuestaDetailControllerInfo(), EncuestaDetalleViewController.class);
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            if (this.cabecera != null) {
                supportActionBar.setTitle(cabecera.getTitulo());
                supportActionBar.setSubtitle(cabecera.getSubtitulo1());
            } else {
                supportActionBar.setTitle(R.string.encuestas_responder_titulo);
            }
        }
        controller.bind(this);
        // A sheet restored after rotation has lost its data and callback, so both are set again
        // here.
        final BottomSheetDialog mDialog = (BottomSheetDialog) getSupportFragmentManager().findFragmentByTag("bottom");
        if (mDialog != null) {
            bindDialog(mDialog);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with bind in onResume, so the controller never calls a paused view.
        controller.unbind();
        // Plain AlertDialogs are not kept by the fragment manager, so they are closed when the
        // activity leaves the foreground.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (confirm != null){
            confirm.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        showExit();
    }

    private void showExit() {
        // The negative button leaves without saving, and the positive button jumps to the last
        // page so the user can save there; the dialog is kept in confirm so onPause can close it.
        confirm = new AlertDialog.Builder(this).setTitle(R.string.encuestas_titulo_salir)
                .setMessage(R.string.encuestas_msg_salir)
                .setNegativeButton(R.string.encuestas_btn_salir, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quit();
                    }
                })
                .setPositiveButton(R.string.encuestas_btn_guardar_primero, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toFinish();
                    }
                })
                .create();
        confirm.show();
    }

    /**
     * Moves the pager to the last page of {@link ResponderEncuestaActivity#adapter}.
     */
    private void toFinish() {
        // getCount is one past the last index, and ViewPager clamps an out-of-range item to the
        // last page.
        pagerToPosition(adapter.getCount());
    }

    private void quit() {
        // Removes the stored controller under its tag before closing without a result.
        ControllerManager.getInstance(this)
                .clearController(controllerInfo.getControllerTag());
        finish();
    }

    @Override
    public Pregunta getPregunta(int position) {
        return controller.getPregunta(position);
    }

    @Override
    public void guardarEncuesta() {
        // The false flag is used for a save and the true flag in finalizarEncuesta for a finish;
        // both go through the same send call.
        controller.send(false);
    }

    @Override
    public void finalizarEncuesta() {
        controller.send(true);
    }

    @Override
    public boolean canFinish() {
        return controller.canFinish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Hides the previous arrow on the first page only.
        if (position == 0) {
            previous.setVisibility(View.GONE);
        } else {
            previous.setVisibility(View.VISIBLE);
        }
        // A position equal to the controller's page count is the page after the last pregunta, so
        // the progress bar and the next arrow are hidden there.
        if (position == controller.getPageCount()) {
            progress.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        } else {
            next.setVisibility(View.VISIBLE);
            // Shows the bar again when the user returns from that final page.
            if (progress.getVisibility() != View.VISIBLE) {
                progress.setVisibility(View.VISIBLE);
            }
            // API 24 added an animated setProgress; older versions animate the "progress" property
            // over 200 ms with the decelerate interpolator.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progress.setProgress(calculateProgress(position), true);
            } else {
                final ObjectAnimator animation =
                        ObjectAnimator.ofInt(progress, "progress", calculateProgress(position));
                animation.setDuration(200);
                animation.setInterpolator(interpolator);
                animation.start();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any scroll activity stops the running fade, and the arrows fade out again only once the
        // pager settles to idle.
        fadeOut.cancel();
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            previous.startAnimation(fadeOut);
            next.startAnimation(fadeOut);
        }
    }

    @Override
    public void navigate(int position) {
        pagerToPosition(position);
    }

    @Override
    public void toSend() {
        // The size of the preguntas list is used as the target page, which lands past the last
        // pregunta.
        pagerToPosition(controller.getPreguntasList().size());
    }

    /**
     * Moves the pager to the given position and dismisses the navigation dialog if shown
     *
     * @param position the page to show
     */
    private void pagerToPosition(int position) {
        // The page changes with a smooth scroll, and an open navigation sheet is closed so that
        // choosing an entry also closes it.
        pager.setCurrentItem(position, true);
        final BottomSheetDialog mDialog = (BottomSheetDialog) getSupportFragmentManager().findFragmentByTag("bottom");
        if (mDialog != null){
            mDialog.dismiss();
        }
    }


    @Override
    public void preguntasSinContestar() {
        // Kept in the field so onPause can close it.
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.obligatorias_sin_contestar_title)
                .setMessage(R.string.obligatorias_sin_contestar_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void doneWithSuccess() {
        // On success the stored controller is dropped and the caller receives RESULT_OK.
        ControllerManager.getInstance(this)
                .clearController(controllerInfo.getControllerTag());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showErrorWithRetry(String serverMessage) {
        // Falls back to "ERROR" when the controller gives no message.
        Toast.makeText(this, serverMessage == null ? "ERROR" : serverMessage,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setBusy(boolean busy) {
        if (loadingAlert == null) {
            // After the activity is recreated the field is null, but the fragment manager may have
            // put the dialog back under this tag.
            loadingAlert = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loading.dialog");
        }
        // A dismissed dialog is forgotten, so the next busy state shows a new one.
        if (loadingAlert == null) {
            if (busy) {
                loadingAlert = new LoadingDialog();
                loadingAlert.show(getSupportFragmentManager(), "loading.dialog");
            }
        } else {
            if (!busy) {
                loadingAlert.dismiss();
                loadingAlert = null;
            }
        }
    }

    /**
     * Calculate progress for {@link ContentLoadingProgressBar} instance
     * 
     * @param preguntaPosition the position to calculate porcentage of progress
     *                         to draw in relation of {@link EncuestasPagerAdapter} instance
     * @return (preguntaPosition + 1) * progress factor
     */
    private static int calculateProgress(int preguntaPosition) {
        // With the factor of 100, position 2 gives (2 + 1) * 100 = 300.
        return (preguntaPosition + 1) * PROGRESS_FACTOR;
    }

    @Override
    public Context getContext() {
        // The activity serves as its own context for BaseView.
        return this;
    }
}
