/*
 * Picked media file whose identity is its path alone. Two instances with the same path are equal
 * and hash alike, whatever their time.
 */
package com.dortanor.yuanqiutianxia.ui.video.entity;

public class Media {

    private String path;
    private String time;

    public Media() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        // path must be set before equals or hashCode runs, or they throw NullPointerException.
        return o instanceof Media && path.equals(((Media) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
