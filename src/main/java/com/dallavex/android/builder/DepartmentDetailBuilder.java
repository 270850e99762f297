/*
 * Assembles a DepartmentDetail from one JSON object that holds the department fields at top level
 * plus a photos array and a share object.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.DepartmentDetail;

import org.json.JSONObject;

public class DepartmentDetailBuilder extends BaseBuilder<DepartmentDetail> {

    @Override
    protected DepartmentDetail onBuild(JSONObject jsonObject) {
        DepartmentDetail departmentDetail = new DepartmentDetail();
        departmentDetail.setDepartment(BuilderUnit.build(DepartmentBuilder.class, jsonObject));
        // A missing photos array gives an empty list, while a missing share object gives a null
        // share.
        departmentDetail.setPhotos(BuilderUnit.build(PhotoBuilder.class, jsonObject.optJSONArray("photos")));
        departmentDetail.setShare(BuilderUnit.build(ShareBuilder.class, jsonObject.optJSONObject("share")));
        return departmentDetail;
    }
}
