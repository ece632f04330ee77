package com.melletix.k9.activity.setup;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The list in ContactPickerActivity: the stored contacts that have an address, several of which
 * can be checked. Each tap goes to the activity's Callbacks.
 */
public class ContactFragement extends ListFragment {

	public interface Callbacks {
		void onItemSelected(Contact id);
	}

	ArrayList<Contact> contacts = new ArrayList<Contact>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		initialiseData();
	}

	/** Reloads the list from the store. */
	public void initialiseData() {
		DatabaseHelper myDbHelper = new DatabaseHelper(getActivity());
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		myDbHelper.openDataBase();
		ArrayList<Contact> stored = new ArrayList<Contact>();
		myDbHelper.getContactEntries(stored);
		myDbHelper.close();
		contacts.clear();
		ArrayList<String> rows = new ArrayList<String>();
		for (Contact contact : stored) {
			if (contact.email1 != null && contact.email1.trim().length() > 0) {
				contacts.add(contact);
				rows.add((contact.firstName.trim() + " " + contact.lastName.trim()).trim() + "\n" + contact.email1.trim());
			}
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, rows));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((Callbacks) getActivity()).onItemSelected(contacts.get(position));
	}
}
