/*
 * Names the kinds of wall message (transformers, wall items, a sound, actions, new content and a
 * ping); ItemMapImpl stores and parses them by name.
 */
package com.zaldefen.livewall.common;

public enum ItemType {
	RotationTransformer, PathTravelTransformer, StraightLineTravelTransformer, TravelTransformer, 
	IconWallItem, FloodFillWallItem, PhotoWallItem, TextWallItem, PathWallItem, SoundItem, 
	ClearAllAction, RemoveItemAction, ReplaceItemAction, UserAddedAction, BackgroundChangedAction,
	NewContent, Ping;
}
