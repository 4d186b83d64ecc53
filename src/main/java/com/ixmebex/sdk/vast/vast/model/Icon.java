/*
 * Mutable holder for one icon's attributes within the VAST model; each private field has a plain
 * getter and setter with no validation, conversion or defaults, so callers fill and read it
 * freely.
 */
package com.ixmebex.sdk.vast.vast.model;

import java.sql.Time;

public class Icon {
    private String apiFramework;
    /**
     * Stored as java.sql.Time, a time-of-day type rather than an interval, and neither setter here
     * converts or checks the value.
     */
    private Time duration;
    /**
     * Boxed Integer, so null marks an absent attribute instead of defaulting to zero like an int
     * would.
     */
    private Integer height;
    private Time offset;
    private String program;
    private Integer width;
    /**
     * Kept as raw text; positions are not parsed or range-checked here.
     */
    private String xPosition;
    private String yPosition;

    public String getApiFramework() {
        return this.apiFramework;
    }

    public Time getDuration() {
        return this.duration;
    }

    public Integer getHeight() {
        return this.height;
    }

    public Time getOffset() {
        return this.offset;
    }

    public String getProgram() {
        return this.program;
    }

    public Integer getWidth() {
        return this.width;
    }

    public String getxPosition() {
        return this.xPosition;
    }

    public String getyPosition() {
        return this.yPosition;
    }

    public void setApiFramework(String apiFramework) {
        this.apiFramework = apiFramework;
    }

    public void setDuration(Time duration) {
        this.duration = duration;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setOffset(Time offset) {
        this.offset = offset;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setxPosition(String xPosition) {
        this.xPosition = xPosition;
    }

    public void setyPosition(String yPosition) {
        this.yPosition = yPosition;
    }
}
