/*
 * An id-keyed, named entry with a role string. The three role checks compare that string exactly
 * and case-sensitively, so any other role matches none of them and a null role throws.
 */
package app.conference.chat;

import app.conference.Conference;
import app.util.ByteArray;

public class ChatMember extends Conference {
    private String role;

    public ChatMember(ByteArray objectId, String name, String role) {
        super(objectId, name);
        this.role = role;
    }

    public boolean isCustomer() {
        return getRole().equals("sdcust");
    }

    public boolean isPresenter() {
        return getRole().equals("presenter");
    }

    public boolean isRep() {
        return getRole().equals("rep");
    }

    public String getRole() {
        return role;
    }
}
