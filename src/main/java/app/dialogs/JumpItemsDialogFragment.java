/*
 * Shows jump items passed in through the "items" argument as a selectable expandable list, and
 * starts a jump for any item the adapter emits on pinnedClients. The argument is an encoded map
 * whose keys are item ids and whose values are themselves encoded maps of field names to values.
 * Each entry becomes a JumpDetails added to the ListFilter that the adapter was built with.
 * Subscriptions are tied to the disposables Lifecycle, which onDestroy clears.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import app.session.jump.JumpItemListAdapter;
import app.session.model.JumpDetails;
import app.session.model.ListFilter;
import app.thin.message.JumpStatField;
import app.util.ByteArray;
import app.util.PropertyMap;
import app.util.StringCodec;
import app.util.events.Lifecycle;
import app.util.events.ValueCallback;

import com.lantarex.android.rep.ui.activities.MainActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.android.ui.lists.SelectableListView;
import com.lantarex.thinrep.android.R;

import java.util.HashMap;
import java.util.Map;

public class JumpItemsDialogFragment extends DialogFragment {
    /**
     * Owns the adapter's and pinnedClients' subscriptions so they all end together in onDestroy.
     */
    private Lifecycle disposables = new Lifecycle();
    private MainActivity activity;

    /**
     * Dispose of the listeners registered while the dialog was shown.
     * */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());

        // The fragment must be created with arguments holding an "items" string; getArguments() is
        // dereferenced directly.
        String data = getArguments().getString("items");

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // create and populate the host list
        SelectableListView hostList = new SelectableListView(getActivity());
        hostList.setLayoutParams(params);
        hostList.setExpanded(true);

        ListFilter filter = new ListFilter();
        activity = (MainActivity) getActivity();
        JumpItemListAdapter jumpItemAdapter = new JumpItemListAdapter(activity, disposables, hostList, filter,
                activity.getJumpItemStartLogic());

        // Items the adapter reports as pinned are handed to the activity's jump logic to start
        // straight away.
        jumpItemAdapter.pinnedClients.subscribe(disposables, new ValueCallback<JumpDetails>() {
            @Override
            public void onValue(JumpDetails value) {
                activity.getJumpItemStartLogic().beginJump(value);
            }
        });

        // parse the data
        PropertyMap map = StringCodec.decodeMap(data);

        // Each outer key is one item's id, and its value is a second encoded map describing that
        // item.
        for (int i = 0; i < map.size(); ++i) {
            String key = map.getKey(i);

            PropertyMap itemMap = StringCodec.decodeMap(map.get(key));

            Map<JumpStatField, String> itemProps = new HashMap<>();
            for (int j = 0; j < itemMap.size(); ++j) {
                String itemKey = itemMap.getKey(j);
                // Inner keys are looked up by name as JumpStatField constants, so each key must
                // spell an existing constant exactly.
                itemProps.put(JumpStatField.valueOf(itemKey), itemMap.get(itemKey));
            }

            // The id bytes come from key.getBytes(), which uses the platform default charset.
            filter.add(new JumpDetails(new ByteArray(key.getBytes()), itemProps));
        }

        dialog.setTitle(R.string.jump_items);

        // add scrollable expandable list view
        dialog.setView(hostList);

        return dialog.create();
    }
}
