package com.application.liangketuya.entity;

/**
 * An entry of the user's own plan: studyFlag is "1" once it was studied under the order.
 */
public class MyCoursePlan extends CoursePlan {
    private String studyFlag;

    public String getStudyFlag() {
        return studyFlag;
    }
}
