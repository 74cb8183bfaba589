/*
 * Downloads one shared file from the sending device over HTTP into a local ".tdl" temp file,
 * resuming from the recorded offset and renaming the temp file to the target path once it is
 * complete. Each pass of run looks up the sender and sends a GET for "/getFile/", with a Range
 * header when part of the file is already stored. It then checks the status and streams the body
 * into the file at fileOffset. Failures go through handleError, which counts consecutive errors in
 * the file info's state field, waits five seconds and looks the sender up again. closeStreams runs
 * after every pass, so each retry opens its own socket and file handle.
 */
package com.qq.wifi_transfer.wt.task;

import android.util.Log;

import com.qq.wifi_transfer.wt.device.DeviceManager;
import com.qq.wifi_transfer.wt.device.ShareFileManager;
import com.qq.wifi_transfer.wt.device.UuidHelper;
import com.qq.wifi_transfer.wt.entity.DeviceInfo;
import com.qq.wifi_transfer.wt.entity.ShareRequest;
import com.qq.wifi_transfer.wt.entity.TransferFileInfo;
import com.qq.wifi_transfer.wt.message.IpMessageConst;
import com.qq.wifi_transfer.wt.network.LocalFileManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Date;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPStatus;
import org.slf4j.LoggerFactory;

/**
 * 文件接收工作类.
 */
public final class ReceiveFileTask extends TransferTask {
    private InputStream inputStream = null;
    private RandomAccessFile randomFile = null;
    private BufferedInputStream bufferedInput = null;
    private Socket socket = null;
    /**
     * The ".tdl" file being written; prepareTempFile sets it on each pass and closeStreams clears
     * it.
     */
    private File tempFile;
    /**
     * True keeps the outer loop running. Setting it false ends the task after the current pass.
     */
    private boolean keepRunning = true;

    public ReceiveFileTask(TransferFileInfo transferFileInfo) {
        setFileInfo(transferFileInfo);
    }

