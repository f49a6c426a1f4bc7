// Stand-in for the EaseMob demo's ContactAdapter: a list of contacts, each shown
// (and filtered) by its name in the given layout, whose root is a TextView.
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.easemob.chatuidemo.domain.User;

import java.util.List;

public class ContactAdapter extends ArrayAdapter<User> {

	public ContactAdapter(Context context, int resource, List<User> objects) {
		super(context, resource, objects);
	}
}
