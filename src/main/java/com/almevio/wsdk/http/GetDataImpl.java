/*
 * Sends the SDK's login, role and payment calls to the server and returns the replies as strings.
 * Each business method builds a JSON object from the shared UConstants records and the caller's
 * data, then posts it with doRequest to an endpoint under UConstants.URL_BASE. The reply is read
 * with stream2jobject and passed through Encrypt.decode. Each request is tried twice, with a pause
 * between attempts, and gives null when both attempts fail. One instance is kept in a static field
 * together with the Context it was built with, and the business methods use that Context for
 * device identifiers.
 */
package com.almevio.wsdk.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.almevio.wsdk.Util.Encrypt;
import com.almevio.wsdk.Util.UConstants;
import com.almevio.wsdk.domain.PayInfor;
import com.almevio.wsdk.domain.RoleInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataImpl{
    private static final String TAG = "GetDataImpl";
    /**
     * These are shared across all calls. getInstance replaces them only when either one is null.
     */
    private static GetDataImpl getdataImpl;
    private static Context ctx;
    private GetDataImpl(Context context) {
    	ctx = context;
    }

    public static GetDataImpl getInstance(Context context) {

        // A new instance is built only when none exists yet or the stored context is null.
        // Otherwise the existing instance is returned and the context argument is not used.
        if (getdataImpl == null || ctx == null) {// 避免只有第一次创建时才同步
            getdataImpl = new GetDataImpl(context);
        }
        return getdataImpl;
    }

    
    

	/**
	 * Posts data, passed through Encrypt.encode, as the raw request body and returns the content
	 * stream of the first 200 response; the caller owns that stream. A non-200 reply has its
	 * entity consumed and the loop tries again. Returns null when no client is available or when
	 * both attempts fail.
	 */
	public  InputStream doRequest( String url, String data) {
		
		HttpClient client = NewHttpsClient.getHttpClient();
		if(client!=null){
		
		HttpPost request = new HttpPost(url);
		
		request.setHeader("content-type", "text/html");
		
		HttpResponse response = null;
		
		int j = 0;
		
		Log.e("sdk",  "request url:::" + url);
		Log.e("sdk",  "request data:::" + data);
		// A null data value sends the request with no body.
		if (data != null) {
			data = Encrypt.encode(data);
					request.setEntity(new ByteArrayEntity(data.getBytes()));
		}
		
		// At most two attempts, with a 3-second sleep after each failed one, so a full failure
		// blocks the calling thread for about 6 seconds plus network time.
		while (j < 2) {
			try {
				response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return response.getEntity().getContent();
				}
				EntityUtils.consume(response.getEntity());
			} catch (ClientProtocolException e) {
				Log.e("sdk",  "网络连接异常");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("sdk",  "网络连接异常");
				e.printStackTrace();
			}
			j++;
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e("sdk",  "网络连接异常");
				e.printStackTrace();
			}
		}
		}
		return null;
	}

	
	/**
	 * Follows the same retry and return rules as doRequest, but sends a GET to url with no body.
	 */
	public  InputStream doRequest1( String url) {
		HttpClient client = NewHttpsClient.getHttpClient();
		if(client!=null){
		
		HttpGet request = new HttpGet(url);
		
		request.setHeader("content-type", "text/html");
		
		HttpResponse response = null;
		
		int j = 0;
		
		Log.e("sdk",  "request url:::" + url);

		while (j < 2) {
			try {
				response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return response.getEntity().getContent();
				}
				EntityUtils.consume(response.getEntity());
			} catch (ClientProtocolException e) {
				Log.e("sdk",  "网络连接异常");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("sdk",  "网络连接异常");
				e.printStackTrace();
			}
			j++;
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e("sdk",  "网络连接异常");
				e.printStackTrace();
			}
		}
		}
		return null;
	}
	
	
	/**
	 * Form-posts params as UTF-8 url-encoded pairs under the same two-attempt rule. params must be
	 * non-null, because it is logged before it is used.
	 */
	public InputStream doRequest2(String url, List<NameValuePair> params) {
		HttpClient client = NewHttpsClient.getHttpClient();
		if (client != null) {

			HttpPost request = new HttpPost(url);
			
			request.setHeader("content-type", "application/x-www-form-urlencoded");
			
			HttpResponse response = null;
			
			int j = 0;
			
			Log.e("sdk",  "request url:::" + url);
			Log.e("sdk",  "request data:::" + params.toString());
			// If building the form entity fails, the request is sent without a body.
			try {
				request.setEntity(new UrlEncodedFormEntity(params,
						HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			while (j < 2) {
				try {
					response = client.execute(request);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						return response.getEntity().getContent();
					}
					EntityUtils.consume(response.getEntity());
				} catch (ClientProtocolException e) {
					Log.e("sdk",  "网络连接异常");
					e.printStackTrace();
				} catch (IOException e) {
					Log.e("sdk",  "网络连接异常");
					e.printStackTrace();
				}
				j++;
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Log.e("sdk",  "网络连接异常");
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	
		/**
		 * Gzips a whole byte array in memory through the stream overload below. Returns null
		 * instead of throwing when anything fails.
		 */
		public static byte[] compress(byte[] data) { 
		InputStream is; 
		java.io.ByteArrayOutputStream out ; 
		byte[] output;
		try {
			is = new java.io.ByteArrayInputStream(data);
			out = new java.io.ByteArrayOutputStream(); 
			compress(is,out); 
			output = out.toByteArray();
			out.flush();
			out.close();
			is.close();
			
			return output;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	} 
	/**
	 * Copies in to out through a gzip wrapper in 1 KB chunks. finish writes the gzip trailer, and
	 * close also closes out; in is left open.
	 */
	public static void compress(InputStream in, OutputStream out) throws Exception{ 
		GZIPOutputStream gzout= new GZIPOutputStream(out); 

		int num; 
		byte[] buf=new byte[1024]; 
		while ((num = in.read(buf, 0, buf.length)) != -1) { 

		gzout.write(buf, 0, num); 

		} 
		gzout.finish();
		gzout.close(); 
		
		
	}
	
	/**
	 * Inflates a gzip stream fully into memory, turns the bytes into a String with the platform
	 * default charset, and returns that text passed through Encrypt.decode. Returns null for a
	 * null stream or when reading fails, for example when the data is not gzip.
	 */
	public static String unzip(InputStream compressed){
		try{
			
			
			if(compressed==null){
				Log.e("sdk",  "没有输入流========");
				return null;
			}
				GZIPInputStream gzip= new GZIPInputStream(new BufferedInputStream(compressed));
				Log.e("sdk",  "文件解压成功");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] data = new byte[1024];
				int count;
				while((count = gzip.read(data)) > 0){
					out.write(data, 0, count);
				}
				gzip.close();
				out.close();
				String content=new String(out.toByteArray());
				
			
				Log.e("sdk",  "service back data:" + Encrypt.decode(content));

				return Encrypt.decode(content);
				
				
				
			
		}catch(IOException e){
			
			 Log.e("sdk",  "解压文件异常:" + e.getMessage());
			 e.printStackTrace();
			 return null;
		}
	}


	/**
	 * Returns true only when there is an active network that is connected or connecting and
	 * reports itself available. Any exception, for example a null service, gives false.
	 */
	public static boolean isNetWorkConneted(Context context) {

		ConnectivityManager cm = null;

		try {
			cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isConnectedOrConnecting()) {
				return networkinfo.isAvailable();
			} else {
				return false;

			}
		} catch (Exception e) {

			return false;
		}

	}
	
	
	
	// 登陆验证
		public String WsdkLogin() {


			// Builds the login request from UConstants.getLoginInfo, so init must have run first.
			// Returns "1" on success, the server's string under b on a refusal, and "0" when the
			// decoded reply is empty or null or a JSON error occurs.
			Log.e("sdk", "0");
			String loginresult = "0";
			InputStream is;
			String content;

			JSONObject sub = new JSONObject();
			JSONObject jsn = null;
			

			try {

				Log.e("sdk", "1");
				sub.put("username", UConstants.getLoginInfo().getLoginUser());
				Log.e("sdk", "2");
				sub.put("imeil", UConstants.Imei(ctx));
				Log.e("sdk", "3");
				sub.put("gameid", UConstants.getLoginInfo().getGameid());
				Log.e("sdk", "4");
				sub.put("androidid", UConstants.getandroidId(ctx));
				Log.e("sdk", "5");
				sub.put("age", UConstants.getLoginInfo().getAge());
				Log.e("sdk", "6");
				sub.put("channelname", UConstants.getLoginInfo()
						.getChannelName());
				Log.e("sdk", "7");
				sub.put("os", UConstants.getLoginInfo().getPhoneType());
				Log.e("sdk", "8");
				sub.put("extrasparams", UConstants.getLoginInfo().getExtrasparams());
				Log.e("sdk", "9");
				is = doRequest(UConstants.URL_BASE + "login/index", sub.toString());

				Log.e("sdk", "10");
				// stream2jobject turns a null stream from a failed request into an empty string.
				// The result is decoded before any JSON parsing.
				content = Encrypt.decode(stream2jobject(is));

				Log.e("sdk", content + "111");

				if (content == null || content.equals("")) {

					loginresult = "0";

				} else {
					// When key a holds 1, the object under c must supply logintime, username and
					// token. These are stored in the shared UserInfo, where later role and pay
					// calls read the username.
					jsn = new JSONObject(content);
					if (jsn.getInt("a") == 1) {
						jsn = jsn.getJSONObject("c");

						UConstants.getUserInfo().setLogin_time(
								jsn.getString("logintime"));
		
						UConstants.getUserInfo().setUsername(
								jsn.getString("username"));
						UConstants.getUserInfo().setToken(
								jsn.getString("token"));

						return "1";

					} else {

						return jsn.getString("b");

					}
				}


			} catch (JSONException e) {
				// A missing key or malformed reply ends up here, and the method then returns the
				// initial "0".
				Log.e("wsdk", e.getMessage());
			}

			return loginresult;
		}
		
		

	    // SDK角色上传
		public String WsdkSetRole( RoleInfo roleInfo) {

			// Uploads the role data together with the logged-in username, game id and channel name
			// from UConstants. The reply is decoded and logged but not inspected, and "1" is
			// returned even when building the JSON fails.
			InputStream is;
			String content;

			JSONObject sub = new JSONObject();
			try {


				sub.put("roleid", roleInfo.getRoleId());
				sub.put("serverid", roleInfo.getServerId());
				sub.put("androidid", UConstants.getandroidId(ctx));
				sub.put("servername", roleInfo.getServerName());
				sub.put("rolename", roleInfo.getRoleName());
				sub.put("rolelevel", roleInfo.getRoleLevel());
				sub.put("viplevel", roleInfo.getVipLevel());
				sub.put("partyid", roleInfo.getPartyId());
				sub.put("imeil", UConstants.Imei(ctx));

				sub.put("partyname", roleInfo.getPartyName());
				sub.put("rolegender", roleInfo.getGameRoleGender());
				sub.put("rolepower", roleInfo.getGameRolePower());

				sub.put("professionid", roleInfo.getProfessionId());
				sub.put("profession", roleInfo.getProfession());
				sub.put("friendlist", roleInfo.getFriendlist());

				sub.put("partyroleid", roleInfo.getPartyRoleId());
				sub.put("partyrolename", roleInfo.getPartyRoleName());

				sub.put("rolecdt", roleInfo.getRoleCreateTime());
				sub.put("rolebalance", roleInfo.getGameRoleBalance());

				sub.put("username", UConstants.getUserInfo().getUsername());
				sub.put("gameid", UConstants.getGameInfo().getGameid());
				sub.put("channelname", UConstants.getChannelInfo()
						.getChannelName());

				is = doRequest(UConstants.URL_BASE + "role/index", sub.toString());
				content = Encrypt.decode(stream2jobject(is));

				Log.e("result", content);

			} catch (JSONException e) {
			}

			return "1";

		}
		
		
		
		// 发起游戏支付
		public String WsdkPay(PayInfor payInfor) {

		
			// Sends the order to pay/indexnew and returns the decoded reply text unchanged for the
			// caller to parse. "0" means the reply was empty or null, or the JSON could not be
			// built. Unlike login, os is fixed to "android" here.
			String result = "0";
			InputStream is;
			String content;

			JSONObject sub = new JSONObject();
			try {
				sub.put("roleid", payInfor.getRoleId());
				sub.put("serverid", payInfor.getServerId());
				sub.put("servername", payInfor.getServerName());
				sub.put("rolename", payInfor.getRoleName());
				sub.put("androidid", UConstants.getandroidId(ctx));
				sub.put("rolelevel", payInfor.getUserLevel());
				sub.put("viplevel", payInfor.getVipLevel());
				sub.put("partyname", payInfor.getPartyName());
				sub.put("cporderid", payInfor.getCpOrderID());
				sub.put("amount", payInfor.getAmount());
				sub.put("count", payInfor.getCount());
				sub.put("imeil", UConstants.Imei(ctx));
				sub.put("rolebalance", payInfor.getGameRoleBalance());
				sub.put("extrasparams", payInfor.getExtrasParams());
				sub.put("goodsid", payInfor.getGoodsID());

				sub.put("goodsname", payInfor.getGoodsdesc());

				sub.put("os", "android");
				sub.put("channelname", UConstants.getChannelInfo()
						.getChannelName());
				sub.put("gameid", UConstants.getGameInfo().getGameid());
				sub.put("username", UConstants.getUserInfo().getUsername());

				is = doRequest(UConstants.URL_BASE + "pay/indexnew", sub.toString());

				content = Encrypt.decode(stream2jobject(is));

				Log.e("result", content);

				if (content == null || content.equals("")) {

					result = "0";

				} else {
					return content;
				}

			} catch (JSONException e) {

			}

			return result;
		}
		
		
		
		 /**
		  * Reads the whole stream into a string, decoding each 4 KB chunk with the platform
		  * default charset, then closes the stream. A reply starting with '[' is wrapped so it
		  * parses as an object: "[1,2]" becomes {"jarray":[1,2]}. A null stream or a read error
		  * gives an empty string.
		  */
		 public static String stream2jobject(InputStream ins) {

		    	String str_json = "";
		    	if(ins != null){
		        byte[] buf = new byte[4096];
		        int len = -1;
		        StringBuffer sb=new StringBuffer();
		        try {
		            while((len=ins.read(buf))!=-1){
		                sb.append(new String(buf,0,len));

		            }

		            ins.close();
		            if(sb.length() > 0 && sb.charAt(0) == '['){
		           	 return "{\"jarray\":" + sb.toString() + "}";
		      
		            }else{
		            	   return sb.toString();
		            }
		            
		        } catch (IOException e) {
		            e.printStackTrace();
		            try { ins.close(); } catch (IOException ignored) { }
		        }
			}
		        return str_json;
		    }

		 
		
}
