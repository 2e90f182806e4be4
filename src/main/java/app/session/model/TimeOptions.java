/*
 * Builds the choice list for session key lifetimes from a label-to-seconds map and picks the
 * default selection. loadOptions replaces both the list and the selection each time it is called,
 * and the view reads them through getOptions and getSelected; the toString of each option supplies
 * its label for display.
 */
package app.session.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The session key lifetimes the appliance offers, with the one it selects by default.
 */
public class TimeOptions {
    private ArrayList<TimeOption> options = new ArrayList<>();
    private TimeOption selected;

    /**
     * An inner class, so each option is bound to the TimeOptions that created it.
     */
    public class TimeOption {
        private String label;
        public int seconds;

        public TimeOption(String label, int seconds) {
            this.label = label;
            this.seconds = seconds;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Replaces the options with the given label-to-seconds map. The default is the option with
     * that many seconds, or a new option labelled with the number when none has.
     */
    public void loadOptions(Map<String, Integer> ttls, Integer defaultSeconds) {
        options = new ArrayList<>();
        selected = null;
        // Options follow the map's iteration order; when two labels share the default seconds, the
        // last one seen becomes the selection.
        for (Map.Entry<String, Integer> ttl : ttls.entrySet()) {
            TimeOption option = new TimeOption(ttl.getKey(), ttl.getValue());
            options.add(option);
            if (ttl.getValue().equals(defaultSeconds)) {
                selected = option;
            }
        }
        if (selected == null) {
            // This fallback is not added to options; e.g. entries 3600 and 86400 with default 7200
            // select an option labelled "7200" that the list does not hold.
            selected = new TimeOption(String.valueOf(defaultSeconds), defaultSeconds);
        }
    }

    public List<TimeOption> getOptions() {
        return options;
    }

    /**
     * Null until options were loaded.
     */
    public TimeOption getSelected() {
        return selected;
    }
}
