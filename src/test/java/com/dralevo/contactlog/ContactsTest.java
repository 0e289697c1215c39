/*
 * Tests contact lookup, phone-row reading, custom ringtones and contact intents against
 * ContactsProvider, an in-memory provider that setUp registers under the contacts authority before
 * each test. The provider keeps contacts and phone rows as ContentValues and answers queries
 * through select. select tokenizes the selection, evaluates it per row by recursive descent (or,
 * then and, then term) and builds a MatrixCursor from the projection. row and select are public so
 * the media store test reuses them for its own provider.
 */
package com.dralevo.contactlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.dralevo.contactlog.contacts.NbbContactUtils;
import com.dralevo.contactlog.contacts.PhoneAccount;
import com.dralevo.contactlog.contacts.PhoneContentResolver;
import com.dralevo.contactlog.contacts.PhoneLookupAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** A small contacts provider: contacts, their phone rows, and the phone lookup by number. */
    public static class ContactsProvider extends ContentProvider {
        private final List<ContentValues> contacts = new ArrayList<>();
        private final List<ContentValues> phones = new ArrayList<>();

        @Override
        public boolean onCreate() {
            contacts.add(row("_id", 1, "display_name", "Ann"));
            contacts.add(row("_id", 2, "display_name", "Bob"));
            // Ann has the shared number twice (once with spaces) and a custom-labelled one; Bob shares it.
            phones.add(row("contact_id", 1, "display_name", "Ann", "data1", "+1 555 0100", "data2", Phone.TYPE_MOBILE));
            // Differs from the row above only by spaces, so a lookup by either spelling hits both
            // of Ann's rows.
            phones.add(row("contact_id", 1, "display_name", "Ann", "data1", "+15550100", "data2", Phone.TYPE_HOME));
            phones.add(row("contact_id", 1, "display_name", "Ann", "data1", "555 0199", "data2", Phone.TYPE_CUSTOM, "data3", "Studio"));
            phones.add(row("contact_id", 2, "display_name", "Bob", "data1", "+15550100", "data2", Phone.TYPE_WORK));
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone lookups arrive as phone_lookup/<number> and contact reads as contacts or
            // contacts/<id>; everything else, including Phone.CONTENT_URI (data/phones), falls to
            // the phone rows.
            List<String> path = uri.getPathSegments();
            if (path.get(0).equals("phone_lookup")) {
                List<ContentValues> hits = new ArrayList<>();
                for (ContentValues p : phones) {
                    // Spaces are stripped on both sides before comparing, so "+1 555 0100" and
                    // "+15550100" each match three rows: Ann's two and Bob's one.
                    if (p.getAsString("data1").replace(" ", "").equals(path.get(1).replace(" ", ""))) {
                        ContentValues hit = new ContentValues(p);
                        // Each hit also gets the PhoneLookup names _id, number and type, copied
                        // from contact_id, data1 and data2.
                        hit.putAll(row("_id", p.get("contact_id"), "number", p.get("data1"), "type", p.get("data2")));
                        hits.add(hit);
                    }
                }
                return select(hits, projection, null, null, null);
            }
            if (path.get(0).equals("contacts")) {
                // An id in the path becomes the selection "_id = 2", tokenized as _id, =, 2 and
                // compared with the stored string "2"; the caller's selection and args are then
                // ignored.
                return select(contacts, projection, path.size() > 1 ? "_id = " + path.get(1) : selection, args, null);
            }
            return select(phones, projection, selection, args, null);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Stores a copy of the values whatever the URI, then notifies Phone.CONTENT_URI so
            // observers of phone data see the change.
            phones.add(new ContentValues(values));
            getContext().getContentResolver().notifyChange(Phone.CONTENT_URI, null);
            return uri;
        }

        /**
         * Only the ringtone is written, into the contact at index id-1, since contacts are kept in
         * id order; an id outside 1..2 makes List.get throw. A null ringtone stores null, which
         * reads back as no ringtone, and one row is always reported.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Like Android's, it takes only the contact options (here the ringtone) from the values.
            contacts.get(Integer.parseInt(uri.getLastPathSegment()) - 1).put(Phone.CUSTOM_RINGTONE, values.getAsString(Phone.CUSTOM_RINGTONE));
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public String getType(Uri uri) { return null; }
    }

    /**
     * Takes alternating keys and values and stores each value as its String.valueOf text so select
     * can compare strings: row("_id", 1) gives _id "1", and Phone.TYPE_MOBILE is stored as "2".
     * Keys must be Strings and the count even.
     */
    public static ContentValues row(Object... keysAndValues) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) row.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        return row;
    }

    /** Rows matching the library's selections (=, like, AND, OR, parentheses), sorted by "col DESC" if asked. */
    public static Cursor select(List<ContentValues> rows, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> tokens = new ArrayList<>();
        // Splits the selection into single ( ) = ? characters and runs of other non-space text:
        // "(a = ? OR b like ?)" gives (, a, =, ?, OR, b, like, ?, ). A null selection yields no
        // tokens, so every row matches.
        Matcher m = Pattern.compile("[()=?]|[^\\s()=?]+").matcher(selection == null ? "" : selection);
        while (m.find()) tokens.add(m.group());
        List<ContentValues> hits = new ArrayList<>();
        for (ContentValues row : rows) {
            if (tokens.isEmpty() || or(row, new ArrayDeque<>(tokens), new ArrayDeque<>(Arrays.asList(args == null ? new String[0] : args)))) hits.add(row);
        }
        // Only a "column DESC" order is honoured, comparing the column as a number, largest first;
        // any other order keeps insertion order.
        if (sortOrder != null && sortOrder.endsWith(" DESC")) {
            String column = sortOrder.split(" ")[0];
            hits.sort((a, b) -> Long.compare(b.getAsLong(column), a.getAsLong(column)));
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : hits) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < values.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * Evaluates one AND chain, then consumes each following OR and adds the next chain. The poll
     * in the condition only consumes the token, and |= does not short-circuit, so every chain
     * reads its tokens and ? args even when the result is already true, keeping later placeholders
     * matched to their args.
     */
    private static boolean or(ContentValues row, Deque<String> tokens, Deque<String> args) {
        boolean v = and(row, tokens, args);
        while ("OR".equalsIgnoreCase(tokens.peek()) && tokens.poll() != null) v |= and(row, tokens, args);
        return v;
    }

    /**
     * Same shape as or, one level down: &= still evaluates the right term after a false so tokens
     * and args stay in step.
     */
    private static boolean and(ContentValues row, Deque<String> tokens, Deque<String> args) {
        boolean v = term(row, tokens, args);
        while ("AND".equalsIgnoreCase(tokens.peek()) && tokens.poll() != null) v &= term(row, tokens, args);
        return v;
    }

    private static boolean term(ContentValues row, Deque<String> tokens, Deque<String> args) {
        if (tokens.peek().equals("(") && tokens.poll() != null) {
            boolean v = or(row, tokens, args);
            tokens.poll();
            return v;
        }
        // Outside a parenthesized group, reads column, operator and value in that order; a column
        // the row lacks gives null, which no value equals.
        String have = row.getAsString(tokens.poll());
        // "like" is taken as case-insensitive equality with no wildcard matching; any other
        // operator token means exact equality.
        boolean like = tokens.poll().equalsIgnoreCase("like");
        String want = tokens.poll();
        want = want.equals("?") ? args.poll() : want;
        return like ? want.equalsIgnoreCase(have) : want.equals(have);
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a provider freshly seeded by onCreate, so a ringtone set in one test is
        // unset in the next.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    private static List<Long> ids(PhoneLookupAccount[] accounts) {
        List<Long> ids = new ArrayList<>();
        for (PhoneLookupAccount a : accounts) ids.add(a.getContactId());
        return ids;
    }

    /**
     * Uses the callback form of the lookup, records whether the callback ran on the main thread,
     * and idles Robolectric's paused main looper every 10 ms for up to 20 s until a result
     * arrives; with none, got.get(0) throws.
     */
    private static PhoneLookupAccount[] lookupAsync(Application app, String number, List<Boolean> onMain) throws Exception {
        List<PhoneLookupAccount[]> got = new CopyOnWriteArrayList<>();
        NbbContactUtils.lookupContactNumbers(app, number, accounts -> {
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
            got.add(accounts);
        });
        for (long end = System.currentTimeMillis() + 20000; got.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got.get(0);
    }

    @Test
    public void lookupKeepsOneEntryPerContactAndNeedsReadContacts() throws Exception {
        // Three phone rows match, but only ids 1 and 2 come back: one entry per contact, in
        // first-hit order.
        PhoneLookupAccount[] found = NbbContactUtils.lookupContactNumbers(app, "+1 555 0100");
        assertEquals(List.of(1L, 2L), ids(found));
        assertEquals("Bob", found[1].getName());
        List<Boolean> onMain = new CopyOnWriteArrayList<>();
        assertEquals(List.of(1L, 2L), ids(lookupAsync(app, "+15550100", onMain)));

        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        // With READ_CONTACTS denied, both lookups give empty arrays and the phone reader gives
        // null rather than throwing.
        assertEquals(0, NbbContactUtils.lookupContactNumbers(app, "+15550100").length);
        assertEquals(0, lookupAsync(app, "+15550100", onMain).length);
        assertNull(new PhoneContentResolver(app, 1L).getContent());
        assertEquals(List.of(true, true), onMain);
    }

    @Test
    public void phoneRowsDropWhitespaceDuplicatesGiveLabelsAndFollowChanges() {
        // Of contact 1's three rows, the two that differ only by spaces collapse to the first
        // (Mobile), and the custom one reports its label.
        List<PhoneAccount> phones = new PhoneContentResolver(app, 1L).getContent();
        assertEquals(2, phones.size());
        assertEquals("+1 555 0100", phones.get(0).getNumber());
        assertEquals("Mobile", phones.get(0).getType());
        assertEquals("555 0199", phones.get(1).getNumber());
        assertEquals("Studio", phones.get(1).getType());

        PhoneContentResolver resolver = new PhoneContentResolver(app, 2L);
        List<List<PhoneAccount>> changes = new ArrayList<>();
        resolver.setOnContentChangedListener(changes::add);
        // An insert then notifies Phone.CONTENT_URI; the main looper must be idled before the
        // listener gets the re-read list, with the new number after Bob's at index 1.
        resolver.observe();
        ContentValues row = row("contact_id", 2, Phone.NUMBER, "555 0177", Phone.TYPE, Phone.TYPE_WORK);
        app.getContentResolver().insert(Phone.CONTENT_URI, row);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.size());
        assertEquals("555 0177", changes.get(0).get(1).getNumber());

        // After detach a further insert no longer reaches the listener, so the count stays at one.
        resolver.detach();
        row.put(Phone.NUMBER, "555 0178");
        app.getContentResolver().insert(Phone.CONTENT_URI, row);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.size());
    }

    @Test
    public void customRingtoneIsReadUpdatedAndDeleted() {
        assertTrue(NbbContactUtils.contactExist(app, 1));
        assertFalse(NbbContactUtils.contactExist(app, 9));
        NbbContactUtils.ContactUriNameRingtone ann = NbbContactUtils.getContactUriNameCustomRingtoneFromId(app, 1);
        assertEquals("Ann", ann.displayName);
        assertNull(ann.customRingtoneUri);

        Uri tone = Uri.parse("content://media/external/audio/media/7");
        NbbContactUtils.updateCustomRingtoneByContactId(app, 1, tone);
        // Contact 9 does not exist; the call returns without error and leaves other contacts
        // unchanged, as contact 2 shows.
        NbbContactUtils.updateCustomRingtoneByContactId(app, 9, tone);
        assertEquals(tone, NbbContactUtils.getContactUriNameCustomRingtoneFromId(app, 1).customRingtoneUri);
        assertNull(NbbContactUtils.getContactUriNameCustomRingtoneFromId(app, 2).customRingtoneUri);

        NbbContactUtils.deleteCustomRingtoneByContactId(app, 1);
        assertNull(NbbContactUtils.getContactUriNameCustomRingtoneFromId(app, 1).customRingtoneUri);
    }

    @Test
    public void contactIntentsOpenTheContactsAppOrReportThatNoneCan() {
        // The callers are screens: started from an application context the intents would need a new task.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowApplication shadow = shadowOf(app);
        NbbContactUtils.openContact(screen, 1);
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1"), shadow.getNextStartedActivity().getData());
        // Parentheses, space and dash are dropped: "(555) 010-0" becomes smsto:5550100.
        NbbContactUtils.smsNumber(screen, "(555) 010-0");
        assertEquals(Uri.parse("smsto:5550100"), shadow.getNextStartedActivity().getData());
        // Returns true when an activity was started, with the number in the Insert.PHONE extra.
        assertTrue(NbbContactUtils.addContact(screen, "5550100"));
        assertEquals("5550100", shadow.getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // From here Robolectric throws ActivityNotFoundException for intents no activity resolves;
        // addContact then returns false, and editContact starts nothing and does not throw.
        shadow.checkActivities(true);
        assertFalse(NbbContactUtils.addContact(screen, "5550100"));
        NbbContactUtils.editContact(screen, 1);
        assertNull(shadow.getNextStartedActivity());
    }
}
