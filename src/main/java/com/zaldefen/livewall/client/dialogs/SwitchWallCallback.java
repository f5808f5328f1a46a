/*
 * Receives the outcome of a wall switch: the list of walls on success, a remote loading failure,
 * or an error when turning a wall public.
 */
package com.zaldefen.livewall.client.dialogs;

import com.zaldefen.livewall.common.WallInfo;

import java.util.List;

public interface SwitchWallCallback {
    public void onLoadRemoteWallsFailed(Throwable throwable);
    public void onSuccess(List<WallInfo> wallInfos);
	public void onTurningToPublicError();

}