    @Override
    public void run() {
        setState(257);

       
        // Without a current share request there is no host, port or token to request from, so the
        // task ends at once with state 259 and error code 513.
        if (ShareFileManager.getInstance().getCurrentEntity() == null) {
            setState(259);
            setErrorCode(513);
            LoggerFactory.getLogger("ReceiveFileTask").info("receiveFileTask failed.dataPacket null.");
            return;
        }
        // 每次从网络中读取到的实际数据长度
        int byteActuallyRead = 0;
        
        receiveLoop:
        while (true) {
            // The file info's state field doubles as the consecutive-error counter kept by
            // handleError; once it passes 10 the task stops, as it does when keepRunning has been
            // cleared.
            if (getFileInfo().state > 10||!keepRunning) {
                break;
            }
            if (this.isCancelled()) {

                setState(262);
                break;
            }
              setState(261);

            try {
                // Re-checked on every pass because the share request can be cleared while a retry
                // is waiting; when it is gone, the else branch below ends the loop.
                boolean isResumeData = ShareFileManager.getInstance().getCurrentEntity() != null ? true : false;

                if (isResumeData) {
                	// A sender that cannot be found counts as a failed attempt; handleError waits
                	// and then the loop tries again.
                	DeviceInfo entity=queryServerInfo();
                	if(entity==null){
                		handleError(null);
                	} 
                	else{
					// 第一步,通过HTTP请求服务器资源.
					// 1: 请求成功, 0: 停止任务, -1: 出错重试
					int reqResult = 1;
					ShareRequest entityInfo = ShareFileManager.getInstance().getCurrentEntity();
					if (entityInfo == null) {
						reqResult = 0;
					} else {
						HTTPRequest request = new HTTPRequest();
						request.setMethod("GET");
						request.setHeader("token", entityInfo.token);
						request.setHeader("file-uuid", getFileInfo().fileUuid);
						request.setHeader("device-uuid", UuidHelper.toUuid(ShareFileManager.getInstance().getMacAddress()));
						
						IpMessageConst.getInstance();
						String strMediaInfo = getFileInfo().fileUuid;
						
							request.setURI("/getFile/");
						
						// Only a partial file gets a Range header: with fileOffset 1000 and
						// fileSize 5000 the request asks for bytes 1000-4999, which is 4000 bytes.
						// An offset of 0, or one at or past the end, fetches the whole body.
						if (getFileInfo().fileOffset > 0&&getFileInfo().fileOffset < getFileInfo().fileSize) {

							long rangeStart = getFileInfo().fileOffset;
							long rangeEnd = getFileInfo().fileSize-1;
							HttpTransferHelper.setRange(request, rangeStart, rangeEnd);
							String logInfo="rang:"+rangeStart+"-"+rangeEnd+"/"+(rangeEnd-rangeStart+1);
							LoggerFactory.getLogger("ReceiveFileTask").info(logInfo);
						}
						String ip = entityInfo.host;
						int port = entityInfo.port;

						request.setRequestHost(ip);
						request.setRequestPort(port);
						socket = HttpTransferHelper.postAndNotReadInputStream(request, request.getRequestHost(), request.getRequestPort());
						// A read that blocks longer than 5000 ms raises SocketTimeoutException,
						// which the catch below turns into a retry.
						socket.setSoTimeout(5000);
						inputStream = socket.getInputStream();
						bufferedInput = new BufferedInputStream(inputStream);
					 parseResponse(bufferedInput);

					 

					// Only 200 and 206 lead to reading the body; 400 stops the task and any other
					// status is retried.
					if (getStatusCode() != HTTPStatus.OK&&getStatusCode()!= HTTPStatus.PARTIAL_CONTENT) {

						LoggerFactory.getLogger("ReceiveFileTask").info("receiveFileTask failed.http status code="+getStatusCode());
						
						if (getStatusCode() == HTTPStatus.BAD_REQUEST) {
							reqResult = 0;
						}else{
							reqResult = -1;
						}
					}
					
					}

                	if (this.isCancelled()) {

                      setState(262);
                      break;
                   }
					
						switch (reqResult) {
						case 0: {
							if (getFileInfo().fileOffset < getFileInfo().fileSize) {
								setState(259);
							}
							
							break receiveLoop;

						}
						case -1: {
							// 下载错误
							handleError(null);
							
							// This break leaves only the switch, so the outer loop makes another
							// attempt.
							break;
						}
						default: {
							 
								if (this.isCancelled()) {
									setState(262);
									break receiveLoop;
								}
								setState(258);
								// prepareTempFile may change filePath to a numbered name, so this
								// first File only tests whether the target name is taken.
								tempFile = new File(getFileInfo().filePath);
								prepareTempFile();
								while (true) {
									if (isStopRequested()) {
										break;
									}
									setState(258);
									byte[] rbuffer = new byte[204800];
									// An empty file has no body to read, so the temp file is
									// renamed at once, progress is reported and both loops are
									// told to stop.
									if (getFileInfo().fileSize == 0) {
										tempFile.renameTo(new File(getFileInfo().filePath));
										setState(260);
										this.notifyListeners(1001);
										requestStop();
										keepRunning = false;
									} else {
									byteActuallyRead = bufferedInput.read(rbuffer, 0, 204800);
									if (byteActuallyRead > 0) {
										// Any data received resets the error counter to 0, so the
										// limit of 10 applies only to consecutive failures.
										// Seeking to fileOffset before each write keeps the file
										// position tied to the recorded offset across retries.
										getFileInfo().state = 0;
										randomFile.seek(getFileInfo().fileOffset);
										randomFile.write(rbuffer, 0, byteActuallyRead);
										getFileInfo().fileOffset += byteActuallyRead;

										this.notifyListeners(1001);
									}else if (byteActuallyRead == -1) { 
										// The sender closed before the end: counted as a failure,
										// and the next pass resumes after handleError's wait.
										handleError(null);
										break;
									}
		 
									// Once fileOffset reaches fileSize the temp file becomes the
									// final file; requestStop ends this inner loop and keepRunning
									// ends the outer one.
									if (getFileInfo().fileOffset >= getFileInfo().fileSize) {
										tempFile.renameTo(new File(getFileInfo().filePath));
										setState(260);
										requestStop();
										keepRunning = false;
										String offset="Offset="+getFileInfo().fileOffset;
										LoggerFactory.getLogger("ReceiveFileTask").info(offset);
									
									}
									}

									if (this.isCancelled()) {

										setState(262);
										break;
									}
								}
								// Leaves the switch. The outer loop then ends through keepRunning,
								// cancellation or the retry limit, or it reconnects after a
								// failure.
								break;
							} 
                  	}
					}
					
                }// end if isResume
                 
                else {
                	// Reached when the share request is gone: the task ends, and it is set to
                	// state 259 only if bytes are still missing.
                	if (getFileInfo().fileOffset < getFileInfo().fileSize) {
                		setState(259);
                	}
                	break;
                }
			} catch (SocketException e) {
				// 连接断开
				handleError(e);
			} catch (SocketTimeoutException e) {
				handleError(e);
			} catch (MalformedURLException e) {
				// 异常url
				handleError(e);
			} catch (InterruptedIOException e) {
				// 接收数据超时
				handleError(e);
			} catch (IOException e) {
				handleError(e);
			} catch (Exception e) {
				// 其他未知错误
				LoggerFactory.getLogger("ReceiveFileTask").warn(Log.getStackTraceString(e));
			
				// Unlike the IOExceptions above, this is not retried: the task ends, failed unless
				// the file is complete.
				if (getFileInfo().fileOffset < getFileInfo().fileSize) {
					setState(259);
				}
				break;
			} finally {
				// Closing after every pass, whether it succeeded or failed, releases the socket
				// and file so the next attempt opens its own.
				closeStreams();
				LoggerFactory.getLogger("ReceiveFileTask").info("task state="+getState());
			}
		}
	 // end while
		closeStreams();
	}// end run
    
