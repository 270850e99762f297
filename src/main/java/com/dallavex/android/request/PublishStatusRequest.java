/*
 * Publishes a new status made of text and photos through a POST call. The caller supplies the body
 * text and a list of photo attributes, which are nested under a "status" object, and the id of the
 * created status is read from the reply and handed to the listener.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.PhotoAttribute;
import com.dallavex.android.api.Response;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishStatusRequest
        extends BaseRequest<PublishStatusRequest.OnFinishedListener> {

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        public void onSuccess(Response response, int statusId);
    }

    private String mBody;
    /**
     * Must be set before the request is built: onBuildRequest loops over it directly, so it cannot
     * be null, while an empty list yields an empty "photos_attributes" array.
     */
    private List<PhotoAttribute> mPhotoAttributes;

    public PublishStatusRequest() {
        super(ApiType.PUBLISH_STATUS, HttpManager.POST);
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void setPhotoAttributes(List<PhotoAttribute> photoAttributes) {
        mPhotoAttributes = photoAttributes;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonStatus = new JSONObject();
        jsonStatus.put("body", mBody);
        JSONArray jsonPhotoAttributes = new JSONArray();
        // Each photo becomes an object holding only its "image" value; for two photos the array is
        // [{"image": a}, {"image": b}], keeping list order.
        for (int i = 0; i < mPhotoAttributes.size(); i++) {
            PhotoAttribute photoAttribute = mPhotoAttributes.get(i);
            JSONObject jsonPhotoAttribute = new JSONObject();
            jsonPhotoAttribute.put("image", photoAttribute.getImage());
            jsonPhotoAttributes.put(jsonPhotoAttribute);
        }
        jsonStatus.put("photos_attributes", jsonPhotoAttributes);
        // The resulting body is {"status": {"body": text, "photos_attributes": [...]}}, so all
        // fields sit under the "status" key.
        jsonObject.put("status", jsonStatus);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response.getBody());
        // optInt returns 0 when "id" is missing or not numeric, so the listener can receive 0
        // rather than an error.
        int statusId = jsonObject.optInt("id");
        mListener.onSuccess(response, statusId);
    }
}
