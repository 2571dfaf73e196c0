/*
 * Orders contacts by first or last name, chosen at construction, comparing case-insensitively and
 * negating the result for descending order. Before comparing, null names are replaced with empty
 * strings on the contacts themselves, so sorting leaves those fields set to "".
 */
package app.format;

import com.dornera.mainSDK.data.models.contacts.Contact;

import java.util.Comparator;

public class ContactComparator implements Comparator<Contact> {

    private boolean byFirstName;
    private boolean ascending;

    public ContactComparator(boolean byFirstName, boolean ascending) {
        this.byFirstName = byFirstName;
        this.ascending = ascending;
    }

    @Override
    public int compare(Contact lhs, Contact rhs) {
        int ret;
        if (byFirstName) {
            // A null contact on either side compares as equal to the other contact.
            if (lhs != null && rhs != null) {
                if (lhs.getFirstName() == null) {
                    lhs.setFirstName("");
                }
                if (rhs.getFirstName() == null) {
                    rhs.setFirstName("");
                }
                ret = lhs.getFirstName().compareToIgnoreCase(rhs.getFirstName());
            } else {
                ret = 0;
            }
        } else {
            if (lhs != null && rhs != null) {
                if (lhs.getLastName() == null) {
                    lhs.setLastName("");
                }
                if (rhs.getLastName() == null) {
                    rhs.setLastName("");
                }
                ret = lhs.getLastName().compareToIgnoreCase(rhs.getLastName());
            } else {
                ret = 0;
            }
        }
        // Descending order flips the sign: "amy" against "Bob" is negative ascending and positive
        // descending.
        if (!ascending) {
            ret *= -1;
        }
        return ret;
    }
}
