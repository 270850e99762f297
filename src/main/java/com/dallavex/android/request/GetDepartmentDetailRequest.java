/*
 * Fetches one department's detail by GET, with the department id formatted into the API type; on
 * success the whole JSON object body is built into a DepartmentDetail and passed to the listener
 * along with the raw response.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.DepartmentDetail;
import com.dallavex.android.api.Response;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.DepartmentDetailBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDepartmentDetailRequest extends BaseRequest<GetDepartmentDetailRequest.OnFinishedListener> {

    public GetDepartmentDetailRequest(int departmentId) {
        // Each department id gives a different API type string, so one instance serves one
        // department.
        super(String.format(ApiType.GET_DEPARTMENT_DETAIL, departmentId), HttpManager.GET);
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject object = new JSONObject(response.getBody());
        DepartmentDetail detail = BuilderUnit.build(DepartmentDetailBuilder.class, object);
        mListener.onSuccess(response, detail);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response, DepartmentDetail detail);
    }
}
