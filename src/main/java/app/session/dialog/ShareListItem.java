/*
 * List row for one device entry whose button asks the account requests service to share the held
 * session with that entry's device; the service and session are fixed at construction.
 */
package app.session.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import app.client.rpc.AccountRequests;
import app.session.model.DeviceEntry;
import app.session.model.ThinSession;
import com.lantarex.android.ui.lists.SubItemButtonView;

@SuppressLint({"ViewConstructor"})
public class ShareListItem extends SubItemButtonView<DeviceEntry> {
   private AccountRequests shareService;
   private ThinSession session;

   public ShareListItem(Context context, AccountRequests shareService, ThinSession session, LabeledEntry entry) {
      super(context, entry, entry.getLabel());
      this.shareService = shareService;
      this.session = session;
   }

   @Override
   public void onButtonClick(View view, DeviceEntry entry) {
      // Only the session id and the clicked entry's device id are sent; nothing here dismisses a
      // dialog or changes the row.
      this.shareService.shareSession(this.session.getSessionId(), entry.getDeviceId());
   }

   @Override
   public Button getButton() {
      return (Button)super.getButton();
   }
}
