/*
 * Builds a ChatConversationView under the app theme before any conference is set, with null for
 * its last two constructor arguments. It turns sending on, types text, and checks that the send
 * button stays disabled.
 */
package com.lantarex.android.ui.chat;

import static org.junit.Assert.assertFalse;

import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.lantarex.thinrep.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat view before a conference is set (no job reaches it: the app sets the conference first). */
@RunWith(RobolectricTestRunner.class)
public class ChatConversationViewTest {
    @Test
    public void typingWithSendingEnabledBeforeAConferenceLeavesSendDisabled() {
        ChatConversationView view = new ChatConversationView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), null, null);
        view.setSendChatEnabled(true);
        ((EditText) view.findViewById(R.id.chat_text_input)).setText("Hello");
        // The send button stays disabled even with text typed and sending switched on.
        assertFalse(view.findViewById(R.id.chat_send_button).isEnabled());
    }
}
