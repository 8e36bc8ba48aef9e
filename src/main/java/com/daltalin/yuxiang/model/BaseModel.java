/*
 * Sends a blocking HTTP GET or POST to `url` through the `client` a subclass supplies, stores the
 * HTTP code in `Code` and an outcome constant in `curStatus`, and passes a 200 response body to
 * DoThingByStr. DoThingByStr parses the JSON envelope into `status`, `message` and `data`, and
 * subclasses override it to read more out of `data`. Callers set `url`, plus `postParams` for
 * POST, call getRequest or postRequest, and then read `curStatus` and the parsed fields. cancel()
 * aborts whichever request object was last created. The class also keeps a list of BaseDataNode
 * items with index-tolerant add, get and remove helpers.
 */
package com.daltalin.yuxiang.model;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.data.BaseDataNode;
import com.daltalin.yuxiang.utils.LogUtils;
import com.daltalin.yuxiang.utils.StringUtils;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;

/** 数据获取基类，使用http请求方式向指定服务器请求数据，如果都是Json数据，使用getRequest/postRequest就好。
 * 如果要获取htmlpage或者图片或多媒体文件，则只能再构建特别的Model
 * 
 */
public class BaseModel {
	
	/****网络请求标识信息  */
	public String url;//请求url,必须,构建model时赋值
	/**
	 * Nothing in this class creates it. If a subclass leaves it null, execute throws a
	 * NullPointerException inside the try, and curStatus ends as HTTP_STATUS_FINISH_SYSTEMERROR.
	 */
	public HttpClient client;//客户端,必须,构建model时赋值,在继承类中查看
	public String tag="BaseModel";//调试用的，可以不用
	
	/****服务器反馈的标识信息 */
	private String MULTIPART_FORM_DATA = "multipart/form-data";
	/**
	 * Code is the raw HTTP status of the last response. `status` is the JSON "status" field, which
	 * starts at 1 and goes back to 1 on an empty body; subclasses treat 0 as success.
	 */
	public int Code;
	public int status=1;
	public String message="";
	public String data;
	
	/**** 以下可以根据需要重置  */
	/**是否调试 */
	public boolean isDebug=true;
	//默认状态
	public static final int HTTP_STATUS_FIRST=0;
	//请求进行中
	public static final int HTTP_STATUS_RUNNING=1;
	//请求错误状态
	public static final int HTTP_STATUS_FINISH_HTTPERROR=2;
	public static final int HTTP_STATUS_FINISH_SYSTEMERROR=3;
	//请求超时状态
	public static final int HTTP_STATUS_FINISH_TIMEOUT=4;
	//请求成功状态
	public static final int HTTP_STATUS_FINISH_SUCCESS=5;
	//请求取消状态
	public static final int HTTP_STATUS_FINISH_CANCEL=6;
	//url错误状态
	public static final int HTTP_STATUS_FINISH_URLERROR=7;
	//请求ok
	public static final int HTTP_STATUS_OK=200;
	/**获取的数据类型 */
	private List<BaseDataNode> datas=new ArrayList<BaseDataNode>();
	//当前状态
	public int curStatus=HTTP_STATUS_FIRST;
	//用户错误号
	public static final int USER_ERROR=8;
	

	
	/**** 请求方式与请求参数 */
	//等待执行状态
	public void initRequest()
	{	
		// getRequest and postRequest never set RUNNING themselves, so this call is the only way
		// curStatus reaches that value.
		curStatus=HTTP_STATUS_RUNNING;
	}
	
	/**
	 * Only postRequest sends these, URL-encoded as UTF-8, and only when the list is non-empty.
	 * This class never clears it, so entries added before an earlier call are sent again.
	 */
	public List<NameValuePair> postParams=new ArrayList<NameValuePair>();//postRequest的表单参数,如密码,不放进url
	/**
	 * The requests are kept in fields so that cancel() can abort them while execute is still
	 * blocking.
	 */
	private HttpGet httpGet =null;
	private HttpPost httpPost=null;
	int requestType=0;
	
