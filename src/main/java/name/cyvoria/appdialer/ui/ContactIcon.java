/*
 * Launch icon for a contact result, labelled with the contact's display name. It can hold a chosen
 * phone number and a chosen action.
 */
package name.cyvoria.appdialer.ui;

import java.util.List;

import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.launch.Action;
import name.cyvoria.appdialer.search.contacts.Contact;

public class ContactIcon extends LaunchIcon {

    private String phoneNumber = null;
    private Action action = null;

    public ContactIcon(Contact contact) {
        super(contact);
    }

    @Override
    public final String getLabel() {
        return ((Contact) seed).getDisplayName();
    }

    public final String getPhoneNumber() {
        // With no chosen number, falls back to the contact's first number without storing it.
        // Gives null when the contact has no numbers.
        if (phoneNumber == null) {
            List phones = ((Contact) seed).getPhoneNumbersCopy();
            if (phones.size() > 0) {
                return (String) phones.get(0);
            }

        }
        return phoneNumber;
    }

    public final void setPhoneNumber(String value) {
        phoneNumber = value;
    }

    public final Action getAction() {
        return action == null ? Action.DEFAULT : action;
    }

    public final void setAction(Action value) {
        action = value;
    }

    public static int getActionIconRes(Action action) {
        int ret;
        // Only CALL and SMS have icons; any other value, null included, throws.
        if (action == Action.CALL) {
            ret = R.drawable.ic_action_call;
        } else {
            if (action != Action.SMS) {
                throw new RuntimeException("Couldn\'t find action icon for action " + action);
            }

            ret = R.drawable.ic_action_sms;
        }

        return ret;
    }
}
