/*
 * Holds one home-screen entry: a module, its HomeCard and a Configuration with size, position, id
 * and visibility. The size and position accessors read and write the configuration, so a widget
 * built with the no-argument constructor throws NullPointerException on them until
 * setConfiguration is called. Widgets sort by position in ascending order. copy() shares the
 * module and card but gives the new widget its own Configuration.
 */
package org.dratalia.mobile.home.view;

import android.support.annotation.NonNull;

import org.dratalia.mobile.home.model.HomeCard;
import org.dratalia.mobile.sigmacore.integration.Module;

public class HomeWidget implements Comparable<HomeWidget> {

    private Configuration configuration;
    private Module module;
    private HomeCard card;

    public HomeWidget() {

    }

    public HomeWidget(Module module, Configuration configuration) {
        this.module = module;
        this.configuration = configuration;
    }

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public int getSize() {
        return configuration.size;
    }

    /**
     * Goes through Configuration.setSize, so a value below SIZE_NORMAL throws
     * IllegalArgumentException and the old size is kept.
     */
    public void setSize(int size) {
        configuration.setSize(size);
    }

    public HomeCard getCard() {
        return card;
    }

    public void setCard(HomeCard card) {
        this.card = card;
    }

    public int getPosition() {
        return configuration.position;
    }

    public void setPosition(int position) {
        configuration.position = position;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Card and module are shared references, so changing the card affects both widgets; only the
     * configuration is duplicated, which lets the two be moved or resized on their own.
     */
    public HomeWidget copy() {
        HomeWidget that = new HomeWidget();
        that.card = this.card;
        that.module = this.module;
        that.configuration = this.configuration != null ? this.configuration.copy() : null;
        return that;
    }

    @Override
    public int compareTo(@NonNull HomeWidget homeWidget) {
        // Ascending by position: positions 2 and 5 give -3, so this widget comes first. An unset
        // position (-1) sorts before position 0.
        return this.configuration.position - homeWidget.configuration.position;
    }

    @Override
    public String toString() {
        return "HomeWidget{" +
                "configuration=" + configuration +
                ", module=" + module +
                ", card=" + card +
                '}';
    }

    /**
     * Size and position start at -1 and stay there only through emptyConfiguration; every other
     * factory passes the size through checkSize.
     */
    public static class Configuration {

        /**
         * checkSize enforces only the lower bound, so a size above SIZE_MATCH, such as 4, is
         * accepted.
         */
        public static int SIZE_NORMAL = 1;
        public static int SIZE_BIG = 2;
        public static int SIZE_MATCH = 3;

        private int size = -1;
        private int position = -1;

        private long id;

        private boolean visible;

        private Configuration() {}

        private Configuration(int size, int position) {
            checkSize(size);
            this.size = size;
            this.position = position;
        }

        private Configuration(int size, int position, long id, boolean visible) {
            this(size, position);
            this.id = id;
            this.visible = visible;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            checkSize(size);
            this.size = size;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        /**
         * Uses the validating constructor, so copying an empty configuration, whose size is -1,
         * throws IllegalArgumentException.
         */
        public Configuration copy() {
            return new Configuration(this.size, this.position, this.id, this.visible);
        }

        public static Configuration emptyConfiguration() {
            return new Configuration();
        }

        public static Configuration buildConfiguration(int size, int position) {
            return new Configuration(size, position);
        }

        public static Configuration buildConfiguration(long id, int size, int position, boolean visible) {
            checkSize(size);
            return new Configuration(size, position, id, visible);
        }

        /**
         * Normal size, first position (0), id -1 and visible.
         */
        public static Configuration defaultConfiguration() {
            return new Configuration(SIZE_NORMAL, 0, -1L, true);
        }

        /**
         * Sizes 1 and up pass; 0 and -1 throw.
         */
        private static void checkSize(int size) {
            if (size < SIZE_NORMAL) {
                throw new IllegalArgumentException("invalid size: " + size);
            }
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Override
        public String toString() {
            return "Configuration{" +
                    "size=" + size +
                    ", position=" + position +
                    ", id=" + id +
                    ", visible=" + visible +
                    '}';
        }
    }
}