	/**
	 * Builds the request and executes it synchronously, then sets curStatus from the result. Even
	 * a failed request sets curStatus instead of throwing.
	 */
	public void getRequest()
	{
		if(StringUtils.isEmpty(url))
		{
			curStatus=HTTP_STATUS_FINISH_URLERROR;//url 为空
			return ;
		}
		if(isDebug)LogUtils.printWithLogCat("getRequest",url);
		httpGet =new HttpGet(url);
		try{
			HttpResponse res=client.execute(httpGet);
			StatusLine sl=res.getStatusLine();
			Code=sl.getStatusCode();
			Log.e("StatusCode", Code+"");
			// Only 200 counts as success. Any other code, such as 404, sets HTTPERROR and the body
			// is never read.
			if(Code==HTTP_STATUS_OK)
			{
				// This catches an abort from cancel() that arrives during execute.
				if(httpGet.isAborted())
				{
					curStatus=HTTP_STATUS_FINISH_CANCEL;
					return ;
				}
				if(isDebug)
				{
					Header[] ha=res.getAllHeaders();
					
					
					for(int i=0;i<ha.length;i++)
					{
						Header h=ha[i];
						LogUtils.printWithLogCat("HttpGet", "Header names: "+h.getName());
						LogUtils.printWithLogCat("HttpGet", "Header Value: "+h.getValue());
					}
				}
				
				
				// If DoThingByStr throws, for example on a body that is not JSON, the catch below
				// sets SYSTEMERROR and the SUCCESS line is skipped.
				String strResult=EntityUtils.toString(res.getEntity());
				DoThingByStr(strResult);
				curStatus=HTTP_STATUS_FINISH_SUCCESS;//正常完成
			}
			else
			{
				curStatus=HTTP_STATUS_FINISH_HTTPERROR;//请求错误
			}
			if(isDebug)LogUtils.printWithLogCat("http status","status="+sl.getStatusCode());
		}catch(ConnectTimeoutException et)
		{
			curStatus=HTTP_STATUS_FINISH_TIMEOUT;
			Log.e("ConnectTimeoutException","TIMEOUT");
		}catch(SocketTimeoutException se)
		{
			se.printStackTrace();
			curStatus=HTTP_STATUS_FINISH_TIMEOUT;
		}catch(Exception e)
		{
			e.printStackTrace();
			curStatus=HTTP_STATUS_FINISH_SYSTEMERROR;
		}finally
		{
			// The request is aborted after every outcome, including success and the early returns,
			// which releases the connection it holds.
			if(httpGet!=null)
			httpGet.abort();
		}
	}
	/**
	 * Works like getRequest, with two differences: the body may first go to DoThingByIO, and there
	 * is no ConnectTimeoutException branch, so a connect timeout falls to the generic catch and
	 * becomes SYSTEMERROR.
	 */
	public void postRequest()
	{
		try
		{
			if(StringUtils.isEmpty(url))
			{
				curStatus=HTTP_STATUS_FINISH_URLERROR;
				return ;
			}
		
			httpPost=new HttpPost(url);
			if(postParams.size()>0)httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
			if(isDebug)LogUtils.printWithLogCat("postRequest", url);
			HttpResponse res=client.execute(httpPost);
			StatusLine sl=res.getStatusLine();
			Code=sl.getStatusCode();
			if(sl.getStatusCode()==HTTP_STATUS_OK)
			{
				if(httpPost.isAborted())
				{
					curStatus=HTTP_STATUS_FINISH_CANCEL;
					return ;
				}
				
				if(isDebug)
				{
					Header[] ha=res.getAllHeaders();
					
					
					for(int i=0;i<ha.length;i++)
					{
						Header h=ha[i];
						LogUtils.printWithLogCat("HttpPost", "Header names: "+h.getName());
						LogUtils.printWithLogCat("HttpPost", "Header Value: "+h.getValue());
					}
					
					
				}
				
				// DoThingByIO gets the raw stream first. The string parse runs only when it
				// returns false, which the base version always does.
				if(!DoThingByIO(res.getEntity().getContent()))
				{
					String strResult=EntityUtils.toString(res.getEntity());
					DoThingByStr(strResult);
				}
				
				curStatus=HTTP_STATUS_FINISH_SUCCESS;
			}
			else
			{
				curStatus=HTTP_STATUS_FINISH_HTTPERROR;//请求错误
			}
			if(isDebug)LogUtils.printWithLogCat("http status","status="+sl.getStatusCode());
		}catch(SocketTimeoutException se)
		{
			se.printStackTrace();
			curStatus=HTTP_STATUS_FINISH_TIMEOUT;
		}catch(Exception e)
		{
			e.printStackTrace();
			curStatus=HTTP_STATUS_FINISH_SYSTEMERROR;
		}finally
		{
			if(httpPost!=null)
				httpPost.abort();
		}
	}
	
