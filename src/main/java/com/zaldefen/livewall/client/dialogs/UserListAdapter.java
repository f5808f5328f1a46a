/*
 * List adapter for picking users, with a checkbox, a name and a profile picture on each row, plus
 * a text filter. All users are kept in users, and setFilter rebuilds filteredUsers, which is what
 * the list shows. It places every selected user first, whatever the filter, followed by the
 * unselected users that match. selectedIndexes holds row positions in filteredUsers and is rebuilt
 * together with selectedUsers on each filter change.
 */
package com.zaldefen.livewall.client.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.util.UserInfoParcelable;
import com.zaldefen.livewall.common.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserListAdapter extends ArrayAdapter<UserInfo> {

    private String filter = "";

    /**
     * Full list held as parcelable copies; it is sorted only when addItems runs.
     */
    private List<UserInfoParcelable> users = new ArrayList<UserInfoParcelable>();
    private ArrayList<UserInfoParcelable> filteredUsers;
    private ArrayList<UserInfoParcelable> selectedUsers;
    private ArrayList<Integer> selectedIndexes;

    /**
     * @param context current context
     * @param users full list of users
     */
    public UserListAdapter(Context context, List<UserInfo> users) {
        // The base adapter's own item list is not used; getCount and getView work from
        // filteredUsers.
        super(context, R.id.label);

        for(UserInfo user : users) {
            UserInfoParcelable parcelable = new UserInfoParcelable(user);
            this.users.add(parcelable);
        }

        selectedUsers = new ArrayList<UserInfoParcelable>();
        selectedIndexes = new ArrayList<Integer>();

        // Starts empty, so the list shows nothing until setFilter or addItems is called.
        filteredUsers = new ArrayList<UserInfoParcelable>();
    }

    @Override
    public int getCount() {
        return filteredUsers.size();
    }

    public ArrayList<UserInfoParcelable> getSelectedUsers() {
        return selectedUsers;
    }


    /**
     * The argument must be an ArrayList of UserInfoParcelable, or the cast fails. After sorting,
     * the current filter is applied again so the new users appear.
     */
    public void addItems(Object users) {
        this.users.addAll((ArrayList<UserInfoParcelable>) users);
        Collections.sort(this.users);
        setFilter(filter);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.user_list_item, null);
        }

        final CheckBox cb = (CheckBox)view.findViewById(R.id.checkbox);
        // Row views are reused, so the checkbox state is reset from selectedIndexes on every bind.
        cb.setChecked(selectedIndexes.contains(position));

        StringBuilder fullName = new StringBuilder();
        // Shown as last name then first name, skipping blank parts: last name "Smith" and name
        // "John" give "Smith John".
        if (filteredUsers.get(position).getLastName() != null
                && filteredUsers.get(position).getLastName().trim().length() > 0) {
            fullName.append(filteredUsers.get(position).getLastName());
        }

        if (filteredUsers.get(position).getName() != null
                && filteredUsers.get(position).getName().trim().length() > 0) {
            if (fullName.length() > 0) {
                fullName.append(' ');
            }
            fullName.append(filteredUsers.get(position).getName());
        }

        TextView label = (TextView)view.findViewById(R.id.label);
        label.setText(new String(fullName));

        ProfilePictureView profilePic = (ProfilePictureView)view.findViewById(R.id.profilepic);

        if (filteredUsers.get(position).getFbId() != null) {
            profilePic.setProfileId(filteredUsers.get(position).getFbId());
        }

        // The listener captures this row's position, which is why it is attached again on every
        // bind.
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb.isChecked()) {
                    UserListAdapter.this.selectedUsers.add(filteredUsers.get(position));
                    selectedIndexes.add(position);
                } else {
                    UserListAdapter.this.selectedUsers.remove(filteredUsers.get(position));
                    if (selectedIndexes.contains(position)) {
                        // indexOf gives a list index, so this removes that entry rather than the
                        // value equal to position.
                        selectedIndexes.remove(selectedIndexes.indexOf(position));
                    }
                }
            }
        });

        return view;
    }

    public void setFilter(String filter) {
        // The lower-cased filter is kept for matchFilter and for the next addItems call.
        this.filter = filter.toLowerCase();

        ArrayList<UserInfoParcelable> nuFiltered = new ArrayList<UserInfoParcelable>();
        ArrayList<UserInfoParcelable> nuSelected = new ArrayList<UserInfoParcelable>();
        ArrayList<UserInfoParcelable> nuUnselected = new ArrayList<UserInfoParcelable>();
        ArrayList<Integer> nuSelectedIndexes = new ArrayList<Integer>();

        boolean selected;
        for(UserInfoParcelable user : users) {
            // Selection is checked by equality against the previous selectedUsers, and selected
            // users bypass the filter.
            selected = selectedUsers.indexOf(user) == -1 ? false : true;

            if (selected) {
                nuFiltered.add(user);
                nuSelected.add(user);
                // Records the row the selected user takes, so the third selected user gets index
                // 2.
                nuSelectedIndexes.add(nuFiltered.size() - 1);
            } else {
                if (matchFilter(user.getFullName())) {
                    nuUnselected.add(user);
                }
            }
        }

        nuFiltered.addAll(nuUnselected);

        filteredUsers = nuFiltered;
        selectedUsers = nuSelected;
        selectedIndexes = nuSelectedIndexes;
    }

    /**
     * An empty filter matches everyone. A filter of one or two characters must start a word, with
     * words split at whitespace, dots and hyphens, while a longer filter may match anywhere. For
     * the name "mary-jo smith", "jo" matches through the word "jo", "ar" does not match, and "ith"
     * matches as a substring.
     */
    private boolean matchFilter(String fullName) {
        if (filter.length() == 0) {
            return true;
        }

        String lowerName = fullName.toLowerCase();
        if ( filter.length() < 3 ) {

            String[] parts = lowerName.split("[\\s\\.-]");

            for(String part : parts) {
                if (part.startsWith(filter)) {
                    return true;
                }
            }

            return false;
        }

        return lowerName.indexOf(filter) == -1 ? false : true;
    }
}
