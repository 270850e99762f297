/*
 * Turns one department JSON object into a Department, copying text and contact fields and reading
 * coordinates from the lat and lng keys.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Department;

import org.json.JSONObject;

public class DepartmentBuilder extends BaseBuilder<Department> {

    @Override
    protected Department onBuild(JSONObject jsonObject) {
        Department department = new Department();
        department.setId(jsonObject.optInt("id"));
        department.setName(jsonObject.optString("name"));
        department.setDescription(jsonObject.optString("description"));
        department.setCover(jsonObject.optString("cover"));
        department.setLeader(jsonObject.optString("leader"));
        department.setPhone(jsonObject.optString("phone"));
        department.setAddress(jsonObject.optString("address"));
        // optDouble yields NaN, not 0, when lat or lng is missing or not numeric.
        department.setLatitude(jsonObject.optDouble("lat"));
        department.setLongitude(jsonObject.optDouble("lng"));
        return department;
    }
}
