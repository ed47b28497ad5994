/*
 * Keeps the home widgets for each profile, as built from the loaded modules, along with their
 * saved layout configuration and the latest new-element totals. From these it hands out lists of
 * visible or hidden widgets. Configuration is read from the database once in the constructor,
 * filled in with defaults as widgets are listed, and written back by storeConfiguration or
 * release. Server cards and totals meet in updateTotals(Map, HomeWidget, HomeCard), which sets
 * each widget's card and its new-element count. release must be the last call, since it drops the
 * maps the other methods read.
 */
package org.dratalia.mobile.home.presenter.data;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dratalia.mobile.home.UtilHome;
import org.dratalia.mobile.home.model.HomeCard;
import org.dratalia.mobile.home.view.HomeWidget;
import org.dratalia.mobile.module_integration.ModuleLoader;
import org.dratalia.mobile.sigmacore.module.Loader;

public class HomeDataController {

    private static final String TAG = "HomeDataController";
    private final Loader moduleLoader = ModuleLoader.getInstance();

    private Map<String, List<HomeWidget>> widgets;
    /**
     * Maps profile key to service key to configuration, the same nesting that HomeDataHelper loads
     * and stores.
     */
    private Map<String, Map<String, HomeWidget.Configuration>> configuration;
    /**
     * Maps profile key to module key to new-element count; it starts empty, is filled only by
     * updateTotals(String, Map) and is never saved to the database.
     */
    private Map<String, Map<String, Integer>> mTotals;

    private final HomeDataHelper dataHelper;

    public HomeDataController ( Context context ) {
        this.widgets = UtilHome.buildWidgets(moduleLoader, context);
        this.dataHelper = new HomeDataHelper(context);
        this.configuration = dataHelper.loadConfiguration();
        this.mTotals = new HashMap<>();
    }

    /**
     * Will retrieve the configuration for a widget.
     * If the profile does not have a map, we will create it, if there is no configuration in there
     * we will set the provided one
     * @param profile profile to which the widget configuration belongs
     * @param service service (widget)
     * @param defaultConfig configuration, to be set when doesn't exists
     * @return a configuration (obtained, set or brand new)
     */
    private HomeWidget.Configuration getConfiguration (String profile, String service,
                                                       HomeWidget.Configuration defaultConfig) {
        // Missing entries are inserted, not just returned, so a default handed out here is written
        // by the next storeConfiguration; the object returned is the instance kept in the map.
        if ( !configuration.containsKey(profile) )
            configuration.put(profile, new HashMap<String, HomeWidget.Configuration>());
        Map<String, HomeWidget.Configuration> profileConfig = configuration.get(profile);
        if ( !profileConfig.containsKey(service) )
            profileConfig.put(service, defaultConfig);
        return profileConfig.get(service);
    }

    public List<HomeWidget> loadInvisibleWidgets(String profile) {
        List<HomeWidget> mWidgets = new ArrayList<>();
        if ( widgets.containsKey(profile) ) {
            List<HomeWidget> master = widgets.get(profile);
            for ( HomeWidget widget : master ) {
                // Every widget of the profile gets its configuration attached here, including the
                // visible ones that are left out of the result.
                widget.setConfiguration( getConfiguration(profile,
                        widget.getModule().getModuleKey(), HomeWidget.Configuration
                                .defaultConfiguration()) );
                if ( !widget.getConfiguration().isVisible() )
                    mWidgets.add(widget);
            }
        }
        return mWidgets;
    }

    public List<HomeWidget> loadVisibleWidgets(String profile) {
        List<HomeWidget> mWidgets = new ArrayList<>();
        if ( widgets.containsKey(profile) ) {
            List<HomeWidget> master = widgets.get(profile);
            for ( HomeWidget widget : master ) {
                widget.setConfiguration(getConfiguration(profile, widget.getModule().getModuleKey(),
                        HomeWidget.Configuration.defaultConfiguration()));
                if ( widget.getConfiguration().isVisible() ) {
                    mWidgets.add(widget);
                }
            }
            // Only the visible list is sorted and renumbered; hidden widgets keep the positions
            // they already had.
            updateOrder(mWidgets);
        }
        return mWidgets;
    }

