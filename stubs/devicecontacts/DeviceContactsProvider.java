// Stand-in for the device's Contacts provider (authority com.android.contacts), which a JVM run has
// not got: a few seeded contacts held as ContactsContract rows, answering queries on contacts, data,
// data/phones and data/emails with the selections the app uses ("col = ?", "col>0", joined by AND)
// and a one-column sort. Registered by the tests' and the start command's app start (testsupport.AppRun).
package devicecontacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceContactsProvider extends ContentProvider {
    private static final String NAME = "vnd.android.cursor.item/name", PHONE = "vnd.android.cursor.item/phone_v2",
            EMAIL = "vnd.android.cursor.item/email_v2", POSTAL = "vnd.android.cursor.item/postal-address_v2",
            EVENT = "vnd.android.cursor.item/contact_event";
    private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*(=|>)\\s*(\\?|\\S+)\\s*");

    private final List<Map<String, Object>> contacts = new ArrayList<>();
    private final List<Map<String, Object>> data = new ArrayList<>();

    @Override
    public boolean onCreate() {
        contact(1, "Grace Green");
        row(1, NAME, "Grace Green", "Grace", "Green");
        row(1, PHONE, "+1 (555) 010-3001", 2);
        row(1, EMAIL, "grace@mail.example", 1);
        row(1, EVENT, "1985-07-21", 3);
        row(1, POSTAL, "9 Pine Road, Logan", 1, null, "9 Pine Road", null, null, "Logan", "UT", "84321", "US");
        contact(2, "Henry Hall");
        row(2, NAME, "Henry Hall", "Henry", "Hall");
        row(2, PHONE, "555-010-3002", 2);
        row(2, PHONE, "555-010-3003", 1);
        contact(3, "Ivy Irwin");
        row(3, NAME, "Ivy Irwin", "Ivy", "Irwin");
        row(3, EMAIL, "ivy@mail.example", 1);
        return true;
    }

    private void contact(long id, String name) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put(ContactsContract.Contacts._ID, id);
        c.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        c.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 0);
        contacts.add(c);
    }

    /** A data row of the contact: its mime type and data1, data2, ... in order. */
    private void row(long contactId, String mimeType, Object... values) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put(ContactsContract.Data._ID, (long) data.size() + 1);
        r.put(ContactsContract.Data.CONTACT_ID, contactId);
        r.put(ContactsContract.Data.MIMETYPE, mimeType);
        for (Map<String, Object> c : contacts) {
            if (c.get(ContactsContract.Contacts._ID).equals(contactId)) {
                r.put(ContactsContract.Data.DISPLAY_NAME, c.get(ContactsContract.Contacts.DISPLAY_NAME));
                if (mimeType.equals(PHONE)) c.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
            }
        }
        for (int i = 0; i < values.length; i++) r.put("data" + (i + 1), values[i]);
        data.add(r);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        List<Map<String, Object>> rows = new ArrayList<>();
        String kind = path.size() > 1 ? path.get(1) : "";
        if (path.get(0).equals("contacts")) {
            rows.addAll(contacts);
        } else if (path.get(0).equals("data")) {
            for (Map<String, Object> r : data) {
                Object mime = r.get(ContactsContract.Data.MIMETYPE);
                if (kind.isEmpty() || kind.equals("phones") && PHONE.equals(mime) || kind.equals("emails") && EMAIL.equals(mime)) rows.add(r);
            }
        } else {
            // Other paths, such as contacts/<id> or raw_contacts, which the platform provider
            // serves, give null here.
            return null;
        }
        rows.removeIf(r -> !matches(r, selection, selectionArgs));
        if (sortOrder != null && !sortOrder.isBlank()) {
            String column = sortOrder.trim().split("\\s+")[0];
            // Sorts ascending by the text form of the first word only, so DESC is ignored and id
            // 10 comes before 2, unlike SQLite's ORDER BY.
            rows.sort(Comparator.comparing(r -> String.valueOf(r.get(column))));
        }
        String[] columns = projection;
        if (columns == null) {
            List<String> all = new ArrayList<>(Arrays.asList(ContactsContract.Data._ID, ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DISPLAY_NAME));
            // A null projection gives only the seeded columns, far fewer than the full set the
            // platform provider returns.
            if (path.get(0).equals("contacts")) all = new ArrayList<>(contacts.get(0).keySet());
            else for (int i = 1; i <= 15; i++) all.add("data" + i);
            columns = all.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> r : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = r.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null || selection.isBlank()) return true;
        int next = 0;
        for (String term : selection.split("(?i)\\s+AND\\s+")) {
            Matcher m = TERM.matcher(term);
            // Only col = value and col > value terms joined by AND are understood, so OR, LIKE, IN
            // or parentheses throw here, while the platform provider hands them to SQLite.
            if (!m.matches()) throw new IllegalArgumentException("Unsupported selection: " + selection);
            String want = m.group(3).equals("?") ? args[next++] : m.group(3);
            Object have = row.get(m.group(1));
            if (m.group(2).equals(">")) {
                if (have == null || Long.parseLong(String.valueOf(have)) <= Long.parseLong(want)) return false;
            } else if (have == null || !String.valueOf(have).equals(want)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the platform provider names a MIME type for contacts and
        // data URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The contacts stand-in is read-only.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The contacts stand-in is read-only.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The contacts stand-in is read-only.");
    }
}
