/*
 * Six flags, one per side or corner of the car, each read and written through an Italian-named
 * accessor tied to an English field, for example isAnterioreDestra to frontRight.
 * isCarrozzeriaValid reports whether any zone is flagged, and toJSONObject turns the flagged zones
 * into text labels.
 */
package com.lorsalia.whitelabel.carsharing.model;

import java.io.Serializable;

import org.json.JSONArray;

public class ProblemiCarrozzeria implements Serializable {

    private boolean frontLeft;
    private boolean frontRight;
    private boolean leftSide;
    private boolean rightSide;
    private boolean rearLeft;
    private boolean rearRight;

    public boolean isAnterioreDestra(){
        return frontRight;
    }

    public boolean isAnterioreSinistra(){
        return frontLeft;
    }

    /**
     * True once any one flag is set; a fresh object returns false because boolean fields start
     * false.
     */
    public boolean isCarrozzeriaValid(){
        return frontLeft ||
                frontRight ||
                leftSide ||
                rightSide ||
                rearLeft ||
                rearRight;
    }

    public boolean isLateraleDestra(){
        return rightSide;
    }

    public boolean isLateraleSinistra(){
        return leftSide;
    }

    public boolean isPosterioreDestra(){
        return rearRight;
    }

    public boolean isPosterioreSinistra(){
        return rearLeft;
    }

    public void setAnterioreDestra(boolean frontRight) {
        this.frontRight = frontRight;
    }

    public void setAnterioreSinistra(boolean frontLeft) {
        this.frontLeft = frontLeft;
    }

    public void setLateraleDestra(boolean rightSide) {
        this.rightSide = rightSide;
    }

    public void setLateraleSinistra(boolean leftSide) {
        this.leftSide = leftSide;
    }

    public void setPosterioreDestra(boolean rearRight) {
        this.rearRight = rearRight;
    }

    public void setPosterioreSinistra(boolean rearLeft) {
        this.rearLeft = rearLeft;
    }

    /**
     * Returns a JSONArray, not an object, holding a label for each set flag in a fixed order:
     * FRONT_RIGHT, FRONT_LEFT, RIGHT_SIDE, LEFT_SIDE, REAR_RIGHT, REAR_LEFT. With frontLeft and
     * rearRight set, the result is ["FRONT_LEFT","REAR_RIGHT"]; with no flag set, it is empty.
     */
    public JSONArray toJSONObject(){
        JSONArray json = new JSONArray();

        if(isAnterioreDestra())
            json.put("FRONT_RIGHT");

        if(isAnterioreSinistra())
            json.put("FRONT_LEFT");

        if(isLateraleDestra())
            json.put("RIGHT_SIDE");

        if(isLateraleSinistra())
            json.put("LEFT_SIDE");

        if(isPosterioreDestra())
            json.put("REAR_RIGHT");

        if(isPosterioreSinistra())
            json.put("REAR_LEFT");

        return json;
    }

}