	/** 中断请求  */
	public void cancel()
	{
		if(httpPost!=null)httpPost.abort();
		if(httpGet !=null)httpGet.abort();
	}
	
	public int DatasCount()
	{
		// Guards against a null list, although the field starts non-null and this class never sets
		// it to null.
		return  datas==null?0:datas.size();
	}
	public void AddData(BaseDataNode bmodel)
	{
		if(datas==null)datas=new ArrayList<BaseDataNode>();
		datas.add(bmodel);
		
	}
	public void AddData(BaseDataNode bmodel,int index)
	{
		if(datas==null)
		{
			datas=new ArrayList<BaseDataNode>();
			datas.add(bmodel);
		}else
		{
			// An index past the end appends. For example, with size 3 and index 7 the item lands
			// at position 3. A negative index reaches add(index, ...) and throws
			// IndexOutOfBoundsException.
			if(index>DatasCount()-1)
				datas.add(bmodel);
			else
				datas.add(index, bmodel);
		}
	}
	public BaseDataNode GetData(int index)
	{
		// An index past the end returns null instead of throwing, but a negative index still
		// reaches get and throws.
		return (DatasCount()>0&&DatasCount()>index)?datas.get(index):null;
	}
	/** 清空数据列表  */
	public void ClearData()
	{
		if(datas!=null)
			datas.clear();
	}
	
	public void RemoveData(BaseDataNode bd)
	{
		if(datas!=null)
			datas.remove(bd);
	}
	public void RemoveDataByIndex(int index){
		if(datas!=null&&DatasCount()>0&&DatasCount()>index)
		{
			BaseDataNode bd=datas.get(index);
			datas.remove(index);
			// Unlike RemoveData, this also calls the removed node's ClearData after detaching it.
			bd.ClearData();
		}
			
	}
	/**
	 * 获取数据列表  
	 */
	public List<BaseDataNode> getDataList()
	{
		return datas;
	}
	/** 根据json 构建数据  
	 *@return :boolean 如果字符串为空则返回false
	 */
	public boolean DoThingByStr(String jsonStr)
	{
		// Any JSON that is not an object makes parseObject throw. A missing "status" key yields 0,
		// which subclasses read as success.
		if(jsonStr!=null&&jsonStr.length()>0)
		{
			Log.e("BaseModel:json", jsonStr);
			JSONObject jsonObject=JSON.parseObject(jsonStr);
			status=jsonObject.getIntValue("status");
			message=jsonObject.getString("message");
			data=jsonObject.getString("data");
			return true;
		}
		// An empty body resets only status; message and data keep their values from the previous
		// response.
		status=1;
		return false;
	}
	/**
	 * This is the stream hook for postRequest. Returning true tells postRequest the body is
	 * already handled and skips the string parse.
	 */
	public boolean DoThingByIO(InputStream is)
	{
		return false;
	}
}
