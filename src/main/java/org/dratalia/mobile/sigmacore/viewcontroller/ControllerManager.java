package org.dratalia.mobile.sigmacore.viewcontroller;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.dratalia.mobile.sigmacore.integration.BuildHelper;

/**
 * Controller container that provides controller multi-session handling.
 * Controllers will be maintained across the app life-cycle, so preferrably
 * use controllers as handlers to fragment resources, only binding and
 * unbinding when the fragment stops, starts or is paused and resumed.
 * <p>
 * The combination {@code (tag, class<? extends ViewController>)} will
 * correspond to a single controller instance.
 *
 * @see ControlledFragment
 */
public class ControllerManager {

    private final boolean debug;
    private final Map<String, ViewController> standardControllers;
    private final Map<String, ViewController> secureControllers;
    /**
     * A weak reference to the application context, so the singleton never keeps an Activity alive.
     */
    private WeakReference<Context> contextRef;
    /**
     * Lazily created singleton without synchronization; getInstance() is meant to be called from
     * one thread only.
     */
    private static ControllerManager instance = null;

    /**
     * Private constructor as this is a singleton class.
     * Create map for standard/non-critical controllers.
     * Create map for secure/critical controllers.
     *
     * @param context a context, whose application context will be weakly referenced
     */
    private ControllerManager(Context context) {

        this.debug = BuildHelper.get().DEBUG;
        // The context must not be null; only its application context is kept.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.standardControllers = new HashMap<>();
        this.secureControllers = new HashMap<>();

    }

    /**
     * A private generic method to call to avoid code duplication and keep constructors private
     *
     * @param info a {@code ControllerInfo} object used to retrieve info for controller lookup and creation in the {@code controllers} map
     * @param controllerClass the Class of the controller
     * @param controllers the controller map to perform lookup/creation
     * @param <E> the controller type
     * @return the corresponding controller instance
     */
    @SuppressWarnings("unchecked")
    private <E extends ViewController> E getOrCreateController(ControllerInfo info, Class<E> controllerClass, Map<String, ViewController> controllers) {

        // The lookup uses only the tag, not the class, so two classes sharing one tag get the same
        // stored instance.
        ViewController controller = controllers.get(info.getControllerTag());

        if (controller == null) {
            // The weak reference is read here and can in principle return null, which is then
            // passed to the factory.
            controller = info.getControllerInstance(this.contextRef.get());
            // A null instance from the factory is stored under the tag and retried on the next
            // lookup, since get() returns null again.
            controllers.put(info.getControllerTag(), controller);
        }

        // Throws ClassCastException when the tag's stored controller is not of the requested
        // class.
        return controllerClass.cast(controller);

    }

    /**
     * Gets the manager instance
     *
     * @param context context used to create the manager the first time;
     *                its application context is kept
     * @return the manager instance, created on the first call
     */
    public static ControllerManager getInstance(Context context) {
        // The context is used only on the first call; later calls ignore it.
        if (instance == null)
            instance = new ControllerManager(context);
        return instance;
    }

    /**
     * Removes all controllers, handling a call to {@link ViewController#release()}
     * to avoid memory leaks
     */
    public void clearAllControllers() {
        // Standard controllers are released first, then secure ones; a failure in one release is
        // logged and does not stop the rest.
        this.clearStandardControllers();
        for (ViewController controller : this.secureControllers.values()) {
            // Catching Throwable lets a failing release() not leave the remaining controllers
            // unreleased or the map uncleared.
            try {
                controller.release();
                if (this.debug)
                    Log.d(ControllerManager.class.getSimpleName(), "clearAllControllers: " + controller);
            } catch (Throwable t) {
                if (this.debug)
                    Log.e(ControllerManager.class.getSimpleName(), "clearAllControllers: " + controller, t);
            }
        }
        this.secureControllers.clear();
    }

    /**
     * Releases and eliminates a standard controller to avoid memory leaks.
     *
     * @param tag the tag associated to the controller
     */
    public void clearController(String tag) {
        ViewController controller = this.standardControllers.get(tag);
        if (controller != null) {
            // Unlike the bulk clear, an exception here propagates and the entry stays in the map.
            controller.release();
            this.standardControllers.remove(tag);
            if (this.debug) Log.d(ControllerManager.class.getSimpleName(), "clearController: " + tag);
        }
    }

    /**
     * Removes all standard controllers, handling a call to {@link ViewController#release()}
     * to avoid memory leaks
     */
    public void clearStandardControllers() {
        for (ViewController controller : this.standardControllers.values()) {
            try {
                controller.release();
                if (this.debug)
                    Log.d(ControllerManager.class.getSimpleName(), "clearStandardControllers: " + controller);
            } catch (Throwable t) {
                if (this.debug)
                    Log.e(ControllerManager.class.getSimpleName(), "clearStandardControllers: " + controller, t);
            }
        }
        this.standardControllers.clear();
    }

    /**
     * Gets a controller
     *
     * @param info object that implements ControllerInfo and is used to retrieve controller creation info and assigned tag
     * @param controllerClass the Class of the controller
     * @param <E> the controller type
     * @return controller instance, if the controller has not been created before in this session
     * creates a new instance (and injects it in the map), returns it otherwise
     */
    public <E extends ViewController> E getController(ControllerInfo info, Class<E> controllerClass) {
        return this.getOrCreateController(info, controllerClass, this.standardControllers);
    }

    /**
     * Gets a controller from the secure controller map
     *
     * @param info object that implements ControllerInfo and is used to retrieve controller creation info and assigned tag
     * @param controllerClass the Class of the controller
     * @param <E> the controller type
     * @return controller instance, if the controller has not been created before in this session
     * creates a new instance (and injects it in the map), returns it otherwise
     */
    public <E extends ViewController> E getSecureController(ControllerInfo info, Class<E> controllerClass) {
        return this.getOrCreateController(info, controllerClass, this.secureControllers);
    }

    /**
     * Performs lookup for a basic (i.e. not secure) controller with a particular {@code TAG} and {@code Class}
     * @param tag the tag associated to the controller
     * @param controllerClass the controller class associated to the controller, that will be used to cast the object
     * @param <E> the controller class
     * @return the found controller or {@code null} if no controller has been found for the specified {@code TAG} and {@code Class}
     */
    public <E extends ViewController> E searchStandardController(String tag, Class<E> controllerClass) {

        // containsKey plus isInstance means a wrong-class entry returns null instead of throwing,
        // unlike getController().
        if (this.standardControllers.containsKey(tag)){

            Object controller = this.standardControllers.get(tag);

            if (controllerClass.isInstance(controller)) {
                return controllerClass.cast(controller);
            }

        }

        return null;

    }

    /**
     * This interface must be implemented by all classes that will be used along with this class.
     * <p>
     * An object implementing this interface allows this class
     * to retrieve or create the controller it requires.
     */
    public interface ControllerInfo {

        /**
         * Provide a tag that will be used to associate a controller with this object.
         * Objects implementing this interface share controllers with other objects with
         * the same tag.
         *
         * @return the controller tag
         */
        String getControllerTag();

        /**
         * Provide a controller instance to be stored by the {@code ControllerManager}
         * under the tag given by {@code getControllerTag()}.
         *
         * @param context the application context
         * @return the controller instance for that tag
         */
        ViewController getControllerInstance(Context context);

    }

}
