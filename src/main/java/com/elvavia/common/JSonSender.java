/*
 * Posts JSON to a URL with OkHttp and returns the reply, either as a String or, for octet-stream
 * replies, as an open InputStream. Each send method builds a fresh client with timeouts from
 * AppConfig and sends the JSON either as a form field named "request" or as a raw JSON body, as
 * chosen by the constructor. Calls run synchronously on the calling thread. The fields status and
 * mLenghtOfFile are overwritten by every reply, so one instance should handle one request at a
 * time.
 */
package com.elvavia.common;

import com.elvavia.adeliveryappconfig.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class JSonSender {
	
	//OkHTTP
	public static final MediaType JSON= MediaType.parse("application/json; charset=utf-8");
	private OkHttpClient mOkHttpClient;
	/**
	 * Holds the HTTP code of the latest reply handled by processResponse or
	 * convertResponseToString.
	 */
	public int status;
	/**
	 * Set only for octet-stream replies, from the body's content length; OkHttp reports -1 when
	 * the length is unknown.
	 */
	public long mLenghtOfFile;
	/**
	 * True by default: the JSON goes form-encoded in the "request" field. False sends it as a raw
	 * application/json body.
	 */
	private boolean mUseRequestParams=true;

	
	public JSonSender(){
	}

	public JSonSender(boolean useRequestParam){
		this.mUseRequestParams = useRequestParam;
	}


	/**
	 * Only clears the field. sendJsonDownload never calls this, so its client stays referenced
	 * until the next send.
	 */
	public void disConnect() { 
		if(mOkHttpClient != null){
			mOkHttpClient=null;
		}
	}
	
	/**
	 * Uses the read timeout for the connect, write and read phases. Always reads the whole body as
	 * text, even a binary one, then drops the client.
	 */
	public Object sendJson(JSONObject jsonToSend,JsonSenderRequestParams jsonRequest) throws Exception{
			
		/* Configuration OKhttp */
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(AppConfig.getIMRequestReadTimeOut(), TimeUnit.MILLISECONDS);
		builder.writeTimeout(AppConfig.getIMRequestReadTimeOut(), TimeUnit.MILLISECONDS);
		builder.readTimeout(AppConfig.getIMRequestReadTimeOut(), TimeUnit.MILLISECONDS);
		mOkHttpClient = builder.build();

		/* Creation du requestBody pour les requêtes */
		RequestBody body;
		if(mUseRequestParams){
			body = new FormBody.Builder()
			.add("request", jsonToSend.toString())
			.build();
		}else{
			body= RequestBody.create(JSON,jsonToSend.toString());
		}
		/* Creation de la requete*/
		Request request = new Request.Builder()
								.url(jsonRequest.getURL())
								.post(body)
								.build();


		/* Execution de la requête */
		Response response = sendRequest(mOkHttpClient,request);

		/* Recuperation de la réponse */
		Object mResponse = convertResponseToString(response);

		/* Nettoyage */
		disConnect();
		
		return mResponse;
	}
	
	/**
	 * Uses the downloader timeout for all three phases. The reply goes through processResponse, so
	 * a binary reply comes back as an open stream that the caller must read and close.
	 */
	public Object sendJsonDownload(JSONObject jsonToSend,JsonSenderRequestParams jsonRequest) throws Exception{

		Object	mResponse;
		
		/* Configuration OKhttp */
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(AppConfig.getIMRequestDownloaderTimeOut(), TimeUnit.MILLISECONDS);
		builder.writeTimeout(AppConfig.getIMRequestDownloaderTimeOut(), TimeUnit.MILLISECONDS);
		builder.readTimeout(AppConfig.getIMRequestDownloaderTimeOut(), TimeUnit.MILLISECONDS);

		/* Creation du requestBody pour les requêtes */
		RequestBody body;
		if(mUseRequestParams){
			body = new FormBody.Builder()
					   .add("request", jsonToSend.toString())
					   .build();
		}else {
			body = RequestBody.create(JSON, jsonToSend.toString());
		}
		/* Creation de la requete*/
		Request request = new Request.Builder()
								.url(jsonRequest.getURL())
								.post(body)
								.build();
			
			
		mOkHttpClient = builder.build();
		/* Envoi De La requete */
		Response response = sendRequest(mOkHttpClient,request);
			
		mResponse = processResponse(response);
		if(response != null){
			// Repeats the code processResponse already stored.
			status = response.code();
		}
			
		return mResponse;
		
	}
	
	
	/**
	 * The Range header asks for bytes from offset to the end, e.g. offset 1000 sends
	 * "bytes=1000-", so a download can resume. The client lives in a local variable, so disConnect
	 * does not touch it.
	 */
	public Object sendDownload(String url , long offset) throws Exception{
		Object mResponse = null;
		
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(AppConfig.getIMRequestBoxConnectionTimeOut(), TimeUnit.MILLISECONDS);
		builder.writeTimeout(AppConfig.getIMRequestDownloaderTimeOut(), TimeUnit.MILLISECONDS);
		builder.readTimeout(AppConfig.getIMRequestDownloaderTimeOut(), TimeUnit.MILLISECONDS);


			/* Creation de la requete*/
			Request request = new Request.Builder()
									.addHeader("Range", "bytes="+offset+"-")
									.url(url)
									.get()
									.build();
			
			
			OkHttpClient httpClient = builder.build();
			/* Envoi De La requete */
			Response response = sendRequest(httpClient,request);
			
			mResponse = processResponse(response);
			
			return mResponse;
	}
	
	Object processResponse(Response response) throws Exception{
		Object result;
		if(response!=null){
            status = response.code();
			String contentType = response.header("Content-Type");
			
			// Only octet-stream replies return the stream. Any other type, including error pages,
			// is read fully as text. The stream case leaves the body open for the caller.
			if(contentType != null && contentType.contains("application/octet-stream")){
				mLenghtOfFile = response.body().contentLength();
				result = response.body().byteStream();
				
			}else {
				
				result = convertResponseToString(response);
					
			}
		}else{
			// A null response reaches here and yields null.
			result =  convertResponseToString(response);
		}
		
		return result;
	}

	/** Convert Response to String*/
	public Object convertResponseToString(Response response) throws Exception{
		Object retour = null;
		if(response!=null){
            status = response.code();
            retour = convertInputStreamToString(response.body().byteStream());
		}
        return retour;
	}

	/** Method to convert InputStream to String**/
	protected String convertInputStreamToString(InputStream inputStream) throws IOException {
		String line ;
        StringBuilder result = new StringBuilder();
        
        // Decodes with the platform default charset. readLine drops line breaks, so a multi-line
        // reply is joined with no separators.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        
        while((line = reader.readLine()) != null) {
            result.append(line);            
        }
        
        reader.close();
        
        return result.toString();
    }
	
	public long getLenghtOfFile(){
		return mLenghtOfFile;
	}
	
	/**
	 * Blocks until the reply headers arrive or a timeout or IOException ends the call.
	 */
	Response sendRequest(OkHttpClient httpClient, Request request) throws IOException {
		return httpClient.newCall(request).execute();

	}
}