    public static void updateOrder (List<HomeWidget> mWidgets) {
        // Sorts by HomeWidget's own comparison, then rewrites positions as 0 to n-1, so three
        // visible widgets end at 0, 1 and 2 whatever gaps their saved positions had.
        Collections.sort(mWidgets);
        for ( int i = 0; i < mWidgets.size(); i++ )
            mWidgets.get(i).setPosition(i);
    }

    public void storeConfiguration() {
        dataHelper.storeConfiguration(configuration);
    }

    public void release () {
        storeConfiguration();
        // After this, methods that read widgets or configuration cannot work, so no other call may
        // follow release on this instance.
        this.configuration = null;
        this.widgets = null;
        dataHelper.close();
    }

    public void updateWidgetsWithCards(List<HomeCard> cards, String profile) {
        List<HomeWidget> master = widgets.get(profile);
        HomeCard cardToApply;
        // Null when no totals have arrived yet for this profile; updateTotals then sets each count
        // to zero.
        Map<String, Integer> profileTotals = mTotals.get(profile);
        for ( HomeWidget widget : master ) {
            cardToApply = findCard(widget.getModule().getModuleKey(), cards);
            // A widget without a matching card still gets an empty card carrying its module key,
            // so every widget of the profile ends with a non-null card.
            cardToApply = updateTotals(profileTotals, widget, cardToApply);
            widget.setCard(cardToApply);
        }
    }

    @NonNull
    private HomeCard updateTotals(Map<String, Integer> profileTotals, HomeWidget widget,
                                  HomeCard cardToApply) {
        if ( cardToApply == null ) {
            cardToApply = new HomeCard();
            cardToApply.setIdServicio( widget.getModule().getModuleKey() );
        }
        if ( profileTotals != null ) {
            // For totals {mail=3}, a widget keyed mail gets 3 and one keyed news gets 0; a null
            // count stored under mail also gives 0.
            if (profileTotals.containsKey(widget.getModule().getModuleKey())) {
                Integer newElements = profileTotals.get(widget.getModule().getModuleKey());
                cardToApply.setNewElements(newElements != null ? newElements.intValue() : 0);
            } else {
                cardToApply.setNewElements(0);
            }
        } else {
            cardToApply.setNewElements(0);
        }
        return cardToApply;
    }

    private HomeCard findCard (final String moduleKey, final List<HomeCard> cards) {
        HomeCard value = null;
        Iterator<HomeCard> iterator = cards.iterator();
        while ( iterator.hasNext() ) {
            HomeCard card = iterator.next();
            // Cards with a null service id are skipped, and the first card whose id equals the key
            // wins.
            if ( card.getIdServicio() != null && card.getIdServicio().equals(moduleKey) ) {
                value = card;
                break;
            }
        }
        return value;
    }

    public boolean isValidId (int itemId) {
        // Checks the module loader's registry, not this profile's widgets, so an id can be valid
        // while findWidget still returns null.
        return moduleLoader.findModuleById(itemId) != null;
    }

    public HomeWidget findWidget(String mProfile, int itemId) {
        List<HomeWidget> profileWidgets = widgets.get(mProfile);
        if ( profileWidgets != null  ) {
            for (HomeWidget widget : profileWidgets) {
                if (widget.getModule().getModuleID() == itemId)
                    return widget;
            }
        }
        return null;
    }

    /**
     * Will reset all widget settings configurations (making hidden widgets visible, size, etc)
     * @param lastProfile profile to reset
     */
    public void resetAll(String lastProfile) {
        // Changes only configurations already in the map and leaves positions alone; nothing
        // reaches the database until storeConfiguration runs.
        if (configuration.containsKey(lastProfile) ) {
            Map<String, HomeWidget.Configuration> profConfig = configuration.get(lastProfile);
            for ( HomeWidget.Configuration mConfig : profConfig.values() ) {
                mConfig.setVisible(true);
                mConfig.setSize(HomeWidget.Configuration.SIZE_NORMAL);
            }
        }
    }

    public void updateTotals(String profile, Map<String, Integer> totals) {
        // Stored first so that a later updateWidgetsWithCards keeps these counts on the new cards.
        mTotals.put( profile, totals );
        List<HomeWidget> master = this.widgets.get(profile);
        HomeCard card;
        for ( HomeWidget widget : master ) {
            card = widget.getCard();
            // Keeps each widget's current card, or builds an empty one if it has none, and changes
            // only its new-element count.
            card = updateTotals(totals, widget, card);
            widget.setCard(card);
        }
    }
}
