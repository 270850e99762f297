/*
 * Fetches the users of one department by GET, with the department id formatted into the API type,
 * and hands the built user list to the listener.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Response;
import com.dallavex.android.api.User;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.UserBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetDepartmentMembersRequest extends BaseRequest<GetDepartmentMembersRequest.OnFinishedListener> {

    public GetDepartmentMembersRequest(int departmentId) {
        super(String.format(ApiType.GET_DEPARTMENT_MEMBERS, departmentId), HttpManager.GET);
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // Unlike the paged lists, this body is a bare JSON array with no "page" object; an object
        // body would throw JSONException here.
        JSONArray array = new JSONArray(response.getBody());
        List<User> users = BuilderUnit.build(UserBuilder.class, array);
        mListener.onSuccess(response, users);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response, List<User> users);
    }
}
