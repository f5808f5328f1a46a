/*
 * Static helpers built on the Facebook SDK's current access token, plus a diagnostic that logs a
 * digest of each certificate the app is signed with. A token counts as valid only when one exists
 * and has not expired.
 */
package com.zaldefen.livewall.client.signin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FBSignIn {

    private final static String TAG = "LiveWall::Facebook";

    public static boolean isLoggedIn(final Context context) {

        return AccessToken.getCurrentAccessToken() != null &&
                !AccessToken.getCurrentAccessToken().isExpired();
    }

    public static String getValidToken(final Context context) {

        // Returns null when there is no token or it has expired, so callers must handle null.
        return isLoggedIn(context) ? AccessToken.getCurrentAccessToken().getToken() : null;
    }

    public static void printAppSignature(final Context context) {

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    "com.zaldefen.livewall",
                    PackageManager.GET_SIGNATURES);
            // Each certificate is hashed with SHA-1 and logged in Base64; a missing package or
            // algorithm is only logged, and nothing is thrown.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("#############\n#############\n############# KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("FBSignIn",e.getMessage(),e);
        } catch (NoSuchAlgorithmException e) {
            Log.e("FBSignIn",e.getMessage(),e);
        }
    }
}
