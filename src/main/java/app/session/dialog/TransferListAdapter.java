/*
 * Expandable list adapter for transfer targets, with one group for queues and one for reps. A
 * group whose object id bytes equal "queues" draws its children from the queue registry, any other
 * group from the rep registry. Clicking a child marks it selected so only that child's transfer
 * button is visible; pressing the button asks the server to transfer the session to that target
 * and then fires selectedSignal.
 */
package app.session.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.client.rpc.AccountRequests;
import app.conference.Conference;
import app.conference.ConferenceRegistry;
import app.session.model.ThinSession;
import app.util.events.ValueNotifier;
import app.util.events.Listener3;
import app.util.events.Lifecycle;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.ui.lists.ExpandableSelectAdapter;
import com.lantarex.android.ui.lists.ListItemView;
import com.lantarex.android.ui.lists.SubItemButtonView;
import com.lantarex.thinrep.android.R;

import java.util.Arrays;

public class TransferListAdapter extends ExpandableSelectAdapter<Conference> {
   private ThinSession session;
   private AccountRequests sessionService;
   private ConferenceRegistry<Conference> queues;
   private ConferenceRegistry<Conference> reps;
   private Conference selectedItem;
   /**
    * Fired with the target right after transferSession is called from a child's button.
    */
   public ValueNotifier<Conference> selectedSignal = new ValueNotifier<>();

   public TransferListAdapter(RepActivity activity, Lifecycle lifecycle, ExpandableListView listView, ThinSession session, ConferenceRegistry<Conference> groups, ConferenceRegistry<Conference> queues, ConferenceRegistry<Conference> reps) {
      super(activity, listView);
      this.session = session;
      this.sessionService = activity.getServer().getAccountRequests();
      this.queues = queues;
      this.reps = reps;
      // Tied to the caller's lifecycle, so child clicks stop changing the selection once that
      // lifecycle is cleared.
      this.childClickCallbacks.subscribe(lifecycle, new Listener3<View, Integer, Integer>() {
         @Override
         public void onEvent(View view, Integer groupPosition, Integer childPosition) {
            Conference child = (Conference)TransferListAdapter.this.getChild(groupPosition, childPosition);
            TransferListAdapter.this.setSelected(child);
         }
      });
      this.addItems(groups.getAll());
   }

   /**
    * notifyDataSetChanged makes the list redraw its rows so button visibility is recomputed;
    * passing null hides every button.
    */
   public void setSelected(Conference item) {
      this.selectedItem = item;
      this.notifyDataSetChanged();
   }

   @Override
   public Object getChild(int groupPosition, int childPosition) {
      // The group id tells the queues group from the reps group.
      ConferenceRegistry<Conference> registry;
      // "queues".getBytes() uses the platform default charset, the same call the dialog uses to
      // build the group id.
      if (Arrays.equals(((Conference)this.getGroup(groupPosition)).getObjectId().getBytes(), "queues".getBytes())) {
         registry = this.queues;
      } else {
         registry = this.reps;
      }

      // The registry is copied to an array on every call and indexed by position, so children
      // follow getAll() order and childPosition must be below getChildrenCount.
      return registry.getAll().toArray()[childPosition];
   }

   @Override
   public int getChildrenCount(int groupPosition) {
      return Arrays.equals(((Conference)this.getGroup(groupPosition)).getObjectId().getBytes(), "queues".getBytes()) ? this.queues.size() : this.reps.size();
   }

   @Override
   public View createGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      Conference group = (Conference)this.getGroup(groupPosition);
      ListItemView itemView;
      if (convertView == null) {
         // A recycled view is reused by swapping in the new group instead of building a new row.
         itemView = new ListItemView<>(this.context, group);
      } else {
         itemView = (ListItemView)convertView;
         itemView.setItem(group);
      }

      return itemView;
   }

   @Override
   public View createChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      Conference child = (Conference)this.getChild(groupPosition, childPosition);
      SubItemButtonView itemView;
      if (convertView == null) {
         Context itemContext = this.context;
         // The button handler is built only with a new row; a recycled row keeps the one it was
         // created with.
         itemView = new SubItemButtonView<Conference>(itemContext, child, itemContext.getString(R.string.transfer)) {
            @Override
            public void onButtonClick(View view, Conference target) {
               TransferListAdapter.this.sessionService.transferSession(TransferListAdapter.this.session.getSessionId(), target.getObjectId());
               TransferListAdapter.this.selectedSignal.fire(target);
            }
         };
      } else {
         itemView = (SubItemButtonView)convertView;
         itemView.setItem(child);
      }

      Conference selected = this.selectedItem;
      if (selected != null && selected.hasSameId(child)) {
         // 0 is View.VISIBLE and 4 is View.INVISIBLE, so unselected rows hide the button but keep
         // its space.
         itemView.getButton().setVisibility(0);
      } else {
         itemView.getButton().setVisibility(4);
      }

      return itemView;
   }

   @Override
   public long getChildId(int groupPosition, int childPosition) {
      // Ids are just positions, so they do not stay stable when the registries change.
      return (long)childPosition;
   }

   @Override
   public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
   }
}
