/*
 * Holds one replay sample in four public float fields that can be read directly or through getters
 * and setters; both routes touch the same field, and neither checks values.
 */
package com.renneno.tap.tap.goose.premium.json;

public class JReplayPoint {
    public float rot;
    public float st;
    public float x;
    public float y;

    //getters / setters

    public float getRot() {
        return rot;
    }

    public float getSt() {
        return st;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setRot(float rot) {
        this.rot = rot;
    }

    public void setSt(float st) {
        this.st = st;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
