package com.dallavex.android.builder;

import com.dallavex.android.api.DepartmentDetail;

import org.json.JSONObject;

public class DepartmentDetailBuilder extends BaseBuilder<DepartmentDetail> {

    @Override
    protected DepartmentDetail onBuild(JSONObject jsonObject) {
        DepartmentDetail department = new DepartmentDetail();
        // The same object is passed down, because department fields sit at the top level beside
        // "photos" and "share".
        department.setDepartment(BuilderUnit.build(DepartmentBuilder.class, jsonObject));
        department.setPhotos(BuilderUnit.build(PhotoBuilder.class, jsonObject.optJSONArray("photos")));
        department.setShare(BuilderUnit.build(ShareBuilder.class, jsonObject.optJSONObject("share")));
        return department;
    }
}
