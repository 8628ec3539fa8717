/*
 * Holds one task as the back end sends it. There are no setters: Gson fills the fields when
 * getTasks' answer is converted, and the getters only read them.
 */
package com.pelralia.lunarnewpad.bean;

/**
 * A test task of the back end.
 */
public class TaskGetVo {
    private String id;
    private String titleName;
    private int checkType;
    private int dtuType;
    private boolean needMajorMinor;

    public String getId() {
        return id;
    }

    public String getTitleName() {
        return titleName;
    }

    public int getCheckType() {
        return checkType;
    }

    public int getDtuType() {
        return dtuType;
    }

    public boolean getNeedMajorMinor() {
        return needMajorMinor;
    }
}
