/*
 * Sends a password change as a POST: the three setters fill fields that onBuildRequest nests under
 * a "user" object as current_password, password and password_confirmation, and onRequestSuccess
 * hands the server response to the listener without parsing it.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Response;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordRequest extends BaseRequest<UpdatePasswordRequest.OnFinishedListener> {
	public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
		public void onSuccess(Response response);
	}
	
	private String mOldPassword;
	private String mNewPassword;
	private String mConfirmPassword;
	
	public UpdatePasswordRequest() {
		super(ApiType.UPDATE_PASSWORD, HttpManager.POST);
	}
	
	public void setOldPassword(String password) {
		mOldPassword = password;
	}
	
	public void setNewPassword(String password) {
		mNewPassword = password;
	}
	
	public void setConfirmPassword(String password) {
		mConfirmPassword = password;
	}

	/**
	 * A setter left uncalled leaves its field null, and org.json's put with a null value drops the
	 * key, so that field is absent from the body rather than sent as null.
	 */
	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		
		JSONObject jsonUser = new JSONObject();
		jsonUser.put("current_password", mOldPassword);
		jsonUser.put("password", mNewPassword);
		jsonUser.put("password_confirmation", mConfirmPassword);
		
		jsonObject.put("user", jsonUser);
		
		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		mListener.onSuccess(response);
	}
}
