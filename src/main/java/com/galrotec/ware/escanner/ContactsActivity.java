/*
 * Lists the phone's contacts by display name and turns a tapped contact into a QR code request.
 * onCreate gets the name-to-number map from getContacts, which also stores it in mAllContacts,
 * then sorts the names and binds them to the list. The click listener looks up the tapped name in
 * that stored map, so getContacts must have run before any click is handled. The name and number
 * are joined and passed to QRCodePreviewActivity under Utils.TEXT_INPUT.
 */
package com.galrotec.ware.escanner;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.galrotec.ware.escanner.Helpers.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ContactsActivity extends AppCompatActivity {

    ListView contactsList;
    private Map<String, String> mAllContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        contactsList = (ListView) findViewById(R.id.contactsList);

        try {
            // The array is sized to the key count so that toArray fills it in place. getContacts
            // runs on both this line and the next, and the map from the second run is the one left
            // in mAllContacts.
            String[] sortedContacts = new String[getContacts().keySet().size()];
            sortedContacts = getContacts().keySet().toArray(sortedContacts);
            // Natural String order is case-sensitive, so "bob" sorts after "Zed".
            Arrays.sort(sortedContacts);

            ArrayAdapter<String> listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sortedContacts);
            contactsList.setAdapter(listAdapter);
        } catch (Exception ex) {
            // On failure the list is left without an adapter and shows nothing.
            Log.e(Utils.ERROR_TAG, ex.toString());
        }

        contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedContactName = (String) contactsList.getItemAtPosition(position);

                // Find the phone number for the corresponding contact from the stored list
                String phoneNumber = null;
                // Only the first matching key is used; a name missing from the map leaves
                // phoneNumber null.
                for (String key : mAllContacts.keySet()) {
                    if (key.equals(selectedContactName)) {
                        phoneNumber = mAllContacts.get(key);
                        break;
                    }
                }

                if (selectedContactName != null && phoneNumber != null) {
                    // For "Ann" with "555 123" the QR text becomes "Ann\n555 123".
                    String inputText = selectedContactName + "\n" + phoneNumber;
                    Intent intent = new Intent(ContactsActivity.this, QRCodePreviewActivity.class);
                    intent.putExtra(Utils.TEXT_INPUT, inputText);
                    startActivity(intent);
                } else {
                    Toast.makeText(ContactsActivity.this, "Unexpected error! Please try again.", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Retrieve the contacts on the phone
     * @return a name-phone number pairs of the contacts present on the phone
     */
    private Map<String, String> getContacts() {
        Map<String, String> allContacts = new HashMap<String, String>();

        //get the phone number
        try {
            // Null projection, selection and sort order return every phone row with all its
            // columns.
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    null,
                    null, null);

            while (phones.moveToNext()) {
                String name = phones.getString(phones.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String primaryPhoneNumber = phones.getString(phones.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER));

                // Each row is one phone number, so a contact with several numbers keeps only the
                // last one read, and contacts sharing a display name collapse into one entry.
                allContacts.put(name, primaryPhoneNumber);
            }
            phones.close();
        } catch (Exception ex) {
            Log.e(Utils.ERROR_TAG, ex.toString());
        }

        // Kept in a field so the click listener can map the tapped name back to its number.
        mAllContacts = allContacts;
        return allContacts;
    }
}
