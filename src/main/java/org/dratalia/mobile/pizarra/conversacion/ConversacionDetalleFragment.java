package org.dratalia.mobile.pizarra.conversacion;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import org.dratalia.mobile.pizarra.R;
import org.dratalia.mobile.pizarra.conversacion.controller.ConversacionDetalleController;
import org.dratalia.mobile.pizarra.conversacion.view.ConversacionDetalleView;
import org.dratalia.mobile.pizarra.conversacion.view.DeleteComentarioDialog;
import org.dratalia.mobile.pizarra.conversacion.view.EditComentarioDialog;
import org.dratalia.mobile.pizarra.conversacion.view.MensajesAdapter;
import org.dratalia.mobile.pizarra.entity.Comentario;
import org.dratalia.mobile.pizarra.entity.Conversacion;
import org.dratalia.mobile.pizarra.utils.UtilPizarra;
import org.dratalia.mobile.sigmacore.tools.AlertFragment;
import org.dratalia.mobile.sigmacore.viewcontroller.BaseViewController;
import org.dratalia.mobile.sigmacore.viewcontroller.ControlledFragment;
import org.dratalia.mobile.sigmacore.viewcontroller.ViewController;

/**
 * Shows the messages of one conversation with an input box, a jump-to-bottom control and
 * edit/delete dialogs.
 */