    /**
     * Closes the input streams, the socket and the file in that order and nulls each field, so the
     * call in finally and the one after the loop never close the same object twice.
     */
    private void closeStreams() {
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if(bufferedInput!=null){
				bufferedInput.close();
				bufferedInput=null;
			}
			if(socket!=null){
				socket.close();
				socket=null;
			}
			if (randomFile != null) {
				randomFile.close();
				randomFile = null;
			}

			if (tempFile != null) {
				tempFile = null;
			}
		} catch (Exception e) {
			LoggerFactory.getLogger("ReceiveFileTask").warn(Log.getStackTraceString(e));
		}
	}
    /**
     * Picks and opens the file that received bytes go into. If the target path already exists, a
     * free numbered name is chosen first: for example "a.txt" becomes "a(1).txt", or "a(2).txt" if
     * that name is taken as well.
     */
    private void prepareTempFile() throws IOException {
		if (tempFile.exists()) {
			int seq = 1;
			String origFileName = getFileInfo().filePath;
			String extension = LocalFileManager.getFileExtension(origFileName);
			String baseName = LocalFileManager.getBaseName(origFileName);
			String newFileName;

			while (true) {
				newFileName = baseName + "(" + seq + ")";
				if (!extension.equals(""))
					newFileName += "." + extension;

				tempFile = new File(newFileName);

				if (!tempFile.exists()) {
					// the name is ready
					// update the filename displayed for DownloadTask and temp
					// file path
					getFileInfo().fileName = tempFile.getName();
					// Storing the new path means later retries test the numbered name, which does
					// not exist yet, so they reuse the same temp file instead of picking another
					// name.
					getFileInfo().filePath = newFileName;

					// we only need the name
					// we don't create it
					break;
				}

				seq++;
			}
		}
		// Data goes to the path plus ".tdl"; an existing file of that name is reopened, so a
		// resumed download writes at fileOffset after the earlier bytes.
		tempFile = new File(getFileInfo().filePath + ".tdl");
		if (!tempFile.exists()) {
			
				File parent = tempFile.getParentFile();
				parent.mkdirs();
			 
				tempFile.createNewFile();
			
		}
		
		if(!tempFile.exists()){
				randomFile = new RandomAccessFile(tempFile, "rwd");
				if (getFileInfo().fileSize != 0) {
					randomFile.seek(getFileInfo().fileSize - 1);
					randomFile.write('\0');
				}
			

		} else {
				// "rwd" mode writes every change to the file's content through to the storage
				// device synchronously.
				randomFile = new RandomAccessFile(tempFile, "rwd");
			
		}
	}

    /**
     * Decides whether a failed attempt is retried. Past 10 errors it stops the task; otherwise it
     * counts the error and, if the file is already complete, marks it with state 260. If not, it
     * waits 5 seconds and looks the sender up again: a sender whose lowest capability bit is clear
     * ends the task, while a sender that is not found still leads to another attempt.
     */
    private void handleError(Exception e) {
    	
    		
		if (getFileInfo().state > 10) {

			keepRunning = false;
			if (getFileInfo().fileOffset < getFileInfo().fileSize) {
				setState(259);
			}
		}
		else
		{
			getFileInfo().state++;
			if (getFileInfo().fileOffset >= getFileInfo().fileSize) {
			 
				keepRunning = false;
				setState(260);
				notifyListeners(1001);
			}	
		else{
			
		if (e != null) {
			LoggerFactory.getLogger("ReceiveFileTask").warn(Log.getStackTraceString(e));
			
		}
			try {
				// Spaces retries 5 seconds apart; an interrupt only cuts the wait short and is
				// logged.
				Thread.sleep(5000);// sleep several second
			} catch (Exception e2) {
				LoggerFactory.getLogger("ReceiveFileTask").warn(Log.getStackTraceString(e2));
				
			}

			DeviceInfo deviceInfo = queryServerInfo();
			if (deviceInfo == null) {
				 LoggerFactory.getLogger("ReceiveFileTask").info("server di is null.");
				 
			} else {
				if ((deviceInfo.getCapability() & 1)!=1 )
				{
					 LoggerFactory.getLogger("ReceiveFileTask").info("server don't support br.");
					keepRunning = false;
					if (getFileInfo().fileOffset < getFileInfo().fileSize) {
						setState(259);
					}
				} else {
					 LoggerFactory.getLogger("ReceiveFileTask").info("deviceCapability="+deviceInfo.getCapability());
					 LoggerFactory.getLogger("ReceiveFileTask").info("task retry:range start:"+getFileInfo().fileOffset+",tryCnt="+getFileInfo().state+",time="+new Date().toLocaleString());
					 
				}
			}

		}
			}
    
    
    }
    
    /**
     * Finds the sender of the current share request, first among online devices by "uuid:" plus
     * its uuid, then by host address. It returns null when there is no request or neither lookup
     * matches.
     */
    private static DeviceInfo queryServerInfo()
    {
    	ShareRequest mShareEntity = ShareFileManager.getInstance().getCurrentEntity();
    	if(mShareEntity==null)
    	{
    		return null;
    	}
    	final String did = "uuid:"+mShareEntity.uuid;
    	DeviceInfo di = DeviceManager.getInstance().findOnlineDevice(did);
    	if (di == null)
    	{
    		di = DeviceManager.getInstance().findByHost(mShareEntity.host);
    	}
    	
		return di;
    }
    
}
