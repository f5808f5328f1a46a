/*
 * Builds a ContentProvider bound to an Android Context.
 */
package com.zaldefen.livewall.client.content;

import android.content.Context;

public interface ContentProviderFactory {
    ContentProvider create(Context context);
}
