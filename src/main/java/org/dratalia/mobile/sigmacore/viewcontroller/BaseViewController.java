package org.dratalia.mobile.sigmacore.viewcontroller;

import android.content.Context;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.NoSubscriberEvent;
import org.greenrobot.eventbus.Subscribe;
import org.dratalia.mobile.sigmacore.integration.BuildHelper;

/**
 * Generic {@link ViewController} implementation that provides server call status management for implementations.
 * Provides access to an {@link android.content.Context}, assigned in bind() and detached in unbind().
 * <p/>
 * IMPLEMENTATIONS:
 * <ol>
 * <li>You should check {@code view != null} before accessing it, assuming it is not null when {@link #onViewAvailable()}
 * is called</li>
 * <li>You must manage {@code status} field.</li>
 * <li>You can use {@code needsServerCall()} to check if we need to make a server call.</li>
 * </ol>
 *
 * @param <E> the {@link BaseView}'s class
 */
public abstract class BaseViewController<E extends BaseView> implements ViewController<E> {

    /**
     * A constant used for setting the {@code status} field.
     * Will be used to set {@code status} field to a default initial value.
     *
     * @see #needsServerCall()
     */
    protected static final int STATUS_READY = 0;

    /**
     * A constant used for setting the {@code status} field.
     * It represents that we are waiting for a server call to respond.
     *
     * @see #mayCallServer()
     */
    protected static final int STATUS_SERVER_WAITING = 100;

    /**
     * A constant used for setting the {@code status} field.
     * It represents a successful server call.
     *
     * @see #succeeded(int)
     */
    protected static final int STATUS_SERVER_SUCCESS = 200;

    /**
     * A constant used for setting the {@code status} field.
     * It represents an error in a server call.
     *
     * @see #succeeded(int)
     */
    protected static final int STATUS_SERVER_ERROR = 300;
    /**
     * Read once per instance, so trace logging follows the build flag for the controller's whole
     * life.
     */
    protected final boolean TRACE = BuildHelper.get().DEBUG;
    protected int status;
    protected E view;
    private boolean valid;
    private Context applicationContext;
    private Context viewContext;

    /**
     * Standard public constructor.
     * If your implementation does not override
     * the constructor, be sure to call this.bind(view)
     * in your controller getter so the views
     * will continue to receive content updates.
     */
    public BaseViewController() {
        // Registration happens before any subclass field is set, so an EventBus event delivered
        // immediately could reach a subscriber method on a partly built subclass.
        EventBus.getDefault().register(this);
        status = STATUS_READY;
        // Only release() clears this flag; once false, bind() and the unbind callbacks do nothing,
        // so a released controller is never revived.
        valid = true;
    }

    /**
     * Public constructor
     *
     * @param context this controller's context
     */
    public BaseViewController(Context context) {
        this();
        // Only the application context is kept here, so holding the controller for the whole app
        // life cannot pin an Activity.
        this.applicationContext = context.getApplicationContext();
    }

    /**
     * This method is called every time the view consuming
     * this controller is set available (typically after
     * an {@code onStart()} lifecycle method).
     * Therefore, we are sure view code will be executed even if
     * the view is initially unavailable.
     * Here, you should start server calls and handle how UI
     * is updated as they respond or fail.
     */
    protected abstract void onViewAvailable();

    /**
     * This method is called every time the view consuming
     * this controller is set unavailable (typically after
     * an {@code onStop()} lifecycle method).
     */
    protected void onViewUnavailable() {
    }

    /**
     * This method is called every time the view consuming
     * this controller is about to be set unavailable (typically after
     * an {@code onStop()} lifecycle method).
     */
    protected void onViewWillBeUnavailable() {
    }

    /**
     * This method is called when the controller is released,
     * after it has been unregistered from the EventBus.
     * It can be used to unregister listeners and avoid memory leaks.
     */
    protected abstract void onRelease();

    @Override
    public void bind(E view) {
        // After release() a bind is ignored entirely: the view is not stored and onViewAvailable()
        // is not called.
        if (this.valid) {
            this.view = view;
            // A null view is accepted; onViewAvailable() still runs, so implementations must check
            // the view for null.
            this.viewContext = view != null ? view.getContext() : null;
            this.onViewAvailable();
        }
    }

    @Override
    public void unbind() {
        // The "will be unavailable" callback runs while view and viewContext are still set, so
        // subclasses can still touch the UI there.
        if (this.valid) onViewWillBeUnavailable();
        // References are cleared even on a released controller, so no Activity is held after
        // unbind.
        this.view = null;
        this.viewContext = null;

        // Runs after the references are cleared, so the view is already null inside
        // onViewUnavailable().
        if (this.valid) onViewUnavailable();
    }

    /**
     * Return the controller's context: the bound view's context if available,
     * the application context otherwise.
     *
     * @return this controller's {@link android.content.Context}
     */
    @SuppressWarnings("unused")
    protected final Context getContext() {
        // Falls back to the application context when unbound; after release() both are null and
        // this returns null.
        return this.viewContext != null ? this.viewContext : this.applicationContext;
    }

    public boolean isValid() {
        return this.valid;
    }

    @Override
    public void release() {

        // Cleared first so that any bind or unbind arriving during teardown is ignored.
        this.valid = false;
        EventBus.getDefault().unregister(this);
        // Runs after EventBus unregistration but before the contexts are nulled, so getContext()
        // still works inside onRelease().
        this.onRelease();
        //noinspection AssignmentToNull
        this.applicationContext = null;
        //noinspection AssignmentToNull
        this.viewContext = null;
    }

    /**
     * Calls {@link #mayCallServer(int)} to check if my last status allows it.
     *
     * @return true if we should not wait for a server response, false otherwise
     */
    protected final boolean mayCallServer() {
        return this.mayCallServer(this.status);
    }

    /**
     * Checks if a server call may be made with a certain status
     *
     * @param passedStatus the status
     * @return true if we should not wait for a server response, false otherwise
     */
    protected final boolean mayCallServer(int passedStatus) {
        // Every status other than STATUS_SERVER_WAITING allows a call, including values outside
        // the four constants.
        return passedStatus != STATUS_SERVER_WAITING;
    }

    /**
     * Checks if \( status = STATUS_READY \lor  status = STATUS_SERVER_ERROR\)
     *
     * @return true if a server call should be launched, false otherwise
     */
    protected final boolean needsServerCall() {
        // A successful status does not need a new call; an error is retried like the initial
        // state.
        return this.status == STATUS_READY || this.status == STATUS_SERVER_ERROR;
    }

    /**
     * Checks if status is STATUS_SERVER_SUCCESS
     *
     * @return a boolean that can be used to check if the content may be updated correctly
     */
    protected final boolean succeeded() {
        return this.succeeded(this.status);
    }

    /**
     * Checks if a certain status is {@link #STATUS_SERVER_SUCCESS}
     *
     * @param passedStatus the status
     * @return a boolean that can be used to check if the content may be updated correctly
     */
    protected final boolean succeeded(int passedStatus) {
        return passedStatus == STATUS_SERVER_SUCCESS;
    }

    /**
     * Manages EventBus NoSubscriberEvents
     *
     * @param event no subscriber event
     */
    @Subscribe
    public void onNoSubscriberEvent(NoSubscriberEvent event) {

        if (TRACE) Log.v(BaseViewController.class.getSimpleName(),
                "onNoSubscriberEvent: " + event.getClass().getSimpleName());

    }

}
