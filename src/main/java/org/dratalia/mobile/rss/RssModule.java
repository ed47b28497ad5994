/*
 * Registers the RSS feature with the host's module system. It supplies the string, drawable and
 * color resources the host shows for it, a fixed key and numeric id, and a new RssMainFragment as
 * the screen opened first.
 */
package org.dratalia.mobile.rss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import java.util.List;

import org.dratalia.mobile.sigmacore.integration.DecoratedModule;
import org.dratalia.mobile.sigmacore.integration.Module;

public class RssModule implements Module, DecoratedModule {
    private String MODULE_KEY = "RSS";
    private int MODULE_ID = 1;

    @Override
    @Nullable
    public List<String> declareDatabases() {
        // Returning null declares no databases for this module, which the Nullable annotation
        // allows.
        return null;
    }

    @Override
    @StringRes
    public int getModuleName() {
        return R.string.rss_module_name;
    }

    @Override
    @DrawableRes
    public int getModuleIcon() {
        return R.drawable.ic_rss_feed_black_36dp;
    }

    @Override
    public int getModuleID() {
        return MODULE_ID;
    }

    @Override
    @NonNull
    public String getModuleKey() {
        return MODULE_KEY;
    }

    @NonNull
    @Override
    public Fragment declareInitialFragment(Context context) {
        // Each call builds a fresh fragment; the context argument is not needed for that.
        return new RssMainFragment();
    }

    @DrawableRes
    @Override
    public int getBannerImage() {
        return R.drawable.diarios_small;
    }

    @Override
    @ColorRes
    public int getColor() {
        return R.color.md_blue_grey_900;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // With the fields as set here this yields "(1) RSS v2.0.2"; the lint suppression covers %d
        // being formatted with the default locale.
        return String.format("(%d) %s v%s", MODULE_ID, MODULE_KEY, "2.0.2");
    }
}
