/*
 * Builds the list of walls offered when switching walls and keeps the local database in step with
 * the server. switchWall starts a ThumbMaker thread that stores a thumbnail of the current wall.
 * It then either fetches public and private walls through the server proxies, or, when that is not
 * requested or fails, rebuilds WallInfo objects from LocalWall rows in fillWallsFromLocalWalls.
 * After a successful fetch, local rows of the requested kinds are deleted and each fetched wall is
 * written back through updateOrSaveWallLocally. The thumbnail thread is joined before the callback
 * gets the list, and the class also wraps a delayed progress dialog.
 */
package com.zaldefen.livewall.client.dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.db.Database;
import com.zaldefen.livewall.client.db.DatabaseFactory;
import com.zaldefen.livewall.client.graphics.LocalWall;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.graphics.WallPainter;
import com.zaldefen.livewall.client.jobs.Job;
import com.zaldefen.livewall.client.util.ImageUtil;
import com.zaldefen.livewall.client.util.MemoryInspector;
import com.zaldefen.livewall.common.UserInfo;
import com.zaldefen.livewall.common.WallInfo;
import com.zaldefen.livewall.common.WallSearch;
import com.zaldefen.livewall.connect.server.PublicProxy;
import com.zaldefen.livewall.connect.server.ServerProxy;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SwitchWallController {

    /**
     * Progress dialog created with the activity; it is shown and hidden only through
     * showWaitingSign.
     */
    TransparentProgressDialog progress;


    public SwitchWallController(Activity ctx) {
        progress = new TransparentProgressDialog(ctx);
    }

    /**
     * Showing is delayed by one second, so a wait that ends sooner never puts the dialog on
     * screen; passing false dismisses it and also stops a pending delayed show.
     */
    public void showWaitingSign(boolean show) {
        if (show) {
            progress.showDelayed(1000);
        } else {
            progress.dismiss();
        }
    }

    public void setProgressValue(int progress) {
    }

    public void setProgressText(String text) {
    }

    public void setProgressMax(int max) {
    }

    /**
     * Runs on the calling thread and blocks while the server calls are made and the thumbnail
     * thread finishes. The callback may get onLoadRemoteWallsFailed and then still get onSuccess,
     * with the walls read from the local database.
     */
    public void switchWall(SwitchWallCallback callback, boolean usePublicWalls, boolean usePrivateWalls, boolean loadFromServer) {
        // The thumbnail is rendered alongside the wall loading and is joined before the result is
        // delivered.
        ThumbMaker thumbMaker = new ThumbMaker();
        thumbMaker.start();

        WallApplication appCtx = WallApplication.getAppContext();

        List<WallInfo> publicWalls = new ArrayList<WallInfo>();
        List<WallInfo> privateWalls = new ArrayList<WallInfo>();
        // Stays true unless a server call throws; it is read only when loadFromServer is set.
        boolean loadedFromServer = true;
        if (loadFromServer) {
            try {
                if (usePublicWalls) {
                    PublicProxy srv = appCtx.getPublicProxy();
                    // Public walls come as two pages of up to 30 each, starting at offset 0: the
                    // top walls followed by the latest.
                    publicWalls.addAll(srv.getWalls(WallSearch.top(0, 30)).getWallInfos());
                    publicWalls.addAll(srv.getWalls(WallSearch.latest(0, 30)).getWallInfos());
                }

                if (usePrivateWalls) {
                    ServerProxy srv = appCtx.getServerProxy();
                    privateWalls.addAll(srv.getWalls().getWallInfos());
                }
            } catch (Throwable e) {
                loadedFromServer = false;
                Log.e("Ludus","Walls loading FAILED!",e);
                callback.onLoadRemoteWallsFailed(e);
            }
        }

        List<WallInfo> walls = new LinkedList<WallInfo>();
        // Read before any deletion, so this in-memory list still holds the old rows that
        // updateOrSaveWallLocally copies flags from.
        List<LocalWall> localWalls = getDatabase().getAll(LocalWall.class);

        if (loadFromServer) {
            if (loadedFromServer) {
                // Only rows of the requested kinds are removed, so a public-only refresh leaves
                // private rows in place; removed rows are saved again from the fetched data.
                for (LocalWall localWall : localWalls) {
                    if ((usePublicWalls && localWall.getIsPublic())
                        || (usePrivateWalls && !localWall.getIsPublic())) {
                        getDatabase().delete(localWall);
                    }
                }

                // update walls using public walls
                if (usePublicWalls) {
                    for (WallInfo wallInfo : publicWalls) {
                        updateOrSaveWallLocally(wallInfo, true, localWalls);
                        walls.add(wallInfo);
                    }
                }

                // then private walls
                if (usePrivateWalls) {
                    for (WallInfo wallInfo : privateWalls) {
                        updateOrSaveWallLocally(wallInfo, false, localWalls);
                        walls.add(wallInfo);
                    }
                }
            } else {
                fillWallsFromLocalWalls(walls, localWalls, usePublicWalls, usePrivateWalls, callback);
            }
        } else {
            fillWallsFromLocalWalls(walls, localWalls, usePublicWalls, usePrivateWalls, callback);
        }

        try {
            // An interrupt is ignored, and the result is delivered without waiting further for the
            // thumbnail.
            thumbMaker.join();
        } catch (InterruptedException ignore) {}

        callback.onSuccess(walls);
    }

    /**
     * Turns stored rows into WallInfo objects for the requested kinds.
     */
    private void fillWallsFromLocalWalls(List<WallInfo> walls, List<LocalWall> localWalls,
                                         boolean usePublicWalls, boolean usePrivateWalls,
                                         SwitchWallCallback callback) {
        for (LocalWall localWall : localWalls) {
            if ( localWall != null ) {
                // Rows without a wall id, or with id -1, are skipped.
                if ( localWall.getWallId() != null && localWall.getWallId().longValue() != -1L ) {
                    if ((usePublicWalls && localWall.getIsPublic()) || (usePrivateWalls && !localWall.getIsPublic())) {
                        WallInfo wallInfo = new WallInfo();
                        wallInfo.setName(localWall.getName());
                        wallInfo.setWallId(localWall.getWallId());
                        wallInfo.setConnected(localWall.getIsConnected());
                        String background = localWall.getPath();
                        // A row with no background gets the default path, and that change is saved
                        // back to the database so the next read finds it.
                        if (background == null) {
                            background = WallItemsRepository.DEFAULT_BACKGROUND_PATH;
                            localWall.setPath(background);
                            getDatabase().save(localWall);
                        }
                        wallInfo.setPath(background);
                        wallInfo.setLikes(localWall.getLikes());
                        wallInfo.setInstalls(localWall.getInstalls());
                        wallInfo.setOwnerId(localWall.getOwnerId());
                        wallInfo.setOwnerName(localWall.getOwnerName());
                        String sharedWith = localWall.getSharedWith();


                        // "noone yet" is the placeholder updateOrSaveWallLocally writes when there
                        // are no members, so it yields no member list. Otherwise "Ann, Bob"
                        // becomes two UserInfo entries, named Ann and Bob, with only the name set.
                        if (sharedWith != null && sharedWith.length() != 0
                                && !sharedWith.equals("noone yet")) {
                            List<UserInfo> userInfos = new ArrayList<UserInfo>();
                            String[] names = sharedWith.split(",");
                            for (String name : names) {
                                UserInfo user = new UserInfo();
                                user.setName(name.trim());
                                userInfos.add(user);
                            }

                            wallInfo.setMembers(userInfos);
                        }
                        walls.add(wallInfo);
                    }
                }
            }
        }
    }


    /**
     * Builds a fresh LocalWall from server data and saves it, but only when the wall has an owner
     * id; walls without one are still added to the result but not stored.
     */
    private void updateOrSaveWallLocally(WallInfo wallInfo, boolean isPublic, List<LocalWall> localWalls) {
        LocalWall newWall = new LocalWall();

        newWall.setIsPublic(isPublic);
        newWall.setName(wallInfo.getName());
        newWall.setWallId(wallInfo.getWallId());
        newWall.setInstalls(wallInfo.getInstalls());
        newWall.setLikes(wallInfo.getLikes());
        newWall.setOwnerId(wallInfo.getOwnerId());
        newWall.setIsConnected(wallInfo.isConnected());

        // get all shared with names if any
        List<UserInfo> members = wallInfo.getMembers();
        StringBuffer sb = null;
        // Members whose id matches the owner id are left out, and none are collected when the
        // owner id is null. With members Ann (id 1) and Bob (id 2) and owner 1, the string is
        // "Bob".
        if ( members != null ) {
            sb = new StringBuffer();
            for ( UserInfo member : members ) {
                if ( wallInfo.getOwnerId() != null ) {
                    if ( !wallInfo.getOwnerId().equals(member.getId()) ) {
                        sb.append(member.getName());
                        if ( members.indexOf(member) < members.size() - 1 ) {
                            sb.append(", ");
                        }
                    }
                }
            }
        }
        // Falls back to "noone yet" when there were no members, or when the collected text is
        // blank or the literal "null".
        String membersList = (sb != null && !new String(sb).equals("null") && new String(sb).trim().length() != 0) ?
                new String(sb) : "noone yet";
        newWall.setSharedWith(membersList);


        // carry over the loaded-from-server and selected flags of an existing local copy
        for ( LocalWall localWall : localWalls) {
            if ( localWall.getWallId() != null && localWall.getWallId().equals(newWall.getWallId()) ) {
                newWall.setIsLoadedFromServer(localWall.getIsLoadedFromServer());
                newWall.setSelected(localWall.getSelected());
                // This local owner name is the fallback that is kept if the server lookup below
                // fails.
                newWall.setOwnerName(localWall.getOwnerName());
            }
        }

        if ( wallInfo.getOwnerId() != null ) {
            WallApplication appCtx = WallApplication.getAppContext();
            ServerProxy srv = appCtx.getServerProxy();
            // One server request per owned wall, made on the calling thread. When it fails, the
            // wall is still saved, with the owner name of its local copy.
            try {
                UserInfo userInfo = srv.getUser(wallInfo.getOwnerId());
                newWall.setOwnerName(userInfo.getFullName());
            } catch (Exception e) {
                Log.e("Ludus", "Failed to load the owner of a wall: ", e);
            }
            String background = wallInfo.getPath();
            // A wall without a background gets the default locally at once. A job is also queued
            // to set the same default on the server, added as dependent on the application's
            // ready-status job.
            if (background == null) {
                background = WallItemsRepository.DEFAULT_BACKGROUND_PATH;
                wallInfo.setPath(background);
                // save default background to server
                WallApplication.getAppContext().getQueue()
                        .addDependentJob(new Job() {
                            @Override
                            protected Object execute() {
                                ServerProxy srv = WallApplication.getAppContext().getServerProxy();
                                return srv.changeBackground(wallInfo.getWallId(), WallItemsRepository.DEFAULT_BACKGROUND_PATH);
                            }
                        }, WallApplication.getAppContext().getReadyStatusJob());
            }
            newWall.setPath(background);
            getDatabase().save(newWall);
        }
    }

    /**
     * Each call asks the factory for its instance rather than holding a reference.
     */
    private Database getDatabase() {
        return DatabaseFactory.getInstance();
    }



    /**
     * Creates a new thumbnail
     */
    static class ThumbMaker extends Thread {

        @Override
        public void run() {
            // Saves a thumbnail of the wall currently loaded in the repository under "thumb_scr"
            // plus its id, and renders nothing when memory is low. Exceptions are only logged, so
            // the join in switchWall returns once this ends.
            try {
                WallItemsRepository repo = WallItemsRepository.getInstance();
                Long currentWallId = repo.getWallId();
                if (!MemoryInspector.isRunningLowOnMemory()) {
                    Bitmap bitmap = WallPainter.createWallpaperBitmap();
                    ImageUtil.storeThumbnail("thumb_scr" + currentWallId, bitmap, ImageUtil.getThumbDimensions());
                    // The full-size bitmap is released right after the thumbnail is stored, to
                    // free its memory.
                    bitmap.recycle();
                    // make an attempt to free memory
                    WallApplication.gc();
                }
            } catch (Exception e) {
                Log.e("Ludus", "Failed to create a screen thumbnail: ", e);
            }
        }
    }



}
