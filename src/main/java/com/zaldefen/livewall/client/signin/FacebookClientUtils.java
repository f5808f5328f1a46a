/*
 * Facebook helpers for wall invitations. getRequestInfo reads an app request by id through the
 * Graph API, parses the wall id and sender name from it and deletes the request, waiting on the
 * network throughout. createAppInvite asks the app's server for an invite link id, and
 * openInviteDialog and openShareDialog turn that id into an app-link URL shown in the SDK's invite
 * or share dialog. Both dialogs first check for a valid Facebook token and, when there is none,
 * only start FBSignInActivity for a result.
 */
package com.zaldefen.livewall.client.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.zaldefen.livewall.client.ServerUtilities;
import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.util.UserInfoParcelable;
import com.zaldefen.livewall.common.StatusInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookClientUtils {

    /**
     * Blocks on two network calls, the read and the delete, so it belongs off the main thread.
     * Returns null when the response has no JSON body, has no data field, or lacks data.wallId or
     * from.name; other exceptions come back wrapped in a RuntimeException.
     */
    public static RequestInfo getRequestInfo(String requestId) {

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                requestId,
                null,
                HttpMethod.GET);

        GraphResponse response = request.executeAndWait();

        RequestInfo requestInfo;

        try {
            JSONObject returnObject = response.getJSONObject();
            FacebookRequestError facebookRequestError = response.getError();

            if (returnObject == null) {
                return null;
            }

            // A missing data field means nothing usable came back; when a Graph error is present,
            // it is logged only here.
            if (returnObject.opt("data") == null) {
                if (facebookRequestError != null) {
                    Log.e("Ludus", "Failed to parse Facebook Request data: " + facebookRequestError);
                }
                return null;
            }

            try {
                // Example: a body with data {"wallId": 42} and from {"name": "X"} yields
                // RequestInfo(42, "X"); if either key is missing, getJSONObject or getLong throws
                // JSONException and null is returned.
                Long wallId = returnObject.getJSONObject("data").getLong("wallId");
                String from = returnObject.getJSONObject("from").getString("name");

                requestInfo = new RequestInfo(wallId, from);

            } catch (JSONException e) {
                Log.e("Ludus", "Failed to parse Facebook Request data: ", e);
                return null;
            }
        } catch (Exception e) {
            // Any failure other than a JSON parse error is rethrown unchecked; the finally block
            // still runs its delete before the exception leaves this method.
            throw new RuntimeException("Ooops", e);
        } finally {
            // Runs on every exit, the null returns and the rethrow included, so each read also
            // tries to delete the request.
            deleteAppInvite(requestId);
        }

        return requestInfo;
    }

    /**
     * Sends a DELETE for the request id and waits for it to finish; a failure stays inside the
     * callback and never reaches the caller.
     */
    private static void deleteAppInvite(String requestId) {

        GraphRequest deleteRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(), requestId, null, HttpMethod.DELETE, new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    // A failed delete is logged, so the request already read is still returned.
                    Log.e("Ludus", "Failed to delete app link on Facebook: " + response.getError());
                }
            }
        });
        deleteRequest.executeAndWait();
    }

    /**
     * Asks the server to create an invite link for the wall and returns its id as a string, for
     * example 1234 gives "1234". wallId must parse as a long, or Long.valueOf throws
     * NumberFormatException. An id of -1 from the server means failure and becomes a
     * RuntimeException carrying the server's status.
     */
    public static String createAppInvite(String wallId) throws JSONException {

        StatusInfo ret = WallApplication.getAppContext().getServerProxy().createInviteAppLink(Long.valueOf(wallId));

        if (ret.getId() == -1){
            throw new RuntimeException("Failed to create AppLink: " + ret.getStatus());
        } else {
            return String.valueOf(ret.getId());
        }
    }

    /**
     * When not logged in, this only starts sign-in with the SIGNIN request code, and the caller
     * must try again after the result. Otherwise the invite link is created off the main thread
     * and the dialog is shown on it, or an error toast when no link came back.
     */
    public static void openInviteDialog(final Activity activity, final Long wallId) {

        if (!FBSignIn.isLoggedIn(WallApplication.getAppContext())) {
            Intent intent = new Intent(activity, FBSignInActivity.class);
            activity.startActivityForResult(intent, FBSignInActivity.SIGNIN);
        } else {
            AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {

                @Override
                protected String doInBackground(Object[] objects) {
                    String inviteId = null;
                    try {
                        // a wall that is not on the server yet is published first, as sharing does
                        Long id = wallId;
                        if (id == -1 && ServerUtilities.publishWallOnServer())
                            id = WallItemsRepository.getInstance().getWallId();
                        // Any exception here, such as the RuntimeException from createAppInvite,
                        // is printed and leaves inviteId null, which onPostExecute turns into an
                        // error toast.
                        inviteId = createAppInvite(id.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return inviteId;
                }

                @Override
                protected void onPostExecute(String inviteId) {
                    if (inviteId == null) {
                        Toast.makeText(WallApplication.getAppContext(), "Error - failed to invite users", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl("https://fb.me/" + inviteId)
                            .setPreviewImageUrl("http://www.luduslive.com/ludus-featured-x.png")
                            .build();

                    AppInviteDialog requestsDialog = new AppInviteDialog(activity);
                    // Callbacks are registered on the application's shared callback manager, not a
                    // per-dialog one, and fire only once an activity result has been forwarded to
                    // that manager.
                    requestsDialog.registerCallback(
                            WallApplication.getAppContext().getFbCallbackManager(),
                            new FacebookCallback<AppInviteDialog.Result>() {
                                @Override
                                public void onSuccess(AppInviteDialog.Result result) {
                                    // A success whose result data has no request id is treated as
                                    // a cancel.
                                    String requestId = result.getData().getString("request");
                                    if (requestId != null) {
                                        Toast.makeText(WallApplication.getAppContext(), "Request sent", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(WallApplication.getAppContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    Toast.makeText(WallApplication.getAppContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    error.printStackTrace();
                                    Toast.makeText(WallApplication.getAppContext(), "Network Error", Toast.LENGTH_SHORT).show();
                                }
                            });
                    requestsDialog.show(content);
                }
            };
            task.execute();
        }
    }

    /**
     * Works like openInviteDialog but shares the invite link as a post and does not publish an
     * unsaved wall first. Invitations for friendList go to the server only after a share that
     * returns a post id.
     */
    public static void openShareDialog(final Activity activity, final List<UserInfoParcelable> friendList, final Long wallId, String wallName) {

        if (!FBSignIn.isLoggedIn(activity)) {
            Intent intent = new Intent(activity, FBSignInActivity.class);
            activity.startActivityForResult(intent, FBSignInActivity.SIGNIN);
        } else {
            AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {

                @Override
                protected String doInBackground(Object[] objects) {
                    String inviteId = null;
                    try {
                        // A null wallId throws here, is caught below, and ends as the error toast.
                        inviteId = createAppInvite(wallId.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return inviteId;
                }

                @Override
                protected void onPostExecute(String inviteId) {
                    if (inviteId == null) {
                        Toast.makeText(WallApplication.getAppContext(), "Error - failed to invite users", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ShareLinkContent shareContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse("https://fb.me/" + inviteId))
                            .setContentDescription("See what I created, and help me improve it.")
                            .setContentTitle("Join my Ludus wall")
                            .build();
                    ShareDialog requestsDialog = new ShareDialog(activity);
                    requestsDialog.registerCallback(
                            WallApplication.getAppContext().getFbCallbackManager(),
                            new FacebookCallback<Sharer.Result>() {
                                @Override
                                public void onSuccess(Sharer.Result result) {
                                    // A null post id counts as a cancel, and then no invitations
                                    // are sent for friendList.
                                    String requestId = result.getPostId();
                                    if (requestId != null) {
                                        ServerUtilities.sendInvitations(activity, friendList);
                                        Toast.makeText(WallApplication.getAppContext(), "Request sent", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(WallApplication.getAppContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    Toast.makeText(WallApplication.getAppContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    error.printStackTrace();
                                    Toast.makeText(WallApplication.getAppContext(), "Network Error", Toast.LENGTH_SHORT).show();
                                }
                            });
                    requestsDialog.show(shareContent);
                }
            };
            task.execute();
        }
    }

    private static List<String> toFbIdList(List<UserInfoParcelable> friendList) {
        List<String> friends = new ArrayList<String>(friendList.size());

        for (UserInfoParcelable friend : friendList) {
            friends.add(String.valueOf(friend.getFbId()));
        }
        return friends;
    }

    private static String join(List<String> friendList) {

        StringBuilder sb = new StringBuilder();
        int i = 0;

        for (String friend : friendList) {
            if (i > 0) sb.append(",");
            sb.append(friend); ++i;
        }

        return sb.toString();
    }

    /**
     * Wall id and sender name that getRequestInfo reads from an app request; both fields are
     * public and can be reassigned.
     */
    public static class RequestInfo {

        public Long wallId;
        public String from;

        RequestInfo(Long wallId, String from) {
            this.wallId = wallId;
            this.from = from;
        }
    }
}