public class ConversacionDetalleFragment
        extends ControlledFragment<ConversacionDetalleView, ConversacionDetalleController>
        implements ConversacionDetalleView, View.OnClickListener,
        MensajesAdapter.Callback, DeleteComentarioDialog.DeleteCallback, EditComentarioDialog.EditCallback {

    private static final String TAG = "ConversacionDetalleFrag";


    private static final String ARG_DETALLE_CONV = "conversacion.detalle.conversacion";

    private RecyclerView list;
    private EditText input;
    private View send;
    private View scrollDown;
    private View newMessagesMark;

    private Animation hideSend;
    private Animation showSend;

    private LinearLayoutManager layoutManager;
    private MensajesAdapter adapter;

    private Snackbar snackbar;

    public static ConversacionDetalleFragment getInstanceWithTarget(Conversacion conversacion) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DETALLE_CONV, conversacion);
        ConversacionDetalleFragment fragment = new ConversacionDetalleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Class<? extends BaseViewController<ConversacionDetalleView>> getControllerClass() {
        return ConversacionDetalleController.class;
    }

    @Override
    public void onPause() {
        // The first visible position is stored before super.onPause so the controller can restore
        // the scroll later.
        viewController.storePosition(layoutManager.findFirstVisibleItemPosition());
        if (snackbar != null) {
            snackbar.dismiss();
        }
        super.onPause();
    }

    @Override
    public String getControllerTag() {
        return "pizarra.conversacion.detalle";
    }

    @Override
    public ViewController<ConversacionDetalleView> getControllerInstance(Context context) {
        ConversacionDetalleController controller = new ConversacionDetalleController(context);
        // The conversation comes from the arguments set by getInstanceWithTarget; creating the
        // fragment any other way gives no conversation here.
        controller.setConversacion((Conversacion) getArguments().getSerializable(ARG_DETALLE_CONV));
        return controller;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.conversacion_detalle;
    }

    @Override
    protected void findViews(View view) {
        list = view.findViewById(R.id.mensajes_list);
        layoutManager = new LinearLayoutManager(view.getContext());
        list.setLayoutManager(layoutManager);
        adapter = new MensajesAdapter(getContext());
        list.setAdapter(adapter);
        adapter.setMenuCallback(this);

        input = view.findViewById(R.id.mensajes_input);
        send = view.findViewById(R.id.mensajes_send);
        send.setOnClickListener(this);

        // Init animations
        setupAnimations();

        // Setup input
        setupInput(input);

        // Scroll down
        scrollDown = view.findViewById(R.id.to_bottom_ctrl);
        newMessagesMark = view.findViewById(R.id.new_msg_mark);
        scrollDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Within 20 items of the end a smooth scroll is used; further away it jumps at
                // once, since a long smooth scroll would be slow, and the control is refreshed
                // straight away because no scroll-state change may follow.
                if (adapter.getItemCount() - layoutManager.findLastVisibleItemPosition() < 20) {
                    list.smoothScrollToPosition(adapter.getItemCount() - 1);
                } else {
                    list.scrollToPosition(adapter.getItemCount() - 1);
                    updateScrollControl();
                }
            }
        });

        list.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // A negative vertical velocity is a fling toward the top, which can reveal the
                // jump-to-bottom control. Returning false lets the normal fling go on.
                if (velocityY < 0) {
                    updateScrollControl();
                }
                return false;
            }
        });

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateScrollControl();
            }
        });

        registerForContextMenu(list);
    }

    private void setupAnimations() {

        hideSend = AnimationUtils.loadAnimation(getContext(), R.anim.send_animation_hide);
        hideSend.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Unused.
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                send.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Unused.
            }
        });
        showSend = AnimationUtils.loadAnimation(getContext(), R.anim.send_animation_show);
        showSend.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Unused.
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                send.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Unused.
            }
        });
    }

    private void setupInput(EditText input) {
        // Starts hidden to match sendVisible being false at first.
        send.setVisibility(View.INVISIBLE);

        input.addTextChangedListener(new TextWatcher() {

            // Tracks the intended state, so the animation only runs when the text turns empty or
            // non-empty, not on every key.
            boolean sendVisible;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Unused.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unused.
            }


            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = s.length() == 0;
                if (sendVisible && empty) {
                    sendVisible = false;
                    // Any running animation is stopped first so its end listener cannot set the
                    // opposite visibility.
                    send.clearAnimation();
                    send.startAnimation(hideSend);
                } else if (!sendVisible && !empty) {
                    sendVisible = true;
                    send.clearAnimation();
                    send.startAnimation(showSend);
                }
            }
        });

    }

    private void updateScrollControl() {
        // Posted so the visible positions are read after the pending layout.
        list.post(new Runnable() {
            @Override
            public void run() {
                int last = layoutManager.findLastVisibleItemPosition();
                // Shown only when the list has visible rows and the last item is not on screen;
                // when hidden, the new-messages mark is hidden too.
                boolean showCtrl = last > -1 && last < adapter.getItemCount() - 1;
                scrollDown.setVisibility(showCtrl ? View.VISIBLE : View.GONE);
                if (!showCtrl) {
                    newMessagesMark.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == send.getId()) {
            // The view jumps to the end before sending so the user sees the new message arrive.
            if (layoutManager.findLastVisibleItemPosition() < adapter.getItemCount() - 1) {
                layoutManager.scrollToPosition(adapter.getItemCount() - 1);
            }
            viewController.sendMessage(input.getText().toString());
        }
    }

    @Override
    public void setData(final List<Comentario> currentData,
                        final String tipoConversacion, final int lastPosition, final int previousSize) {

        list.post(new Runnable() {
            @Override
            public void run() {
                // Size before the update, used to spot a first load (at most one item).
                int adapterSize = adapter.getItemCount();
                adapter.setData(currentData, tipoConversacion);
                if (currentData != null && !currentData.isEmpty()) {

                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // Scrolls when a stored position is waiting (not -1), when the user is within
                    // 3 items of the end, or on first load; otherwise a reader scrolled up is not
                    // moved.
                    boolean autoScroll = lastPosition != -1 || currentData.size() - lastVisiblePosition < 3 || adapterSize <= 1;

                    if (autoScroll) {
                        int currentDataLastPos = currentData.size() - 1;
                        // A stored position wins over the end, e.g. lastPosition 12 scrolls to 12
                        // even with 40 items.
                        int scrollPos = lastPosition != -1 ? lastPosition : currentDataLastPos;
                        // Distances under 5 items scroll smoothly; longer ones jump.
                        boolean smooth = Math.abs(lastVisiblePosition - scrollPos) < 5;
                        if (smooth) {
                            list.smoothScrollToPosition(scrollPos);
                        } else {
                            layoutManager.scrollToPosition(scrollPos);
                        }
                    }
                }

                updateScrollControl();
            }
        });
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        input.setEnabled(enabled);
        send.setEnabled(enabled);
    }

    @Override
    public void clearInput() {
        input.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dialogs rebuilt after a configuration change lose their callback, so it is attached
        // again here by tag.
        DeleteComentarioDialog dialog = (DeleteComentarioDialog) getFragmentManager().findFragmentByTag("dialog.delete");
        if (dialog != null) {
            dialog.setCallback(this);
        }
        EditComentarioDialog edit = (EditComentarioDialog) getFragmentManager().findFragmentByTag("dialog.edit");
        if (edit != null) {
            edit.setCallback(this);
        }

    }

    @Override
    public void showEditDialog(Comentario item) {
        // Any earlier edit dialog is closed first so only one exists under the tag.
        EditComentarioDialog dialog = (EditComentarioDialog) getFragmentManager().findFragmentByTag("dialog.edit");
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = EditComentarioDialog.getInstance(item);
        dialog.setCallback(this);
        dialog.show(getFragmentManager(), "dialog.edit");
    }

    @Override
    public void showDeleteDialog(Comentario item) {
        DeleteComentarioDialog dialog = (DeleteComentarioDialog) getFragmentManager().findFragmentByTag("dialog.delete");
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DeleteComentarioDialog.getInstance(item);
        dialog.setCallback(this);
        dialog.show(getFragmentManager(), "dialog.delete");
    }

    @Override
    public void onItemEdit(Comentario item) {
        viewController.edit(item);
    }

    @Override
    public void onItemDelete(Comentario item) {
        viewController.delete(item);
    }

    @Override
    public void onDeleteConfirm(Comentario comentario) {
        viewController.confirmDelete(comentario);
    }

    @Override
    public void onDeleteCancel() {
        viewController.cancelDelete();
    }

    @Override
    public void block(String blockMessage) {
        // Any earlier block alert is removed first so only one is shown.
        dismissBlockAlert();
        AlertFragment dialog = AlertFragment.getInstance(false, getString(R.string.msg_block_title), blockMessage, null);
        dialog.show(getFragmentManager(), "conv.detail.block_alert");
    }

    @Override
    public void unblock() {
        dismissBlockAlert();
    }

    @Override
    public void showNotice(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void exit() {
        if (getActivity() != null) {
            // The block alert is removed before going back so it does not stay over the previous
            // screen.
            unblock();
            getActivity().onBackPressed();

        }
    }

    @Override
    public void setSubtitle(String nombreRemitente) {
        UtilPizarra.setFragmentSubtitle(this, nombreRemitente);
    }

    @Override
    public void showNewMessages() {
        // The mark only makes sense while the user is scrolled away from the bottom, which is when
        // the control is shown.
        if (scrollDown.getVisibility() == View.VISIBLE) {
            newMessagesMark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showErrorWithRetry(String msg) {
        View view = getView();
        if (view != null) {
            snackbar = Snackbar.make(getView(), msg, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewController != null) {
                        viewController.reload();
                    }
                }
            });
            snackbar.show();
        }
    }

    private void dismissBlockAlert() {
        AlertFragment dialog = (AlertFragment) getFragmentManager().findFragmentByTag("conv.detail.block_alert");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onAcceptEdit(Comentario original, String newText) {
        viewController.confirmEdit(original, newText);
    }

    @Override
    public void onCancelEdit() {
        viewController.cancelEdit();
    }
}
