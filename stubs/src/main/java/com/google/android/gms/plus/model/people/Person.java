/* Stand-in for Google Play Services, which can't be had here: only the members this app calls. */
package com.google.android.gms.plus.model.people;

public interface Person {
}
