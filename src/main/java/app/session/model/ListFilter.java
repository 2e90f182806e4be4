/*
 * Holds the current search's jump items and broadcasts every change through public notifiers. add
 * and clear report items one at a time through itemAdded and itemRemoved. setItems replaces the
 * list in bulk through itemsUpdated and then searchResults. The two filter methods pick between a
 * value notifier and a plain trigger, depending on whether the text given is empty.
 */
package app.session.model;

import app.conference.Conference;
import app.util.events.ValueNotifier;
import app.util.events.ChangeNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The jump items of the last search. A non-empty error goes out on nameFilters (search error) or
 * descriptionFilters (status of a result); an empty one fires the matching trigger, which clears
 * the shown error.
 */
public class ListFilter {
    private ArrayList<JumpDetails> items = new ArrayList<>();

    public ValueNotifier<String> nameFilters = new ValueNotifier<>();
    public ValueNotifier<String> descriptionFilters = new ValueNotifier<>();
    public ChangeNotifier nameTrigger = new ChangeNotifier();
    public ChangeNotifier descriptionTrigger = new ChangeNotifier();
    public ValueNotifier<Collection<JumpDetails>> searchResults = new ValueNotifier<>();
    public ValueNotifier<JumpDetails> itemAdded = new ValueNotifier<>();
    public ValueNotifier<JumpDetails> itemRemoved = new ValueNotifier<>();
    public ValueNotifier<Collection<JumpDetails>> itemsUpdated = new ValueNotifier<>();

    public void add(JumpDetails item) {
        items.add(item);
        itemAdded.fire(item);
    }

    public void clear() {
        // A fresh list is swapped in before firing, so listeners already see it empty. Each old
        // item gets its own itemRemoved, and an empty list fires nothing.
        ArrayList<JumpDetails> old = items;
        items = new ArrayList<>();
        for (JumpDetails item : old) {
            itemRemoved.fire(item);
        }
    }

    /**
     * Replaces the items; each must be a JumpDetails.
     */
    public void setItems(List<Conference> list) {
        // Unlike clear, no itemRemoved fires for the old items; listeners learn the new content
        // from itemsUpdated alone.
        items = new ArrayList<>();
        for (Conference item : list) {
            // A non-JumpDetails element throws ClassCastException partway through, after items was
            // already replaced by a partial list and before any event fires.
            items.add((JumpDetails) item);
        }
        // Each notifier gets its own copy, so a listener that changes its collection affects
        // neither the other listener nor items.
        itemsUpdated.fire(new ArrayList<JumpDetails>(items));
        searchResults.fire(new ArrayList<JumpDetails>(items));
    }

    public void filterByName(String error) {
        // Null and "" both count as no error and fire the trigger instead; filterByDescription
        // follows the same rule.
        if (error != null && error.length() != 0) {
            nameFilters.fire(error);
        } else {
            nameTrigger.fire();
        }
    }

    public void filterByDescription(String status) {
        if (status != null && status.length() != 0) {
            descriptionFilters.fire(status);
        } else {
            descriptionTrigger.fire();
        }
    }
}
