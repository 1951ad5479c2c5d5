/*
 * Base class for network events that send HTTP GET requests to an API, verify or payment host. On
 * success it returns the response body as a string; on failure it reports the event to
 * ConnectionService and returns CONNECTION_ERROR. Subclasses implement post() and call one of the
 * three request methods, and the two list-based ones first turn name/value pairs into a query
 * string with genURL or genPaypalURL. All three share the per-instance retry counter: each network
 * failure increments it and calls the same method again recursively until it reaches RETRY_MAX. A
 * Handler set on an event is passed down to its single sub-event, so chained events report to the
 * same place.
 */
package tw.dorlenor.com.a259.connection.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;

public abstract class ConnectionEvent {
	public static final String CONNECTION_ERROR = "Error";
	public static final int SUCCESS = 10001;
	public static final int PLEASE_LOGIN_FIRST = 10003;
	public static final int ERROR = 10004;
	/**
	 * Timeouts are in milliseconds and static, so a change applies to the next request of every
	 * event. Each request method copies them into the parameters of its own new client.
	 */
	public static int ConnectionTimeOut = 5000; 
	public static int SocketTimeOut = 5000;
	public static String E402 = "Connection.SocketTimeOut";
	public static String E403 = "Connection.Unknow.Error";
	public static String E404 = "Connection.Error";
	public static String E410 = "ERROR 500";
	public static String SUCCESSFUL = "Connection.successful";
	
	/**
	 * Number of failed attempts after which a request gives up; with retry starting at 0, a
	 * request gets at most three tries.
	 */
	public static final int RETRY_MAX = 3;
	/**
	 * Counts failed attempts across all three request methods on this instance. It is private and
	 * never reset in this class, so once it reaches RETRY_MAX each later call on the same event
	 * returns CONNECTION_ERROR without touching the network.
	 */
	private int retry=0;
	private static boolean isVerify = false;
	
	public void setVerify(boolean isv){ isVerify = isv; }
	
	public abstract void post();
	
	/**
	 * Sends a GET (despite the method name) to the given url and returns the UTF-8 body on status
	 * 200. Any other status reports this event through pushErrorMsg and returns CONNECTION_ERROR
	 * at once, with no retry; 500 is logged as E410 and every other status as E404.
	 */
	public String httpPost(String url){
		String output;
		HttpGet request;  
        HttpClient DClient = new DefaultHttpClient();  
        HttpParams httpParameters = DClient.getParams();  
        
        HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeOut);
        HttpConnectionParams.setSoTimeout(httpParameters,SocketTimeOut); 
        
