/*
 * Serves one file, or a byte range of it, as the HTTP response to a peer's request. run checks the
 * file info, fills in the range, passes the request, the response and this object to
 * HttpTransferHelper.postForFileTransfer, and maps the outcome to a task state. The helper reports
 * progress through onUpdate, which stores the position in fileOffset, and asks isCancelWrite
 * whether to stop.
 */
package com.qq.wifi_transfer.wt.task;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.http.HTTPStatus;
import org.slf4j.LoggerFactory;

/**
 * 文件发送工作类.
 */
public final class SendFileTask extends TransferTask implements HttpTransferHelper.OnWriteDataListener{
    private HTTPRequest request;
    private long rangeStart = 0;
    private long rangeEnd = 0;
	/**
	 * 构造
	 * @param request http请求
	 * @param rangeStart 数据起始位置
	 * @param rangeEnd 数据结束位置
	 */
    public SendFileTask(HTTPRequest request,long rangeStart, long rangeEnd) {
    	this.request = request;
    	this.rangeStart = rangeStart;
    	this.rangeEnd = rangeEnd;
    }
    
    @Override
    public void run() {

    	setState(257);

		// The file info is not set by the constructor; if it is missing, run ends with error code
		// 513 and state 259.
		if (this.getFileInfo() == null) {
			// 发送失败.
			setErrorCode(513);
			setState(259);

		} else {

			HTTPResponse response = new HTTPResponse();
			
				response.setStatusCode(HTTPStatus.OK);

        
			// An empty file is answered with a bare 200 response and reported at position 0.
			if(this.getFileInfo().fileSize==0)
			{
				setState(258);
				request.post(response);
				setState(260);

				this.onUpdate(0);
			}
			else
			{
			String path = this.getFileInfo().filePath;

			File file = new File(path);

			try {
				setState(258);
				// Initial offset
				if (this.rangeStart > 0) { //存在断点续传
					// An open-ended range runs to the last byte: for a 1000-byte file and
					// rangeStart 400 it becomes 400-999.
					if (this.rangeEnd <= 0) //未设置结束字节
					{
						this.rangeEnd = file.length()-1;
					}
					
					HttpTransferHelper.setRange(request, this.rangeStart, this.rangeEnd);
					LoggerFactory.getLogger("SendFileTask").info("rang:" + HttpTransferHelper.getRangeFirstPosition(request) + "-" + HttpTransferHelper.getRangeLastPosition(request));
				}
		
				// The content length is the whole file; rangeStart, rangeEnd and the partial flag
				// are passed to the helper separately.
				response.setContentLength(file.length());

				// Read file and send
				LoggerFactory.getLogger("SendFileTask").info("send:"+file.getAbsolutePath());

				response.setContentInputStream(new FileInputStream(file));
				// Progress is reported through onUpdate, and writing stops once isCancelWrite
				// returns true.
				boolean result = HttpTransferHelper.postForFileTransfer(request, response, this, this.rangeStart > 0,this.rangeStart,this.rangeEnd);
				if (!result) {
					// 发送失败.
					LoggerFactory.getLogger("SendFileTask").info("post file fail or cancel.");
				}

				if (this.isCancelled()) {
					setState(262);
					LoggerFactory.getLogger("SendFileTask").info("task cancel.");
					return ;
				}
				setState(260);
 
			} catch (FileNotFoundException e) {
						// 文件未找到
						setErrorCode(514);

						setState(259);
						LoggerFactory.getLogger("SendFileTask").warn(Log.getStackTraceString(e));
					}

			 
					catch (Exception e) {

						LoggerFactory.getLogger("SendFileTask").warn(Log.getStackTraceString(e));
				setState(259);
			} 
			finally {

				LoggerFactory.getLogger("SendFileTask").info("task state="+getState());
			}
			
			// Reached only for a non-empty file, after the state is set; a cancelled transfer
			// skips it through the return above.
			super.run();
			
			}
		}
	}	
    
	@Override
	public void onUpdate(long currentPos) {
		this.getFileInfo().fileOffset=currentPos;
		notifyListeners(1001);
        
	}
	
	@Override
	public boolean isCancelWrite() {
		return this.isCancelled();
	}
	  
}
