/*
 * Builds the icons and colors HomeAdapter shows for each module, once per module ID, and keeps
 * them in a cache. The color comes from the module's own color resource when it is a
 * DecoratedModule, and otherwise from the module_colors palette, picked by module ID. A banner
 * image is added only when the home_widget_decor_images flag is on and the module supplies one.
 */
package org.dratalia.mobile.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.util.SparseArray;

import org.dratalia.mobile.home.R;
import org.dratalia.mobile.sigmacore.integration.DecoratedModule;
import org.dratalia.mobile.sigmacore.integration.Module;

public class HomeDecorator implements HomeAdapter.Decorator {
    private static final String TAG = "HomeDecorator";

    /**
     * Palette from the module_colors array. Any entry that cannot be read as a color becomes
     * colorPrimaryDark.
     */
    @ColorInt private final int [] colors;
    private final SparseArray<Decoration> cache;
    private final boolean imagesEnabled;

    public HomeDecorator(Context ctx) {
        final Context context = ctx.getApplicationContext();

        // retrieve colors
        final int defaultColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        TypedArray ta = context.getResources().obtainTypedArray(R.array.module_colors);
        int length = ta.length();
        this.colors = new int[length];
        for (int i = 0; i < length; ++i) {
            colors[i] = ta.getColor(i, defaultColor);
        }
        ta.recycle();

        // create cache
        cache = new SparseArray<>();

        // check if images are enabled
        imagesEnabled = ctx.getResources().getBoolean(R.bool.home_widget_decor_images);
    }

    @Override
    public Decoration getDecoration(Context ctx, Module module, boolean hasData) {
        // Keyed by module ID only. Once a module is cached, later ctx and hasData values have no
        // effect on its Decoration.
        Decoration decor = cache.get(module.getModuleID());

        if (decor == null) {
            Log.v(TAG, "getDecoration: no decor found for " + module + ", creating");

            decor = buildDecoration(ctx, module);
            cache.put(module.getModuleID(), decor);
        }

        return decor;
    }

    @NonNull
    private Decoration buildDecoration(Context ctx, Module module) {
        DecoratedModule dmodule = module instanceof  DecoratedModule ? (DecoratedModule)module : null;
        // Palette pick by remainder: with 5 colors, module ID 7 gives 7 % 5 = 2, the third color.
        @ColorInt int color = dmodule != null ? ContextCompat.getColor(ctx, dmodule.getColor()) : colors[module.getModuleID() % colors.length];

        // Each icon is loaded separately and mutated, so tinting the body icon with the module
        // color and the title icon white does not affect other uses of the same resource.
        Drawable iconBody = DrawableCompat.wrap(ContextCompat.getDrawable(ctx, module.getModuleIcon()).mutate());
        DrawableCompat.setTint(iconBody, color);

        Drawable iconTitle = DrawableCompat.wrap(ContextCompat.getDrawable(ctx, module.getModuleIcon()).mutate());
        DrawableCompat.setTint(iconTitle, Color.WHITE);

        Drawable headerImg = null;
        if (imagesEnabled && dmodule != null && dmodule.getBannerImage() != 0) {
            headerImg = ContextCompat.getDrawable(ctx, dmodule.getBannerImage());
        }

        return new Decoration(iconTitle, iconBody, Color.WHITE, headerImg, color);
    }
}
