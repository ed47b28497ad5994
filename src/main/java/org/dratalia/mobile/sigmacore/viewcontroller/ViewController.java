package org.dratalia.mobile.sigmacore.viewcontroller;

/**
 * This is a generic interface that represents a ViewController.
 * It has been designed to work with MVC design pattern.
 */
public interface ViewController<E> {

    /**
     * This method should be called when the view connected
     * to this controller is initialized and available.
     * If we are effectively attaching a valid reference to
     * the view, the method should internally call {@code onViewAvailable()}.
     *
     * @param view the view object to which this controller manages logic
     */
    void bind(E view);

    /**
     * This method should be called when the view connected
     * to this controller is about to be destroyed or unavailable.
     *
     * @see #bind(Object)
     */
    void unbind();

    /**
     * This method should be called whenever the controller is not gonna be used anymore.
     * It should perform an effective cleanup (i.e. unregistering
     * {@link org.greenrobot.eventbus.EventBus}).
     *
     * Here we will usually clean our references to View and other objects
     * so garbage collector can handle it optimally.
     *
     * After this method is called, the controller should not be reusable.
     */
    void release();

}
