/*
 * Uploads an image file to a caller-supplied URL with the stored token, delegating entirely to
 * HttpClientUtil; the parsing hook required by AbstractRESTService returns null here since nothing
 * is parsed.
 */
package com.ixnorel.r.service;

import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.BaseModel;
import com.ixnorel.r.utility.HttpClientUtil;

import java.util.List;

import org.apache.http.auth.AuthenticationException;

public class ImageTransmitService extends AbstractRESTService<BaseModel>{

	public static final String CLASS_NAME = "ImageTransmitService";

	public static  int offset = 0;

	public ImageTransmitService(String token) throws GPRException{
		this.token = token;
	}

	@Override
	protected List<? extends BaseModel> getParseJson(String... strArgs)
			throws GPRException {
		return null;
	}


	public  boolean sendImageAsHttpPost(String url, String imageFileWithPath) throws GPRException, AuthenticationException {
		
		// The result is whatever boolean HttpClientUtil reports for the upload.
		return HttpClientUtil.sendImageAsHttpPost(url, imageFileWithPath, token);
	}
}
