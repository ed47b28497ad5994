package org.dratalia.mobile.sigmacore.viewcontroller;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import org.dratalia.mobile.sigmacore.integration.BuildHelper;

/**
 * Class used to manage content asynchronously.
 * Use retrieveControllerFromManager() to get an instance of the {@link ViewController} implementation you want to use.
 * Consider using {@code getControllerTag()} and {@code getControllerClass()} in subclasses
 */
@SuppressWarnings("unused")
public abstract class ControlledFragment<ViewType extends BaseView, ControllerType extends ViewController<ViewType>>
        extends Fragment
        implements ControllerContainer, ControllerManager.ControllerInfo {

    /**
     * Static, so it is read once when the class loads and shared by all fragments.
     */
    protected static final boolean TRACE = BuildHelper.get().DEBUG;
    private static final Animation noAnimation = new Animation() {
    };
    private static boolean animationsEnabled = true;

    static {
        // A zero-duration animation makes fragment transitions finish at once when animations are
        // disabled.
        noAnimation.setDuration(0);
    }

    protected ControllerType viewController;

	/**
	 * Used to stop components' animations.
     *
     * @see #enableAnimations()
	 */
	public static synchronized void disableAnimations() {

        if (TRACE) Log.v(ControlledFragment.class.getSimpleName(), "disabled animations");

        animationsEnabled = false;

	}

	/**
	 * Used to enable components' animations.
     *
     * @see #disableAnimations()
	 */
	public static synchronized void enableAnimations() {

        if (TRACE) Log.v(ControlledFragment.class.getSimpleName(), "enabled animations");

		animationsEnabled = true;

	}

    public static synchronized boolean isAnimationsEnabled() {
        return animationsEnabled;
    }

    /**
     * This function should be implemented so it can
     * find and initialize all {@code View} elements in
     * the layout
     *
     * @param view the layout view
     */
    protected abstract void findViews(View view);

    /**
     * This is the layout identification code. Usually, it will
     * be something like 'R.layout.activity_main'
     *
     * @return the layout's Android resource identifier
     */
    @LayoutRes
    protected abstract int getLayoutResId();

    /**
     * Gets the {@code Class} object that will be used to retrieve the controller in
     * {@code retrieveControllerFromManager()}.
     *
     * @return the controller type
     */
    protected abstract Class<? extends BaseViewController<ViewType>> getControllerClass();

    @Override
    public abstract ViewController<ViewType> getControllerInstance(Context context);

    @Override
    public abstract String getControllerTag();

    @Override
    public void releaseAll() {
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // Read through the synchronized getter, so a change made on another thread is seen.
        if (isAnimationsEnabled()) {

            if (TRACE) Log.v(ControlledFragment.class.getSimpleName(), "onCreateAnimation: animation enabled");

            return super.onCreateAnimation(transit, enter, nextAnim);

        } else {

            if (TRACE) Log.v(ControlledFragment.class.getSimpleName(), "onCreateAnimation: animation disabled");

            return noAnimation;

        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutResId(), container, false);

        // The hook runs only when restoring, and before findViews(), so restored data is there
        // when the views are set up.
        if (savedInstanceState != null) {
            savedInstanceStateAvailable(savedInstanceState);
        }

        findViews(view);

        return view;
    }

    /**
     * This may not be overriden by Fragments using this class;
     * prefer the controller's {@link BaseViewController#onViewAvailable()},
     * {@link BaseViewController#onViewUnavailable()} and
     * {@link BaseViewController#onViewWillBeUnavailable()} to avoid forgetting
     * to call {@code super.onStart()}.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onStart() {
        super.onStart();
        // Fetched on every start; the manager returns the same instance for this fragment's tag,
        // so state survives stop/start and recreation.
        this.viewController = this.retrieveControllerFromManager();
        // The unchecked cast requires every subclass to also implement its ViewType, otherwise
        // this fails with ClassCastException.
        this.viewController.bind((ViewType) this);
    }

    /**
     * This may not be overriden by Fragments using this class;
     * prefer the controller's {@link BaseViewController#onViewAvailable()},
     * {@link BaseViewController#onViewUnavailable()} and
     * {@link BaseViewController#onViewWillBeUnavailable()} to avoid forgetting
     * to call {@code super.onStop()}.
     */
    @Override
    public void onStop() {
        super.onStop();
        // onStop() assumes onStart() already set viewController; without that it throws
        // NullPointerException.
        this.viewController.unbind();
    }

    /**
     * Can be overriden and used to get non-default data from the passed {@link Bundle};
     *
     * @param savedInstanceState the default {@code savedInstanceState}
     */
    protected void savedInstanceStateAvailable(@NonNull Bundle savedInstanceState) {

    }

    /**
     * Searches the {@link ViewController} previously created in this fragment in the {@link ControllerManager},
     * using this fragment tag and the controller type.
     *
     * @return the searched controller or, if it did not exist previously, a new instance
     */
    @SuppressWarnings("unchecked")
    @NonNull
    protected ControllerType retrieveControllerFromManager() {
        // Always uses the standard map, so clearStandardControllers() and clearAllControllers()
        // release this fragment's controller.
        return (ControllerType) ControllerManager.getInstance(this.getContext()).getController(this, this.getControllerClass());
    }

	public void runOnUiThread(Runnable action) {
        // Drops the action when the fragment is detached, so callers cannot rely on it running.
        if (this.getActivity() != null) this.getActivity().runOnUiThread(action);
	}

}