        // Guard for calls made after the retry budget is already used up, which report the event
        // without building a request.
        if (retry == RETRY_MAX){
        	ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
        	output = CONNECTION_ERROR;
        }else{
        	try {
        		request = new HttpGet(url);
        		
        		YoliBLog.d("yolib : yolib.http.url = "+url);
				HttpResponse rp = DClient.execute(request);
				
				if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK && rp != null) {
					output = (EntityUtils.toString(rp.getEntity(), HTTP.UTF_8));
					
					YoliBLog.d("yolib.http.input= "+output);
					return output;
					
				}else if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_INTERNAL_SERVER_ERROR){
		        	ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
		        	output = CONNECTION_ERROR;
		        	YoliBLog.e(E410);
		        	return output;
		        }else{
		        	ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
		        	output = CONNECTION_ERROR;
		        	YoliBLog.e(E404);
		        	return output;
		        }
				
				 
			} catch (UnknownHostException e) {
	        	 // Host lookup failed, so the attempt is counted and retried by recursion. Trace:
	        	 // retry 0 -> 1, recurse; 1 -> 2, recurse; 2 -> 3, report the event and return
	        	 // CONNECTION_ERROR.
	        	 e.printStackTrace();
	        	 retry++;
	        	 
	        	 if (retry == RETRY_MAX){
	        		ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
	        		output = CONNECTION_ERROR;
	        		YoliBLog.d(E404);
	        	 }else{
	        		// The nested attempt runs inside this catch, so this attempt's client is shut
	        		// down by the finally block only after the nested call has returned.
	        		output = httpPost(url);
	        	 }
	        	 return output;
	        	 
	        }catch (SocketTimeoutException e){
	        	// A read timeout is handled like an unknown host. Both are subclasses of
	        	// IOException, so they have to be caught before the general IOException handler
	        	// below.
	        	retry++;
	        	if (retry == RETRY_MAX){
	        		ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
	        		output = CONNECTION_ERROR;
	        		YoliBLog.e(E402);
	        	}else{
	        		output = httpPost(url);
	        	}
	        	return output;
	        	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Shuts down this call's client on every path, including the early returns above.
				DClient.getConnectionManager().shutdown();
			}
        	
        	// Reached only when one of the last three catch blocks swallowed its exception. It
        	// counts the failure and retries the same way, logging E402 whatever the cause was.
        	retry++;
        	
        	if (retry == RETRY_MAX){
        		ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
        		output = CONNECTION_ERROR;
        		YoliBLog.e(E402);
        	}else{
        		output = httpPost(url);
        	}
        }

		return output;
	}
	
	/**
	 * Same request, status handling and retry flow as httpPost(String), but the url is built from
	 * the pairs against the payment host by genPaypalURL. The context is only passed along on
	 * retries, and a null list leaves the url empty.
	 */
	public String httpPaypalGet(List<NameValuePair> nameValuePairs, Context context){
		String output;
		String url = "";
		HttpGet request;  
        HttpClient DClient = new DefaultHttpClient();  
        HttpParams httpParameters = DClient.getParams();  
        
        HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeOut); 
        HttpConnectionParams.setSoTimeout(httpParameters,SocketTimeOut); 
        
        if (retry == RETRY_MAX){
        	ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
        	output = CONNECTION_ERROR;
        }else{
        	try {
        		if (nameValuePairs != null){
    				url = genPaypalURL(nameValuePairs);
            	}
        		request = new HttpGet(url);
        		
        		YoliBLog.d("yolib : yolib.http.url = "+url);
				HttpResponse rp = DClient.execute(request);
				
				if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK && rp != null) {
					output = (EntityUtils.toString(rp.getEntity(), HTTP.UTF_8));
					
					YoliBLog.d("yolib.http.input= "+output);
					return output;
					
				}else if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_INTERNAL_SERVER_ERROR){
		        	ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
		        	output = CONNECTION_ERROR;
		        	YoliBLog.e(E410);
		        	return output;
		        }else{
		        	ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
		        	output = CONNECTION_ERROR;
		        	YoliBLog.e(E404);
		        	return output;
		        }
				
				 
			} catch (UnknownHostException e) {
	        	 e.printStackTrace();
	        	 retry++;
	        	 
	        	 if (retry == RETRY_MAX){
	        		ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
	        		output = CONNECTION_ERROR;
	        		YoliBLog.d(E404);
	        	 }else{
	        		output = httpPaypalGet(nameValuePairs, context);
	        	 }
	        	 return output;
	        	 
	        }catch (SocketTimeoutException e){
	        	retry++;
	        	if (retry == RETRY_MAX){
	        		ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
	        		output = CONNECTION_ERROR;
	        		YoliBLog.e(E402);
	        	}else{
	        		output = httpPaypalGet(nameValuePairs, context);
	        	}
	        	return output;
	        	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				DClient.getConnectionManager().shutdown();
			}
        	
        	retry++;
        	
        	if (retry == RETRY_MAX){
        		ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
        		output = CONNECTION_ERROR;
        		YoliBLog.e(E402);
        	}else{
        		output = httpPaypalGet(nameValuePairs, context);
        	}
        }

		return output;
	}
	
	/**
	 * Adds device parameters to the caller's pairs, builds the URL with genURL (verify or API
	 * host), sends a GET and retries like httpPost(String).
	 */
	public String httpPost(List<NameValuePair> nameValuePairs, Context context){
		String output;
		String url = "";
		HttpGet request;  
        HttpClient DClient = new DefaultHttpClient(); 
        HttpParams httpParameters = DClient.getParams();  
        
        HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeOut); 
        HttpConnectionParams.setSoTimeout(httpParameters,SocketTimeOut); 
        
        if (retry == RETRY_MAX){
        	ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
        	output = CONNECTION_ERROR;
        }else{
        	try {
        		if (nameValuePairs != null){
            		DisplayMetrics dm = new DisplayMetrics();
            		// Size before the extra pairs are added, kept so they can be removed again
            		// once the URL is built.
            		int base = nameValuePairs.size();
            	    // Reading the screen size needs context to be an Activity. If anything in this
            	    // block throws, the catch adds the same five pairs with a fixed 480x800 size
            	    // instead.
            	    try{
            	    	((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            	    	nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getAPIKey()));
            	    	nameValuePairs.add(new BasicNameValuePair("mobile_type", "android"));
            	    	nameValuePairs.add(new BasicNameValuePair("mobile_imei", Utility.getIMEI(context)));
            	    	nameValuePairs.add(new BasicNameValuePair("mobile_width", Integer.toString(dm.widthPixels)));
            	    	nameValuePairs.add(new BasicNameValuePair("mobile_height", Integer.toString(dm.heightPixels)));
            	    }catch(Exception e){
            	    	nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getAPIKey()));
        	    		nameValuePairs.add(new BasicNameValuePair("mobile_type", "android"));
        	    		nameValuePairs.add(new BasicNameValuePair("mobile_imei", Utility.getIMEI(context)));
        	    		nameValuePairs.add(new BasicNameValuePair("mobile_width", Integer.toString(480)));
        	    		nameValuePairs.add(new BasicNameValuePair("mobile_height", Integer.toString(800)));
            	    }
            		url = genURL(nameValuePairs);
            		// Restores the caller's list. For example, 2 caller pairs give base 2 and size
            		// 7 after the additions, and subList(2, 7).clear() leaves 2. Without this,
            		// each recursive retry would add another five pairs.
            		nameValuePairs.subList(base, nameValuePairs.size()).clear();
            	}
        		request = new HttpGet(url);
        		
        		YoliBLog.d("yolib : yolib.http.url = "+url);
				HttpResponse rp = DClient.execute(request);
				
				if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK && rp != null) {
					output = (EntityUtils.toString(rp.getEntity(), HTTP.UTF_8));
					
					YoliBLog.d("yolib.http.input= "+output);
					return output;
					
				}else if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_INTERNAL_SERVER_ERROR){
		        	ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
		        	output = CONNECTION_ERROR;
		        	YoliBLog.e(E410);
		        	return output;
		        }else{
		        	ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
		        	output = CONNECTION_ERROR;
		        	YoliBLog.e(E404);
		        	return output;
		        }
				
				 
			} catch (UnknownHostException e) {
	        	 e.printStackTrace();
	        	 retry++;
	        	 
	        	 if (retry == RETRY_MAX){
	        		ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
	        		output = CONNECTION_ERROR;
	        		YoliBLog.d(E404);
	        	 }else{
	        		output = httpPost(nameValuePairs, context);
	        	 }
	        	 return output;
	        	 
	        }catch (SocketTimeoutException e){
	        	retry++;
	        	if (retry == RETRY_MAX){
	        		ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
	        		output = CONNECTION_ERROR;
	        		YoliBLog.e(E402);
	        	}else{
	        		output = httpPost(nameValuePairs, context);
	        	}
	        	return output;
	        	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				DClient.getConnectionManager().shutdown();
			}
        	
        	retry++;
        	
        	if (retry == RETRY_MAX){
        		ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
        		output = CONNECTION_ERROR;
        		YoliBLog.e(E402);
        	}else{
        		output = httpPost(nameValuePairs, context);
        	}
        }

		return output;
	}
	
	/**
	 * Handler that events report to; it stays null until setHandler is called.
	 */
	protected Handler mHandler;
	/**
	 * Only one sub-event is kept, and addSubEvent replaces any earlier one.
	 */
	protected ConnectionEvent mSubEvent;
	
	/**
	 * Propagates the handler down the chain, because each sub-event passes it on to its own
	 * sub-event.
	 */
	public void setHandler(Handler mH){
		mHandler = mH;
		if(mSubEvent != null)
			mSubEvent.setHandler(mHandler);
	}
	
	/**
	 * Passes an already set handler to the new sub-event, so the chain shares one handler
	 * whichever of setHandler and addSubEvent is called first.
	 */
	public void addSubEvent(ConnectionEvent event){
		mSubEvent = event;
		if(mHandler != null)
			mSubEvent.setHandler(mHandler);
	}
	
	/**
	 * Builds host + "?k1=v1&k2=v2" from the pairs in list order, appending names and values as
	 * given, without URL encoding. Example: [(a,1),(b,2)] gives "?a=1&b=2", and an empty list
	 * gives just "?".
	 */
	public final String genURL(List<NameValuePair> nameValuePairs){
		StringBuilder sb = new StringBuilder();
		String urlString = "";
		// If the list is null, size() throws here and the exception is only printed, so the result
		// is the host followed by "?".
		try{  
			sb.append("?");
		    for (int i = 0; i < nameValuePairs.size(); ++i) {  
		        String key = nameValuePairs.get(i).getName();  
		        String value = nameValuePairs.get(i).getValue();
		        
		        sb.append(key);
		        sb.append("=");
		        sb.append(value);
		        if (i != nameValuePairs.size() - 1){
		            sb.append("&");
		        }
		    }
		}catch(Exception e){  
		    e.printStackTrace();  
		}
		
		// VerifyEvent and GetVerifyDataEvent go to the verify host; every other subclass goes to
		// the API host.
		if (this instanceof VerifyEvent || this instanceof GetVerifyDataEvent){
			urlString =  Utility.getVerifyHost() + sb.toString();
		} else {
			urlString =  Utility.getAPIHost() + sb.toString();
		}
	 	
	 	return urlString;
	}
	
	/**
	 * Builds the query string exactly as genURL does, but always against the payment host.
	 */
	public final String genPaypalURL(List<NameValuePair> nameValuePairs){
		StringBuilder sb = new StringBuilder();
		try{  
			sb.append("?");
		    for (int i = 0; i < nameValuePairs.size(); ++i) {  
		        String key = nameValuePairs.get(i).getName();  
		        String value = nameValuePairs.get(i).getValue();
		        
		        sb.append(key);
		        sb.append("=");
		        sb.append(value);
		        if (i != nameValuePairs.size() - 1){
		            sb.append("&");
		        }
		    }
		}catch(Exception e){  
		    e.printStackTrace();  
		}
		
	 	String urlString =  Utility.getPaypalHost() + sb.toString();
	 	
	 	return urlString;
	}
}
