/*
 * Stores one wall's details as a database row: id, name, background path, owner, like and install
 * counts, sharing and connection flags. SQLObject maps the @Column getters.
 */
package com.zaldefen.livewall.client.graphics;

import com.zaldefen.livewall.common.WallInfo;

import org.jboss.capedwarf.common.sql.Column;
import org.jboss.capedwarf.common.sql.SQLObject;

@SuppressWarnings({"UnusedDeclaration"})
public class LocalWall extends SQLObject {

    // Wrapper types let any column stay null until set.
    private Boolean isPublic;
    private Long wallId;
    private String name;
    private String path;
    private Long likes;
    private Long ownerId;
    private Long installs;
    private String ownerName;
    private Boolean isLoadedFromServer;
    private Boolean isSelected;
    private Boolean isConnected;
    private String sharedWith;

    // A new wall starts with the repository's default background.
    public LocalWall () {
        setPath(WallItemsRepository.DEFAULT_BACKGROUND_PATH);
    }

    public LocalWall(WallInfo info) {
    }


    // Only the getters carry @Column; the setters are plain.
    @Column
    public String getSharedWith() {
        return sharedWith;
    }

    public void setSharedWith(String sharedWith) {
        this.sharedWith = sharedWith;
    }

    @Column
    public Boolean getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(Boolean isConnected) {
        this.isConnected = isConnected;
    }

    // The getter and setter names differ from the field name isSelected.
    @Column
    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    @Column
    public Boolean getIsLoadedFromServer() {
        return isLoadedFromServer;
    }

    public void setIsLoadedFromServer(Boolean isLoadedFromServer) {
        this.isLoadedFromServer = isLoadedFromServer;
    }

    @Column
    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    @Column
    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    @Column
    public Long getLikes() {
        return likes;
    }

    public void setLikes(Long likes) {
        this.likes = likes;
    }

    @Column
    public Long getInstalls() {
        return installs;
    }

    public void setInstalls(Long installs) {
        this.installs = installs;
    }

    @Column
    public Long getWallId() {
        return wallId;
    }

    public void setWallId(Long wallId) {
        this.wallId = wallId;
    }

    @Column
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Column
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Unlike the other Boolean getters, this one never returns null; unset means false.
    @Column
    public Boolean getIsPublic() {
        return isPublic == null ? false : isPublic;
    }

    public void setIsPublic(Boolean isPublic) {
        this.isPublic = isPublic;
    }

    @Override
    public String toString() {
        return "LocalWall id = " + getWallId() + ", path = " + getPath();
    }
}
