package com.application.liangketuya.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a course's plan: a catalog (isCatalog "1") or a lesson under the catalog whose
 * planId is its parentId. A lesson with trailersFlag "1" may be tried before the course is bought.
 */
public class CoursePlan {
    private String planId;
    private String parentId;
    private String isCatalog;
    private String planName;
    private String materialsType;
    private String materialsUrl;
    private String materialsPic;
    private String trailersFlag;
    private List<CoursePlan> childList = new ArrayList<>();

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getIsCatalog() {
        return isCatalog;
    }

    public void setIsCatalog(String isCatalog) {
        this.isCatalog = isCatalog;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getMaterialsType() {
        return materialsType;
    }

    public String getMaterialsUrl() {
        return materialsUrl;
    }

    public String getMaterialsPic() {
        return materialsPic;
    }

    public String getTrailersFlag() {
        return trailersFlag;
    }

    public List<CoursePlan> getChildList() {
        return childList;
    }
}
