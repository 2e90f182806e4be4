/*
 * A member registry that keeps per-role counts in step with its map by adjusting them before
 * handing each add or removal to the base registry. Because the base addAll and clear route
 * through add and removeById, bulk calls keep the counts right too. A member whose role matches
 * none of the three checks is stored but not counted.
 */
package app.conference.chat;

import app.conference.ConferenceRegistry;
import app.util.ByteArray;

public class ChatMemberList extends ConferenceRegistry<ChatMember> {
    private int repCount = 0;
    private int customerCount = 0;
    private int presenterCount = 0;

    public int getCustomerCount() {
        return customerCount;
    }

    @Override
    public ChatMember add(ChatMember conference) {
        // Uncount the previous entry first
        ChatMember previous = getById(conference.getObjectId());
        // Replacing an id moves its count instead of doubling it. For example, if a customer's id
        // is re-added as a rep, customerCount goes from 1 to 0 and repCount from 0 to 1.
        if (previous != null) {
            if (previous.isCustomer()) {
                customerCount -= 1;
            } else if (previous.isRep()) {
                repCount -= 1;
            } else if (previous.isPresenter()) {
                presenterCount -= 1;
            }
        }

        if (conference.isCustomer()) {
            // Add to customers
            customerCount += 1;
        } else if (conference.isRep()) {
            // Add to rep
            repCount += 1;
        } else if (conference.isPresenter()) {
            // Add to presenters
            presenterCount += 1;
        }
        // Counts change before the base add fires addedEvent and changedEvent, so listeners
        // already read the new totals.
        return super.add(conference);
    }

    @Override
    public ChatMember removeById(ByteArray objectId) {
        // Uncount the removed entry
        ChatMember previous = getById(objectId);
        // An unknown id leaves every count unchanged, while the base class still fires
        // removedEvent with null.
        if (previous != null) {
            if (previous.isCustomer()) {
                customerCount -= 1;
            } else if (previous.isRep()) {
                repCount -= 1;
            } else if (previous.isPresenter()) {
                presenterCount -= 1;
            }
        }
        return super.removeById(objectId);
    }
}
