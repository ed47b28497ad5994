/*
 * Holds one node of a file tree, which is a folder, file or link told apart by type, with its
 * metadata and links up to its parent and down to its children. Identity rests on UUID alone:
 * equals and hashCode read only that field, so two nodes with different names but the same UUID
 * are equal in sets and maps. withEmptyChild gives a node ready to take children, and
 * buildRootUUID gives a fixed id for the root.
 */
package org.dratalia.mobile.moodle_resources.model;

import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

/**
 * Modelo que representa un posible archivo o carpeta, usado
 * por el servicio de recursos de Moodle.
 */
public class ResourceFile {
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_FILE = 10;
    public static final int TYPE_LINK = 11;

    private String name;
    private String path;
    private String id;
    private String tag;
    private Long date;
    private Long size;
    /**
     * Defaults to 0, which is TYPE_FOLDER, so isFolder counts a node whose type is never set as a
     * folder.
     */
    private int type;
    private String UUID;

    private ResourceFile parent;
    private List<ResourceFile> child;

    public static String buildRootUUID(){
        // A name-based UUID from a constant string, so every call returns the same value.
        return java.util.UUID.nameUUIDFromBytes("rf_root_directory".getBytes()).toString();
    }

    public static ResourceFile withEmptyChild(){
        // Only child is set here, to an empty LinkedList; with the public constructor child stays
        // null.
        return new ResourceFile(new LinkedList<ResourceFile>());
    }

    public ResourceFile(){

    }

    private ResourceFile(@NonNull List<ResourceFile> child) {
        this.child = child;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // ResourceFile.
        if (o == null || getClass() != o.getClass()) return false;
        ResourceFile that = (ResourceFile) o;
        return UUID.equals(that.UUID);
    }

    public List<ResourceFile> getChild() {
        return child;
    }

    public Long getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ResourceFile getParent() {
        return parent;
    }

    public String getPath() {
        return path;
    }

    public Long getSize() {
        return size;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public String getUUID() {
        return UUID;
    }

    @Override
    public int hashCode() {
        // Like equals, this reads UUID directly, so UUID must be set before the node goes into a
        // hash-based set or map.
        return UUID.hashCode();
    }

    public boolean isFolder(){
        return type == TYPE_FOLDER;
    }

    public void setChild(List<ResourceFile> child) {
        this.child = child;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(ResourceFile parent) {
        this.parent = parent;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUUID(@NonNull String UUID) {
        this.UUID = UUID;
    }

    @Override
    public String toString(){
        return name + " (" + UUID + ")";
    }
}
