package com.garterel.nimble.storage;

import com.garterel.exuno.logging.ExUnoLogger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

class RestClient
{
	private CloseableHttpClient client = null;
	private String fullHost = "";
	private UsernamePasswordCredentials credentials = null;
	private String token = "";
	private String tokenId = "";
	private String apiVersion = "v1";
	
	RestClient(String host, int port, String userName, String password) throws Exception
	{
		fullHost = "https://" + host + ":" +port;
		credentials = new UsernamePasswordCredentials(userName, password);
		client = setupRestClient();
		
		instantiateApiVersion();
		
		fullHost += "/" + apiVersion;
		
		try
		{
			getToken();
		}
		catch (Exception e)
		{
			// No caller gets this client to close, so its connections are released here.
			client.close();
			throw e;
		}
	}
	
	//creates the get request from the GET string passed in, will close the response for you.
	String makeRequest(String requestString) throws IOException
	{
		ExUnoLogger.debug("Making request " + requestString);
		
		String responseString = "";
		HttpGet getRequest =  new HttpGet(this.fullHost + "/" + requestString);
		getRequest.addHeader("X-Auth-Token", this.token);
		CloseableHttpResponse response = null;

		
		try
		{
			ExUnoLogger.debug("getRequest is " + getRequest.toString());
			response = client.execute(getRequest);
			if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK)
			{
				//just log the fact that it wasn't a 200.
				ExUnoLogger.debug("Request " +requestString+" status code " +response.getStatusLine().getStatusCode());
			}	
			else
			{
				//check for entities, return that in a string
				HttpEntity entity = response.getEntity();
				if (entity != null) 
				{
					responseString = EntityUtils.toString(entity);
				}
				else
				{
					//No apparent error, but no response data.
					//just log the fact that it was 200, but no data.
					ExUnoLogger.debug("Request " +requestString+" non entity response");
				}
			}
		}
		catch (Exception e)
		{
			//just log the error.
			ExUnoLogger.warn("Error during request " +requestString+" "+e.getLocalizedMessage());
			ExUnoLogger.debug("Error during request " +requestString+" "+e.getLocalizedMessage(), e);
		}
		finally
		{
			if(response!=null)
			{
				response.close();
			}
		}

		return responseString;
	}
	
	//ends the session and closes the http client
	boolean close()
	{		
		try{
			endSession();
			this.client.close();
			return true;
		}
		catch(IOException e){
			ExUnoLogger.debug(e.getLocalizedMessage(), e);
			return false;
		}
	}

	
	private void endSession()
	{
		try
		{
			HttpDelete apiRequest = new HttpDelete(this.fullHost + "/tokens/"+this.tokenId);
			apiRequest.addHeader("X-Auth-Token", this.token);
			HttpResponse response = this.client.execute(apiRequest);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) 
			{
				ExUnoLogger.warn("Unexpected status code " + response.getStatusLine().getStatusCode() + " when deleting session");
				HttpEntity entity = response.getEntity();
				if(entity != null)
				{
					ExUnoLogger.debug("Unexpected status code " + response.getStatusLine().getStatusCode() + " when deleting session" 
							+". "+EntityUtils.toString(entity));
				}
			}
			else{
				ExUnoLogger.debug("session "+this.tokenId+" successfully deleted.");
			}
		}
		catch (Exception e)
		{
			ExUnoLogger.debug("Error ending session "+e.getLocalizedMessage(), e);
			ExUnoLogger.warn("Error ending session "+e.getLocalizedMessage());
		}
	}
	
	private CloseableHttpClient setupRestClient() throws GeneralSecurityException
	{
		// For good measure get rid of the SSL issues
		SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
		TrustStrategy trustAllStrategy = new TrustStrategy()
		{
			@Override
			public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				return true;
			}
			
		};
		
		//creates the sslcontext that will trust all certs.
		sslContextBuilder.loadTrustMaterial(null, trustAllStrategy);
		
		//creates the socket factory, which will allow all self signed, non CA certs.
		SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContextBuilder.build());

		//create the client.
		return HttpClients.custom().setSSLSocketFactory(sslSocketFactory).build();
	}
	
	private void getToken() throws Exception
	{
		try
		{
			HttpPost tokenRequest = new HttpPost(fullHost + "/tokens");
			// build the login body as JSON so the credentials are escaped properly
			JsonObject loginFields = new JsonObject();
			loginFields.addProperty("password", credentials.getPassword());
			loginFields.addProperty("username", credentials.getUserName());
			JsonObject loginBody = new JsonObject();
			loginBody.add("data", loginFields);
			StringEntity loginData = new StringEntity(loginBody.toString());
			loginData.setContentType("application/json");
			tokenRequest.setEntity(loginData);

			HttpResponse response = client.execute(tokenRequest);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) 
			{
				HttpEntity entity = response.getEntity();
				if (entity != null) 
				{
					String entityString = EntityUtils.toString(entity);
					Gson gson = new Gson();
					Map responseJson = gson.fromJson(entityString, Map.class);
					Map dataMap = (Map)responseJson.get("data"); //get data map
					token = (String)dataMap.get("session_token");
					tokenId = (String)dataMap.get("id");
				}
				else
				{
					throw new RuntimeException("No entity body in response");
				}
			}
			else 
			{
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST || response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED)
				{
					//this is a bad request.
					throw new RuntimeException("Invalid user name or password");
				}
				throw new RuntimeException("Token request returned with status code " + response.getStatusLine().getStatusCode());
			}
		}
		catch(UnsupportedEncodingException e)
		{
			ExUnoLogger.error("Failed to retrieve REST token");
			ExUnoLogger.debug(e.getLocalizedMessage(), e);
		}
		catch(Exception e)
		{
			ExUnoLogger.debug("Error during REST token request" + e.getLocalizedMessage(), e);
			throw e;
		}
	}
	
	private void instantiateApiVersion()
	{
		try
		{
			ExUnoLogger.debug("Getting API version from REST");
			String responseString = makeRequest("versions");
			ExUnoLogger.debug("Response string is " + responseString);
			
			Gson gson = new Gson();
			Map responseJson = gson.fromJson(responseString, Map.class);
			if(responseJson != null && responseJson.containsKey("data"))
			{
				
				ArrayList<Map> arrayData = (ArrayList<Map>)responseJson.get("data"); 
				//if array data is null or empty, or if the first
				//entry does not contain name, then
				//we cannot pull the version from the array
				if(arrayData == null || arrayData.isEmpty() || !arrayData.get(0).containsKey("name"))
				{
					ExUnoLogger.warn("JSON did not contain name key as response to request versions");
				}
				else
				{
					//there was data and object has what we need.
					this.apiVersion = arrayData.get(0).get("name").toString();
					ExUnoLogger.debug("Got API version from rest call: " + this.apiVersion);
				}				
			}
			else
			{
				//missing data value, cannot continue.
				ExUnoLogger.warn("JSON did not contain data key as response to request versions");
			}
		}
		catch (IOException e)
		{
			ExUnoLogger.debug("Could not get version from API request.  Using default version 'v1'");
			this.apiVersion = "v1";
		}
	}
	
	String getApiVersion()
	{
		return this.apiVersion;
	}
	
	
}
