/*
 * Dialog that lists the people a session can be shared with, grouped by team. onCreateDialog
 * registers two listeners on one Lifecycle, one for the share-target response and one for the
 * session's share state, and only then asks the server for targets. The response handler rebuilds
 * a queue index and a map of member lists keyed by queue id, then hands both to a
 * ParticipantAdapter bound to the list view. Picking a member dismisses the dialog and clears the
 * subscriptions; onDestroy clears them too.
 */
package app.session.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.codec.tuple.Quad;
import app.codec.tuple.impl.ImmutableQuad;
import app.conference.ConferenceRegistry;
import app.session.model.DeviceEntry;
import app.session.model.DeviceList;
import app.session.model.QueueEntry;
import app.session.model.QueueList;
import app.session.model.ThinSession;
import app.thin.message.QueueType;
import app.util.ByteArray;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;
import app.util.events.ValueCallback;
import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.android.ui.lists.SelectableListView;
import com.lantarex.thinrep.android.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ShareSessionDialog extends DialogFragment {
   private ThinSession session;
   private SessionActivity activity;
   private ParticipantAdapter presenter;
   private SelectableListView memberList;
   private ConferenceRegistry<QueueEntry> queueIndex;
   private LinkedHashMap<ByteArray, DeviceList> teamEntries = new LinkedHashMap<>();
   /**
    * Handed to the ParticipantAdapter as well, so clearing it detaches this dialog's listeners and
    * whatever the adapter registered on it.
    */
   private Lifecycle subscriptions = new Lifecycle();

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.subscriptions.clear();
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      this.activity = (SessionActivity)this.getActivity();
      this.session = this.activity.getSession();
      this.memberList = new SelectableListView(this.getActivity());
      this.memberList.setExpanded(true);
      AlertDialogBuilder builder = new AlertDialogBuilder(this.activity);
      builder.setTitleRes(R.string.member_actions_share_session);
      builder.setView(this.memberList);
      builder.setCanceledOnTouchOutside(true);
      this.activity.getServer().getAccountRequests().shareTargetsResponse.subscribe(this.subscriptions, new PairCallback<ByteArray, List<Quad<String, String, ByteArray, String>>>() {
         @Override
         public void onPair(ByteArray sessionId, List<Quad<String, String, ByteArray, String>> candidates) {
            // Target responses for any other session id are ignored.
            if (!sessionId.equals(ShareSessionDialog.this.session.getSessionId())) {
               return;
            }

            // An empty list shows a separate no-reps fragment under the "active_dialog" tag and
            // leaves the list view without an adapter.
            if (candidates.isEmpty()) {
               (new SessionActivity.NoRepsDialogFragment()).show(ShareSessionDialog.this.getFragmentManager(), "active_dialog");
               return;
            }

            Iterator<Quad<String, String, ByteArray, String>> iterator = candidates.iterator();
            // Both collections are replaced rather than appended to, so a repeated response
            // rebuilds the groups from scratch.
            ShareSessionDialog.this.teamEntries.clear();
            ShareSessionDialog.this.queueIndex = new QueueList();
            // Group ids are one-byte arrays numbered from zero in creation order; the byte wraps
            // past 127 to -128, so ids stay distinct for at most 256 groups.
            byte nextQueueId = 0;

            // Candidates with a team are grouped under that team; each candidate without one gets a separate external group.
            while(iterator.hasNext()) {
               // Each element is cast to ImmutableQuad and read as team, member name, member id
               // and member info from its first, second, third and fourth fields.
               ImmutableQuad candidate = (ImmutableQuad)iterator.next();
               String teamName = (String)candidate.getFirst();
               String memberName = (String)candidate.getSecond();
               String memberInfo = (String)candidate.getFourth();
               ByteArray memberId = (ByteArray)candidate.getThird();
               QueueEntry queue;
               // Example: ("Support","Ann"), ("Support","Bob"), (null,"Cy") give group 0 "Support"
               // holding Ann and Bob, then group 1 labelled with the external string holding only
               // Cy.
               if (teamName != null && teamName.length() != 0) {
                  queue = ShareSessionDialog.this.queueIndex.getByName(teamName);
                  LabeledEntry entry;
                  DeviceList members;
                  if (queue == null) {
                     byte[] queueId = new byte[1];
                     queueId[0] = nextQueueId;
                     queue = new QueueEntry(new ByteArray(queueId), teamName, QueueType.thinQueueTeam);
                     ShareSessionDialog.this.queueIndex.add(queue);
                     ++nextQueueId;
                  }

                  entry = new LabeledEntry(memberId, memberName, memberInfo);
                  // The LinkedHashMap keeps groups in order of first appearance.
                  members = ShareSessionDialog.this.teamEntries.get(queue.getObjectId());
                  if (members == null) {
                     members = new DeviceList();
                     ShareSessionDialog.this.teamEntries.put(queue.getObjectId(), members);
                  }

                  members.add(entry);
               } else if (memberName != null && memberName.length() > 0) {
                  byte[] queueId = new byte[1];
                  queueId[0] = nextQueueId;
                  queue = new QueueEntry(new ByteArray(queueId), ShareSessionDialog.this.getString(R.string.external), QueueType.thinQueueTeam);
                  ShareSessionDialog.this.queueIndex.add(queue);
                  ConferenceRegistry<DeviceEntry> members = new DeviceList();
                  ShareSessionDialog.this.teamEntries.put(queue.getObjectId(), (DeviceList)members);
                  members.add(new LabeledEntry(memberId, memberName, memberInfo));
                  ++nextQueueId;
               }
            }

            ShareSessionDialog dialog = ShareSessionDialog.this;
            // The adapter gets the same lifecycle, the list view and the freshly built
            // collections.
            dialog.presenter = new ParticipantAdapter(dialog.activity, ShareSessionDialog.this.subscriptions, ShareSessionDialog.this.memberList, ShareSessionDialog.this.queueIndex, ShareSessionDialog.this.teamEntries);
            ShareSessionDialog.this.presenter.selectionEvents.subscribe(ShareSessionDialog.this.subscriptions, new ValueCallback<DeviceEntry>() {
               @Override
               public void onValue(DeviceEntry selected) {
                  // Dismiss first, then clear, so no later response or selection reaches this
                  // fragment after a pick.
                  ShareSessionDialog.this.dismiss();
                  ShareSessionDialog.this.subscriptions.clear();
               }
            });
         }
      });
      // Any share-state change whose new value is not 1 shows an error fragment and dismisses this
      // dialog; the value 1 leaves it open.
      this.session.getHostModel().sessionShare.changeNotifier.subscribe(this.subscriptions, new PairCallback<Integer, Integer>() {
         @Override
         public void onPair(Integer previous, Integer current) {
            if (current.intValue() != 1) {
               (new SessionActivity.ErrorDialogFragment()).show(ShareSessionDialog.this.getFragmentManager(), "active_dialog");
               ShareSessionDialog.this.dismiss();
            }

         }
      });
      // Sent after both listeners are registered, so the response has a subscriber when it
      // arrives.
      this.activity.getServer().getAccountRequests().requestShareTargets(this.session.getSessionId());
      return builder.create();
   }
}
