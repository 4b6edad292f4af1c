package com.application.liangketuya.entity;

import java.io.Serializable;

/**
 * A course as the course screen receives it. buyFlag is "1" once the user has bought it, "0"
 * before.
 */
public class CourseDetail implements Serializable {
    private String buyFlag;
    private String courseName;
    private String price;

    public String getBuyFlag() {
        return buyFlag;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getPrice() {
        return price;
    }
}
