/*
 * Sends a profile update as a POST, with the name, avatar, gender and bio from the setters nested
 * under a "user" object, and hands the server response unparsed to the listener's onSuccess.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Response;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserRequest extends BaseRequest<UpdateUserRequest.OnFinishedListener> {
	public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
		public void onSuccess(Response response);
	}
	
	private String mName;
	private String mAvatar;
	private String mGender;
	private String mBio;
	
	public UpdateUserRequest() {
		super(ApiType.UPDATE_USER, HttpManager.POST);
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public void setAvatar(String avatar) {
		mAvatar = avatar;
	}
	
	public void setGender(String gender) {
		mGender = gender;
	}
	
	public void setBio(String bio) {
		mBio = bio;
	}

	/**
	 * Fields never set stay null and put drops a key whose value is null, so only the profile
	 * values that were set appear in the body.
	 */
	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		
		JSONObject jsonUser = new JSONObject();
		jsonUser.put("name", mName);
		jsonUser.put("avatar", mAvatar);
		jsonUser.put("gender", mGender);
		jsonUser.put("bio", mBio);
		
		jsonObject.put("user", jsonUser);
		
		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		mListener.onSuccess(response);
	}
}
