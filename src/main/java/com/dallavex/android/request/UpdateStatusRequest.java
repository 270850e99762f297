/*
 * Builds a POST that edits the status whose id fills the UPDATE_STATUS format, sending its body
 * text and photo list under a "status" object. On success it reads the id from the JSON response
 * and passes it to the listener along with the response. The photo list must be set before the
 * request is built, since onBuildRequest walks it.
 */
package com.dallavex.android.request;

import android.text.TextUtils;

import com.dallavex.android.api.PhotoAttribute;
import com.dallavex.android.api.Response;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStatusRequest extends BaseRequest<UpdateStatusRequest.OnFinishedListener> {
	public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
		public void onSuccess(Response response, int statusId);
	}
	
	private String mBody;
	private List<PhotoAttribute> mPhotoAttributes;
	
	public UpdateStatusRequest(int id) {
		super(String.format(ApiType.UPDATE_STATUS, id), HttpManager.POST);
	}
	
	public void setBody(String body) {
		mBody = body;
	}
	
	public void setPhotoAttributes(List<PhotoAttribute> attributes) {
		mPhotoAttributes = attributes;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonStatus = new JSONObject();
		
		jsonStatus.put("body", mBody);
		
		JSONArray jsonAttributes = new JSONArray();
		// Each photo always sends its image; id and _destroy are added only when the destroy value
		// is non-empty, so an entry without it carries only the image.
		for (int i = 0; i < mPhotoAttributes.size(); i++) {
			PhotoAttribute attribute = mPhotoAttributes.get(i);
			
			JSONObject jsonAttribute = new JSONObject();
			jsonAttribute.put("image", attribute.getImage());
			if (!TextUtils.isEmpty(attribute.getDestroy())) {
				jsonAttribute.put("id", attribute.getId());
				jsonAttribute.put("_destroy", attribute.getDestroy());
			}
			
			jsonAttributes.put(jsonAttribute);
		}
		jsonStatus.put("photos_attributes", jsonAttributes);
		
		jsonObject.put("status", jsonStatus);
		
		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// A response body that is not a JSON object throws JSONException here, before the listener
		// is reached.
		JSONObject jsonObject = new JSONObject(response.getBody());
		
		// optInt returns 0 instead of throwing when "id" is missing or not a number, so the
		// listener then gets 0.
		int statusId = jsonObject.optInt("id");
		
		mListener.onSuccess(response, statusId);
	}
}
