/*
 * A mutable row model for the account center. The icon and type are fixed when the row is built,
 * while the name, current marker, bind state, status text and clickability are set afterwards.
 * Until they are set, a row is not current, not bound (bindState 0), not clickable, and has no
 * status text.
 */
package com.ralsatec.global.helper.dialog.model;

/**
 * One row of the account center: a login channel (or the mail and SUID rows) with its icon, the
 * name shown, and its bind state (0 not bound, 1 bound, -1 the last bind failed).
 */
public class RelationItem {
    /**
     * Final along with type, so a row never changes which channel it stands for; only its text and
     * state change.
     */
    private final int icon;
    private String name;
    private final int type;
    private boolean current;
    private int bindState;
    private String stateText;
    private boolean clickable;

    public RelationItem(int icon, String name, int type) {
        this.icon = icon;
        this.name = name;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public int getBindState() {
        return bindState;
    }

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }

    public String getStateText() {
        return stateText;
    }

    public void setStateText(String stateText) {
        this.stateText = stateText;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
