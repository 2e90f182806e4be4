/*
 * Dialog that lists transfer targets for the session named by the "session_id" argument.
 * onCreateDialog looks the session up, registers a transfer-state listener and a target-response
 * listener on one Lifecycle, then requests targets. The response handler turns the queue and rep
 * maps into registries, adds a group for each non-empty one and builds a TransferListAdapter over
 * the list view; choosing a target dismisses the dialog and clears the subscriptions, which
 * onDestroy also clears.
 */
package app.session.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.conference.Conference;
import app.conference.ConferenceRegistry;
import app.session.model.ThinSession;
import app.util.ByteArray;
import app.util.events.Listener3;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;
import app.util.events.ValueCallback;
import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.android.ui.lists.SelectableListView;
import com.lantarex.thinrep.android.R;

import java.util.Iterator;
import java.util.Map;

public class TransferSessionDialog extends DialogFragment {
   private ThinSession session;
   private TransferListAdapter transferList;
   private Lifecycle subscriptions = new Lifecycle();
   private SelectableListView memberList;

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.subscriptions.clear();
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // The fragment must be created with a byte array under "session_id"; that id both finds the
      // session and goes into the target request.
      ByteArray sessionId = new ByteArray(this.getArguments().getByteArray("session_id"));
      RepActivity activity = (RepActivity)this.getActivity();
      this.session = activity.getServer().getSessionModel().getSessions().find(sessionId);
      this.memberList = new SelectableListView(this.getActivity());
      this.memberList.setExpanded(true);
      AlertDialogBuilder builder = new AlertDialogBuilder(this.getActivity());
      builder.setTitleRes(R.string.member_actions_transfer_session);
      builder.setView(this.memberList);
      builder.setCanceledOnTouchOutside(true);
      // Any transfer-state change whose new value is not 1 shows an error fragment and dismisses
      // this dialog.
      this.session.getHostModel().sessionTransfer.changeNotifier.subscribe(this.subscriptions, new PairCallback<Integer, Integer>() {
         @Override
         public void onPair(Integer previous, Integer current) {
            if (current.intValue() != 1) {
               (new SessionActivity.ErrorDialogFragment()).show(TransferSessionDialog.this.getFragmentManager(), "active_dialog");
               TransferSessionDialog.this.dismiss();
            }

         }
      });
      activity.getServer().getAccountRequests().transferTargetsResponse.subscribe(this.subscriptions, new Listener3<ByteArray, Map<ByteArray, String>, Map<ByteArray, String>>() {
         @Override
         public void onEvent(ByteArray eventSessionId, Map<ByteArray, String> queueMap, Map<ByteArray, String> repMap) {
            // Responses for other sessions are ignored.
            if (!eventSessionId.equals(TransferSessionDialog.this.session.getSessionId())) {
               return;
            }

            // Example: one queue entry and an empty rep map give a single "queues" group with one
            // child; two empty maps show the no-reps fragment instead and build no adapter.
            if (queueMap.size() != 0 || repMap.size() != 0) {
               ConferenceRegistry<Conference> queueTargets = this.toRegistry(queueMap);
               ConferenceRegistry<Conference> repTargets = this.toRegistry(repMap);
               ConferenceRegistry<Conference> groups = new ConferenceRegistry<>();
               if (queueTargets.size() > 0) {
                  // TransferListAdapter checks for the "queues" id to pick the queue registry; any
                  // other group, here "reps", maps to the rep registry.
                  groups.add(new Conference(new ByteArray("queues".getBytes()), TransferSessionDialog.this.getString(R.string.queues)));
               }

               if (repTargets.size() > 0) {
                  groups.add(new Conference(new ByteArray("reps".getBytes()), TransferSessionDialog.this.getString(R.string.reps)));
               }

               TransferSessionDialog dialog = TransferSessionDialog.this;
               // The adapter subscribes its child-click listener with the same lifecycle, so
               // clearing it detaches that listener too.
               dialog.transferList = new TransferListAdapter((RepActivity)dialog.getActivity(), TransferSessionDialog.this.subscriptions, TransferSessionDialog.this.memberList, TransferSessionDialog.this.session, groups, queueTargets, repTargets);
               TransferSessionDialog.this.transferList.selectedSignal.subscribe(TransferSessionDialog.this.subscriptions, new ValueCallback<Conference>() {
                  @Override
                  public void onValue(Conference selected) {
                     // Runs after the adapter has sent the transfer request; clearing stops later
                     // responses from rebuilding the list.
                     TransferSessionDialog.this.dismiss();
                     TransferSessionDialog.this.subscriptions.clear();
                  }
               });
            } else {
               (new SessionActivity.NoRepsDialogFragment()).show(TransferSessionDialog.this.getFragmentManager(), "active_dialog");
            }
         }

         // One Conference per map entry, keyed by the map key and labelled with its value, in the
         // map's iteration order.
         private ConferenceRegistry<Conference> toRegistry(Map<ByteArray, String> map) {
            ConferenceRegistry<Conference> registry = new ConferenceRegistry<>();

            Map.Entry<ByteArray, String> entry;
            // The add sits in the for update clause, so it runs after the body assigns entry for
            // each element.
            for(Iterator<Map.Entry<ByteArray, String>> iterator = map.entrySet().iterator(); iterator.hasNext(); registry.add(new Conference(entry.getKey(), entry.getValue()))) {
               entry = iterator.next();
            }

            return registry;
         }
      });
      // Sent only after both listeners exist.
      activity.getServer().getAccountRequests().requestTransferTargets(sessionId);
      return builder.create();
   }
}
