/*
 * Plain data node of the category tree, with no logic beyond getters and setters.
 */
package com.zl.ksassist.activity.category;

import java.util.ArrayList;
import java.util.List;

/**
 * One video category: its id, name, parent id (0 at the top) and direct children.
 */
public class CategoryInfo {
    private int categoryId;
    private String name;
    private int pId;
    private boolean hasChildren;
    /**
     * getChildren returns this list itself, so callers build the tree by adding to it; hasChildren
     * is a separate flag that nothing here keeps in step with the list.
     */
    private List<CategoryInfo> children = new ArrayList<>();

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getpId() {
        return pId;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public List<CategoryInfo> getChildren() {
        return children;
    }
}
