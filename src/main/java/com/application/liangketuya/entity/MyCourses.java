package com.application.liangketuya.entity;

import java.io.Serializable;

/**
 * One of the user's bought courses: the order and the course it bought.
 */
public class MyCourses implements Serializable {
    private String orderId;
    private String courseId;

    public String getOrderId() {
        return orderId;
    }

    public String getCourseId() {
        return courseId;
    }
}
